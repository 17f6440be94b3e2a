/*
 * Stand-in for the permission system's data rule cache: data rules of t_perm_datarule and the users each applies to
 * (t_perm_dataruleuser).
 */
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DrHelper {

    /**
     * Rule id to its row: "fid", "fnumber", "fname", "fentitynum", "fenable"; unknown ids are absent.
     */
    public static Map<Long, Map<String, Object>> getDataRuleMap(List<Long> dataRuleIds) {
        Map<Long, Map<String, Object>> map = new HashMap<>();
        if (dataRuleIds == null || dataRuleIds.isEmpty()) {
            return map;
        }
        String sql = "select fid, fnumber, fname, fentitynum, fenable from t_perm_datarule where fid in ("
                + String.join(",", Collections.nCopies(dataRuleIds.size(), "?")) + ")";
        return DB.query(DBRoute.basedata, sql, dataRuleIds.toArray(), rs -> {
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("fid", rs.getLong("fid"));
                row.put("fnumber", rs.getString("fnumber"));
                row.put("fname", rs.getString("fname"));
                row.put("fentitynum", rs.getString("fentitynum"));
                row.put("fenable", rs.getString("fenable"));
                map.put(rs.getLong("fid"), row);
            }
            return map;
        });
    }

    /**
     * The ids of the users the data rule applies to; empty when none.
     */
    public static List<Long> getUserIdList(Long dataRuleId) {
        return DB.query(DBRoute.basedata, "select fuserid from t_perm_dataruleuser where fdataruleid = ? order by fuserid",
                new Object[] {dataRuleId}, rs -> {
                    List<Long> userIds = new ArrayList<>();
                    while (rs.next()) {
                        userIds.add(rs.getLong("fuserid"));
                    }
                    return userIds;
                });
    }
}
