/*
 * Stand-in for the permission system's base of a changed row: the kind of change, its label and the operation
 * description.
 */
package kd.bos.permission.model.perm;

import java.io.Serializable;

import kd.bos.permission.enums.EnumsDataChangeType;

public class DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private EnumsDataChangeType dataChangeType;
    private String dataChangeTypeDesc;
    private String opDesc;

    public EnumsDataChangeType getDataChangeType() {
        return dataChangeType;
    }

    public void setDataChangeType(EnumsDataChangeType dataChangeType) {
        this.dataChangeType = dataChangeType;
    }

    public String getDataChangeTypeDesc() {
        return dataChangeTypeDesc;
    }

    public void setDataChangeTypeDesc(String dataChangeTypeDesc) {
        this.dataChangeTypeDesc = dataChangeTypeDesc;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public void setOpDesc(String opDesc) {
        this.opDesc = opDesc;
    }
}
