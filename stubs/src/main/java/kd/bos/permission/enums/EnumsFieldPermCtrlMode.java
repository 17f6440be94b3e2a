/*
 * Stand-in for the permission system's control modes of a field permission: "1" hides the field, "2" shows it
 * read-only.
 */
package kd.bos.permission.enums;

import kd.bos.dataentity.resource.ResManager;

public enum EnumsFieldPermCtrlMode {

    INVISIBLE("1", "不可见"), READONLY("2", "不可编辑");

    private final String value;
    private final String desc;

    EnumsFieldPermCtrlMode(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public static String getDesc(String controlMode) {
        for (EnumsFieldPermCtrlMode one : values()) {
            if (one.value.equals(controlMode)) {
                return ResManager.loadKDString(one.desc, "EnumsFieldPermCtrlMode_" + one.value, "bos-permission-cache");
            }
        }
        return "";
    }
}
