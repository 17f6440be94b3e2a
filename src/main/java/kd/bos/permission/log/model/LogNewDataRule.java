/*
 * Holds one data rule attached to a permission item for a log comparison. It stores the current
 * rule and the rules before and after the change, each as an id and a name. Identity comes from
 * the inherited PermItem values plus the three rule ids, so renaming a rule does not make two
 * entries differ.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.log.model.common.PermItem;

/**
 * 日志比较：权限项上的数据规则
 */
public class LogNewDataRule extends PermItem implements Serializable {

    private static final long serialVersionUID = 1L;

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
     * 按值比较：父类字段、dataRuleId、preDataRuleId、afterDataRuleId，名称与描述不参与比较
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
        LogNewDataRule that = (LogNewDataRule) o;
        // Only the three ids are compared, and any of them may be null on both sides. For example,
        // two entries that both have preDataRuleId null and the same other ids are equal when the
        // parent values match.
        return Objects.equals(dataRuleId, that.dataRuleId) && Objects.equals(preDataRuleId, that.preDataRuleId) && Objects.equals(afterDataRuleId, that.afterDataRuleId);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same values as equals, so objects that are equal always hash
        // alike.
        return Objects.hash(super.hashCode(), dataRuleId, preDataRuleId, afterDataRuleId);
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
