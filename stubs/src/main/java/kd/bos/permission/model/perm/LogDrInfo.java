/*
 * Stand-in for the permission system's base info of a data rule for the log, compared by value.
 */
package kd.bos.permission.model.perm;

import java.io.Serializable;
import java.util.Objects;

public class LogDrInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;
    private String drNumber;
    private String drName;
    private String ruleText;
    private String drEnable;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogDrInfo that = (LogDrInfo) o;
        return Objects.equals(entityId, that.entityId) && Objects.equals(drNumber, that.drNumber)
                && Objects.equals(drName, that.drName) && Objects.equals(ruleText, that.ruleText)
                && Objects.equals(drEnable, that.drEnable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityId, drNumber, drName, ruleText, drEnable);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getDrNumber() {
        return drNumber;
    }

    public void setDrNumber(String drNumber) {
        this.drNumber = drNumber;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getRuleText() {
        return ruleText;
    }

    public void setRuleText(String ruleText) {
        this.ruleText = ruleText;
    }

    public String getDrEnable() {
        return drEnable;
    }

    public void setDrEnable(String drEnable) {
        this.drEnable = drEnable;
    }
}
