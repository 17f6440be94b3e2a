/*
 * Stand-in for the permission system's common utilities: the permission log is on unless the system property
 * "permlog.enable" is "false".
 */
package kd.bos.permission.cache.util;

public class PermCommonUtil {

    public static boolean isEnablePermLog() {
        return !"false".equalsIgnoreCase(System.getProperty("permlog.enable", "true"));
    }

    /**
     * The rule text without the backslashes that escape it; null stays null.
     */
    public static String replaceBackSlach(String rule) {
        return rule == null ? null : rule.replace("\\", "");
    }
}
