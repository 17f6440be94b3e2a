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
import java.util.HashSet;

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

    /**
     * User ids of the group's administrators (t_perm_admingroupuser); a new mutable set.
     */
    public static Set<Long> getAdminUserIds(Long adminGroupId) {
        return userIds("select fuserid from t_perm_admingroupuser where fusergroupid = ?", adminGroupId);
    }

    /**
     * User ids added to the group's managed-org range (t_perm_admingrouporgadduser); a new mutable set.
     */
    public static Set<Long> getAdmOrgAddUserIds(Long adminGroupId) {
        return userIds("select fuserid from t_perm_admingrouporgadduser where fusergroupid = ?", adminGroupId);
    }

    private static Set<Long> userIds(String sql, Long adminGroupId) {
        return DB.query(DBRoute.base, sql, new Object[] {adminGroupId}, rs -> {
            Set<Long> ids = new HashSet<>();
            while (rs.next()) {
                ids.add(rs.getLong("fuserid"));
            }
            return ids;
        });
    }
}
