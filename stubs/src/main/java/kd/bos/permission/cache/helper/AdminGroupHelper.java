/*
 * Stand-in for the permission system's admin group cache: admin groups of t_perm_admingroup.
 */
package kd.bos.permission.cache.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.model.perm.AdmGroup;

public class AdminGroupHelper {

    public static Map<Long, AdmGroup> getAdmGroupInfoMap(Set<Long> adminGroupIds) {
        Map<Long, AdmGroup> map = new HashMap<>();
        if (adminGroupIds == null || adminGroupIds.isEmpty()) {
            return map;
        }
        String sql = "select fid, fnumber, fname from t_perm_admingroup where fid in ("
                + String.join(",", Collections.nCopies(adminGroupIds.size(), "?")) + ")";
        return DB.query(DBRoute.base, sql, adminGroupIds.toArray(), rs -> {
            while (rs.next()) {
                AdmGroup group = new AdmGroup();
                group.setId(rs.getLong("fid"));
                group.setNumber(rs.getString("fnumber"));
                group.setName(rs.getString("fname"));
                map.put(group.getId(), group);
            }
            return map;
        });
    }
}
