/*
 * Holds one data rule attached to a property of a base-data entity for a log comparison. The
 * property is identified by its key and the number of the entity that owns it. The rule is given
 * as current, before and after id/name pairs. Equality combines the inherited Entity values with
 * propKey, propEntNum and the three rule ids, so a difference in names alone never counts as a
 * change.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.log.model.common.Entity;

/**
 * 日志比较：基础资料属性上的数据规则
 */
public class LogNewDataRuleProp extends Entity implements Serializable {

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

    /**变更前数据规则id*/
    private Long preDataRuleId;

    /**变更前数据规则名称*/
    private String preDataRuleName;

    /**变更后数据规则id*/
    private Long afterDataRuleId;

    /**变更后数据规则名称*/
    private String afterDataRuleName;

    /**
     * 按值比较：父类字段、propKey、propEntNum、dataRuleId、preDataRuleId、afterDataRuleId，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        LogNewDataRuleProp that = (LogNewDataRuleProp) o;
        // The same property key on two different owning entities gives two distinct entries,
        // because propEntNum is part of the match. Objects.equals lets null ids or keys match null
        // on the other side.
        return Objects.equals(propKey, that.propKey) && Objects.equals(propEntNum, that.propEntNum) && Objects.equals(dataRuleId, that.dataRuleId) && Objects.equals(preDataRuleId, that.preDataRuleId) && Objects.equals(afterDataRuleId, that.afterDataRuleId);
    }

    @Override
    public int hashCode() {
        // The hash takes the parent hash and the five compared values, in step with equals. If a
        // value is added to equals, it must be added here too, or hashed collections will treat
        // equal entries as different.
        return Objects.hash(super.hashCode(), propKey, propEntNum, dataRuleId, preDataRuleId, afterDataRuleId);
    }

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

    public Long getPreDataRuleId() {
        return preDataRuleId;
    }

    public void setPreDataRuleId(Long preDataRuleId) {
        this.preDataRuleId = preDataRuleId;
    }

    public String getPreDataRuleName() {
        return preDataRuleName;
    }

    public void setPreDataRuleName(String preDataRuleName) {
        this.preDataRuleName = preDataRuleName;
    }

    public Long getAfterDataRuleId() {
        return afterDataRuleId;
    }

    public void setAfterDataRuleId(Long afterDataRuleId) {
        this.afterDataRuleId = afterDataRuleId;
    }

    public String getAfterDataRuleName() {
        return afterDataRuleName;
    }

    public void setAfterDataRuleName(String afterDataRuleName) {
        this.afterDataRuleName = afterDataRuleName;
    }
}
