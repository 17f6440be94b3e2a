/*
 * Log-image record of a data rule attached to a property of base data, for a user granted
 * directly. It extends the entity identity with the property, the base data that owns it, and the
 * rule.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

import kd.bos.permission.log.model.common.Entity;

/**
 * 日志镜像：用户直接授权的基础资料属性上的数据规则
 */
public class LogDimNewDrPr extends Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**属性标识*/
    private String propKey;

    /**属性名称*/
    private String propName;

    /**属性所属基础资料标识*/
    private String propEntNum;

    /**属性所属基础资料名称*/
    private String propEntName;

    /**数据规则id*/
    private Long dataRuleId;

    /**数据规则名称*/
    private String dataRuleName;

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropEntNum() {
        return propEntNum;
    }

    public void setPropEntNum(String propEntNum) {
        this.propEntNum = propEntNum;
    }

    public String getPropEntName() {
        return propEntName;
    }

    public void setPropEntName(String propEntName) {
        this.propEntName = propEntName;
    }

    public Long getDataRuleId() {
        return dataRuleId;
    }

    public void setDataRuleId(Long dataRuleId) {
        this.dataRuleId = dataRuleId;
    }

    public String getDataRuleName() {
        return dataRuleName;
    }

    public void setDataRuleName(String dataRuleName) {
        this.dataRuleName = dataRuleName;
    }
}
