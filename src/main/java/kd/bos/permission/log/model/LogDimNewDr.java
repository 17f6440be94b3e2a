/*
 * Log-image record of a data rule attached to a permission item a user was granted directly; it
 * adds rule id and name to the dimension and permission-item identity.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

import kd.bos.permission.log.model.common.DimPermItem;

/**
 * 日志镜像：用户直接授权的权限项上的数据规则
 */
public class LogDimNewDr extends DimPermItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**数据规则id*/
    private Long dataRuleId;

    /**数据规则名称*/
    private String dataRuleName;

    /**
     * The rule id is kept as a Long, so a record can have a name with a null id or the reverse.
     */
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
