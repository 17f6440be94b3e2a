/*
 * Stand-in for the platform's resource manager: no translations are shipped, so the default text is the
 * localized text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String defaultText, String resId, String project) {
        return defaultText;
    }

    public static String loadKDString(String defaultText, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? defaultText : String.format(defaultText, args);
    }
}
