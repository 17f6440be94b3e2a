/*
 * Stand-in for the permission system's data rule cache: the data rules of the entity perm_datarule
 * (t_perm_datarule) that match the filters, each with the rules it sets on permission items and on base data
 * properties.
 */
package kd.bos.permission.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataRuleCache {

    /**
     * The matching rules; processInfo receives how many were found.
     */
    public static DataRuleInfo[] queryDataRule(QFilter[] filters, StringBuilder processInfo) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("perm_datarule", "id,name,permitementry,bdpropentry", filters);
        DataRuleInfo[] rules = new DataRuleInfo[rows.length];
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = rows[i];
            DataRuleInfo rule = new DataRuleInfo(row.getLong("id"), row.getString("name"));
            for (DynamicObject entry : row.getDynamicObjectCollection("permitementry")) {
                rule.getPermItemsDataRule().add(new DataRuleInfo.PermItemsDataRule(entry.getString("permitem"), subRule(entry)));
            }
            for (DynamicObject entry : row.getDynamicObjectCollection("bdpropentry")) {
                rule.getBdPropsDataRule().add(new DataRuleInfo.BdPropsDataRule(entry.getString("propkey"), entry.getString("propentnum"),
                        subRule(entry)));
            }
            rules[i] = rule;
        }
        if (processInfo != null) {
            processInfo.append("queryDataRule: ").append(rules.length).append(" rule(s)");
        }
        return rules;
    }

    private static DataRuleInfo subRule(DynamicObject entry) {
        return new DataRuleInfo(entry.getLong("datarule.id"), entry.getString("datarule.name"));
    }
}
