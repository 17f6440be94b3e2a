/*
 * Stand-in for the permission system's common role cache: the users assigned to roles in t_perm_userrole.
 */
package kd.bos.permission.cache.helper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermRoleHelper {

    /**
     * The ids of the users assigned to any of the roles.
     */
    public static Set<Long> getUserIds(Set<String> roleIds) {
        Set<Long> userIds = new HashSet<>();
        if (roleIds == null || roleIds.isEmpty()) {
            return userIds;
        }
        String sql = "select fuserid from t_perm_userrole where froleid in ("
                + String.join(",", Collections.nCopies(roleIds.size(), "?")) + ")";
        return DB.query(DBRoute.base, sql, roleIds.toArray(), rs -> {
            while (rs.next()) {
                userIds.add(rs.getLong("fuserid"));
            }
            return userIds;
        });
    }
}
