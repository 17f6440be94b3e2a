/*
 * Stand-in for the permission system's operation cache: the operations of a form (a form's number is its
 * entity's number) read from t_meta_formoperation.
 */
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OperationHelper {

    /**
     * Operation type to operation name; of several operations of one type, the first by key.
     */
    public static Map<String, String> getOperationTypeInfoMap(String entityNum) {
        return query("foperationtype", entityNum);
    }

    /**
     * Operation key to operation name.
     */
    public static Map<String, String> getOperationInfoMap(String entityNum) {
        return query("fkey", entityNum);
    }

    private static Map<String, String> query(String keyColumn, String entityNum) {
        String sql = "select " + keyColumn + " fcode, fname from t_meta_formoperation where fformnumber = ? order by fkey";
        return DB.query(DBRoute.base, sql, new Object[] {entityNum}, rs -> {
            Map<String, String> map = new HashMap<>();
            while (rs.next()) {
                map.putIfAbsent(rs.getString("fcode"), rs.getString("fname"));
            }
            return map;
        });
    }
}
