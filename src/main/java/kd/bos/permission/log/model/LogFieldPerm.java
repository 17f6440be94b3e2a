/*
 * Holds one field-permission entry in a log comparison: a field key, a control mode, and display
 * text for each. Two entries are equal when the inherited Entity values match and fieldName and
 * controlMode match, so the comparison code sees a change only in those values.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.permission.log.model.common.Entity;

/**
 * 日志比较：字段权限
 */
public class LogFieldPerm extends Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**字段标识*/
    private String fieldName;

    /**字段名称*/
    private String fieldComment;

    /**控制方式*/
    private String controlMode;

    /**控制方式描述*/
    private String controlModeDesc;

    /**
     * 按值比较：父类字段、fieldName、controlMode，名称与描述不参与比较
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
        LogFieldPerm that = (LogFieldPerm) o;
        // fieldComment and controlModeDesc are ignored. Two entries that differ only in display
        // text count as the same entry.
        return Objects.equals(fieldName, that.fieldName) && Objects.equals(controlMode, that.controlMode);
    }

    @Override
    public int hashCode() {
        // The hash uses the same values as equals: the parent hash, fieldName and controlMode.
        // Hash-based sets and maps therefore treat equal entries as duplicates.
        return Objects.hash(super.hashCode(), fieldName, controlMode);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldComment() {
        return fieldComment;
    }

    public void setFieldComment(String fieldComment) {
        this.fieldComment = fieldComment;
    }

    public String getControlMode() {
        return controlMode;
    }

    public void setControlMode(String controlMode) {
        this.controlMode = controlMode;
    }

    public String getControlModeDesc() {
        return controlModeDesc;
    }

    public void setControlModeDesc(String controlModeDesc) {
        this.controlModeDesc = controlModeDesc;
    }
}
