/*
 * Stand-in for the permission system's list utilities.
 */
package kd.bos.permission.cache.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    /**
     * The elements of source that equal no element of toRemove, in order.
     */
    public static <T> List<T> removeAll(List<T> source, List<T> toRemove) {
        List<T> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (T one : source) {
            if (toRemove == null || !toRemove.contains(one)) {
                result.add(one);
            }
        }
        return result;
    }
}
