/*
 * Stand-in for the permission system's kinds of data change; the type is the code stored in fdatachange_type.
 */
package kd.bos.permission.enums;

public enum EnumsDataChangeType {

    ADD("add"), DEL("del"), UPDATE("update");

    private final String type;

    EnumsDataChangeType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
