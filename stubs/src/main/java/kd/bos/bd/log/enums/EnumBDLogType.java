/*
 * Stand-in for the platform's log types: PERM is the permission log, whose form is "perm_log" and whose rows
 * are in t_perm_log.
 */
package kd.bos.bd.log.enums;

public enum EnumBDLogType {

    PERM("perm_log", "权限管理日志", "t_perm_log");

    private final String type;
    private final String descri;
    private final String table;

    EnumBDLogType(String type, String descri, String table) {
        this.type = type;
        this.descri = descri;
        this.table = table;
    }

    public String getType() {
        return type;
    }

    public String getDescri() {
        return descri;
    }

    public String getTable() {
        return table;
    }

    public static EnumBDLogType getEnum(String type) {
        for (EnumBDLogType one : values()) {
            if (one.type.equals(type)) {
                return one;
            }
        }
        return null;
    }

    public static boolean checkLogType(String type) {
        return getEnum(type) != null;
    }

    public static String getDescriByType(String type) {
        EnumBDLogType one = getEnum(type);
        return one == null ? "" : one.descri;
    }
}
