/*
 * Holds one old-style data permission on a business object for a log comparison: the rule
 * condition text plus the inherited Entity values.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.log.model.common.Entity;

/**
 * 日志比较：业务对象上的数据权限（旧版）
 */
public class LogOldDataRule extends Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**数据规则条件*/
    private String rule;

    /**
     * 按值比较：父类字段、rule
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
        LogOldDataRule that = (LogOldDataRule) o;
        // The condition is compared as raw text, so two conditions that differ only in spacing or
        // order count as different.
        return Objects.equals(rule, that.rule);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), rule);
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
