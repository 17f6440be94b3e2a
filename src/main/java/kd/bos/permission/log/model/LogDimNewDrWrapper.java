/*
 * Pairs the two kinds of direct data-rule records, on permission items and on base-data
 * properties, into one log image.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.List;

/**
 * 日志镜像：用户直接授权的数据规则（新版）
 */
public class LogDimNewDrWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**权限项上的数据规则*/
    private List<LogDimNewDr> ruleList;

    /**基础资料属性上的数据规则*/
    private List<LogDimNewDrPr> propList;

    public List<LogDimNewDr> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<LogDimNewDr> ruleList) {
        this.ruleList = ruleList;
    }

    public List<LogDimNewDrPr> getPropList() {
        return propList;
    }

    public void setPropList(List<LogDimNewDrPr> propList) {
        this.propList = propList;
    }
}
