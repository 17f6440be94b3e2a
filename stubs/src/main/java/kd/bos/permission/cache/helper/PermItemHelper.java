/*
 * Stand-in for the permission system's permission item cache: items read from t_perm_permitem.
 */
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermItemHelper {

    public static Map<String, String> getAllPermItemIdNameMap() {
        return DB.query(DBRoute.base, "select fid, fname from t_perm_permitem", rs -> {
            Map<String, String> map = new HashMap<>();
            while (rs.next()) {
                map.put(rs.getString("fid"), rs.getString("fname"));
            }
            return map;
        });
    }
}
