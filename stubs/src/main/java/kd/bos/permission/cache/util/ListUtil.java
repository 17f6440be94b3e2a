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

    /**
     * source split into n sublists in order, their sizes differing by at most one (the first ones take the
     * remainder); n below 1 counts as 1.
     */
    public static <T> List<List<T>> averageAssign(List<T> source, int n) {
        int parts = Math.max(1, n);
        List<List<T>> result = new ArrayList<>(parts);
        int base = source.size() / parts;
        int remainder = source.size() % parts;
        int from = 0;
        for (int i = 0; i < parts; i++) {
            int to = from + base + (i < remainder ? 1 : 0);
            result.add(new ArrayList<>(source.subList(from, to)));
            from = to;
        }
        return result;
    }
}
