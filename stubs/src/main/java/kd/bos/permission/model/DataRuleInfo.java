/*
 * Stand-in for the permission system's data rule (t_perm_datarule): its id, its name and the rules it sets, one
 * per permission item (t_perm_datarulepermitem) and one per base data property (t_perm_datarulebdprop).
 */
package kd.bos.permission.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class DataRuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The rule set on one permission item.
     */
    public static class PermItemsDataRule implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String permItemId;
        private final DataRuleInfo dataRule;

        public PermItemsDataRule(String permItemId, DataRuleInfo dataRule) {
            this.permItemId = permItemId;
            this.dataRule = dataRule;
        }

        public String getPermItemId() {
            return permItemId;
        }

        public DataRuleInfo getDataRule() {
            return dataRule;
        }
    }

    /**
     * The rule set on one property of a base data entity.
     */
    public static class BdPropsDataRule implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String propKey;
        private final String propEntNum;
        private final DataRuleInfo dataRule;

        public BdPropsDataRule(String propKey, String propEntNum, DataRuleInfo dataRule) {
            this.propKey = propKey;
            this.propEntNum = propEntNum;
            this.dataRule = dataRule;
        }

        public String getPropKey() {
            return propKey;
        }

        public String getPropEntNum() {
            return propEntNum;
        }

        public DataRuleInfo getDataRule() {
            return dataRule;
        }
    }

    private final Long id;
    private final LocaleString name;
    private final List<PermItemsDataRule> permItemsDataRule = new ArrayList<>();
    private final List<BdPropsDataRule> bdPropsDataRule = new ArrayList<>();

    public DataRuleInfo(Long id, String name) {
        this.id = id;
        this.name = new LocaleString(name);
    }

    public Long getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public List<PermItemsDataRule> getPermItemsDataRule() {
        return permItemsDataRule;
    }

    public List<BdPropsDataRule> getBdPropsDataRule() {
        return bdPropsDataRule;
    }
}
