/*
 * Stand-in for the permission system's sources of a user group member (t_sec_usergroupuser.ffromtype): "1" added
 * by hand, "2" added by a synchronisation.
 */
package kd.bos.permission.enums;

import kd.bos.dataentity.resource.ResManager;

public enum GrpUsrFromTypeEnum {

    MANUAL("1", "手动添加"), SYNC("2", "同步添加");

    private final String value;
    private final String desc;

    GrpUsrFromTypeEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * The label of a source code; an unknown code gives "".
     */
    public static String getDesc(String fromType) {
        for (GrpUsrFromTypeEnum one : values()) {
            if (one.value.equals(fromType)) {
                return ResManager.loadKDString(one.desc, "GrpUsrFromTypeEnum_" + one.value, "bos-permission-cache");
            }
        }
        return "";
    }
}
