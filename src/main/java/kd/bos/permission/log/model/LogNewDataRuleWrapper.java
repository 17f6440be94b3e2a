/*
 * Groups the two kinds of new-style data rules of a general role, item-level and property-level,
 * into one snapshot. Both lists stay null until they are set.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.List;

/**
 * 日志镜像：通用角色的数据规则（新版）
 */
public class LogNewDataRuleWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**权限项上的数据规则*/
    private List<LogNewDataRule> ruleList;

    /**基础资料属性上的数据规则*/
    private List<LogNewDataRuleProp> propList;

    public List<LogNewDataRule> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<LogNewDataRule> ruleList) {
        this.ruleList = ruleList;
    }

    public List<LogNewDataRuleProp> getPropList() {
        return propList;
    }

    public void setPropList(List<LogNewDataRuleProp> propList) {
        this.propList = propList;
    }
}
