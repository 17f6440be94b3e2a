/*
 * Generates permission-log numbers: it draws count ids from the platform id generator and turns
 * each one into its decimal string, keeping the same order.
 */
package kd.bos.permission.log.util;

import kd.bos.id.ID;

/**
 * 权限日志工具类
 */
public class PermLogUtil {

    /**
     * 生成日志编号：每条日志一个不重复的编号
     *
     * @param count 日志条数
     * @return 日志编号
     */
    public static String[] getPermLogFnumbers(int count) {
        long[] ids = ID.genLongIds(count);
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.valueOf(ids[i]);
        }
        return numbers;
    }
}
