/*
 * Holds one operation rule record on top of the shared Entity fields, with getters and setters for
 * each value. The record carries a name, an operation, a key, a type, public and preset flags,
 * rule text, an enabled flag and a rule object id. Equality combines the superclass check with
 * these fields and the creation time, and compares the rule text through
 * PermFilterConditionUtil.compareFilterCondition instead of plain string equality. operationRuleId
 * is left out of both equals and hashCode, so records that differ only in that id are equal.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.log.model.common.Entity;
import kd.bos.permission.util.PermFilterConditionUtil;

/**
 * @description 权限-日志-日志对比-操作运行规则-记录
 */
public class LogOprInfo extends Entity implements Serializable {

    private static final long serialVersionUID = 5731934280001595422L;

    private String operationRuleId;

    private String name;

    private String operation;

    private String operationKey;

    private String operationType;

    private String publicYesOrNo;

    private String presetYesOrNo;

    /**
     * Compared in equals through compareFilterCondition, and not included in hashCode.
     */
    private String ruleText;

    private String objenabled;

    private String operationRuleObjId;

    /**
     * getClass is used instead of instanceof, so a subclass instance never equals a LogOprInfo.
     * super.equals is checked before any field here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LogOprInfo that = (LogOprInfo) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(operation, that.operation) &&
                Objects.equals(operationKey, that.operationKey) &&
                Objects.equals(operationType, that.operationType) &&
                Objects.equals(publicYesOrNo, that.publicYesOrNo) &&
                Objects.equals(presetYesOrNo, that.presetYesOrNo) &&
                PermFilterConditionUtil.compareFilterCondition(ruleText, that.ruleText) &&
                Objects.equals(objenabled, that.objenabled) &&
                Objects.equals(operationRuleObjId, that.operationRuleObjId) &&
                Objects.equals(getCreateTime(), that.getCreateTime());
    }

    /**
     * Built from the same fields as equals but the rule text, whose equal forms may be written
     * differently.
     */
    @Override
    public int hashCode() {
        // Every field hashed here is also compared with Objects.equals in equals, so equal objects
        // produce the same hash.
        return Objects.hash(super.hashCode(), name, operation, operationKey, operationType, publicYesOrNo, presetYesOrNo, objenabled, operationRuleObjId, getCreateTime());
    }

    public String getOperationRuleId() {
        return operationRuleId;
    }

    public void setOperationRuleId(String operationRuleId) {
        this.operationRuleId = operationRuleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getPublicYesOrNo() {
        return publicYesOrNo;
    }

    public void setPublicYesOrNo(String publicYesOrNo) {
        this.publicYesOrNo = publicYesOrNo;
    }

    public String getPresetYesOrNo() {
        return presetYesOrNo;
    }

    public void setPresetYesOrNo(String presetYesOrNo) {
        this.presetYesOrNo = presetYesOrNo;
    }

    public String getRuleText() {
        return ruleText;
    }

    public void setRuleText(String ruleText) {
        this.ruleText = ruleText;
    }

    public String getObjenabled() {
        return objenabled;
    }

    public void setObjenabled(String objenabled) {
        this.objenabled = objenabled;
    }

    public String getOperationRuleObjId() {
        return operationRuleObjId;
    }

    public void setOperationRuleObjId(String operationRuleObjId) {
        this.operationRuleObjId = operationRuleObjId;
    }

}
