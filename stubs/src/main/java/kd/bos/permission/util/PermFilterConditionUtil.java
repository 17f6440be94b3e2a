/*
 * Stand-in for the permission system's filter condition utilities: two rule texts (filter conditions in JSON)
 * are the same condition when they parse to equal JSON, whatever the order of their keys.
 */
package kd.bos.permission.util;

import java.util.Objects;

import com.alibaba.fastjson.JSON;

public class PermFilterConditionUtil {

    /**
     * Blank texts are equal to each other; texts that are not JSON are compared as they are.
     */
    public static boolean compareFilterCondition(String ruleTextA, String ruleTextB) {
        boolean blankA = ruleTextA == null || ruleTextA.trim().isEmpty();
        boolean blankB = ruleTextB == null || ruleTextB.trim().isEmpty();
        if (blankA || blankB) {
            return blankA == blankB;
        }
        try {
            return Objects.equals(JSON.parse(ruleTextA), JSON.parse(ruleTextB));
        } catch (RuntimeException e) {
            return ruleTextA.equals(ruleTextB);
        }
    }
}
