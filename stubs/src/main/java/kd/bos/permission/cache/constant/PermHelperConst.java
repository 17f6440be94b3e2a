/*
 * Stand-in for the permission system's constants.
 */
package kd.bos.permission.cache.constant;

public class PermHelperConst {

    public static final int SQL_INSERT_BATCH_NUM_5000 = 5000;
}
