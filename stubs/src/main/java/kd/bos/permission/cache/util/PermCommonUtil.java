/*
 * Stand-in for the permission system's common utilities: the permission log is on unless the system property
 * "permlog.enable" is "false".
 */
package kd.bos.permission.cache.util;

public class PermCommonUtil {

    public static boolean isEnablePermLog() {
        return !"false".equalsIgnoreCase(System.getProperty("permlog.enable", "true"));
    }
}
