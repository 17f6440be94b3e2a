/*
 * Stand-in for the permission system's common role cache: roles of t_perm_role with their names in t_perm_role_l
 * (a role without a name in the language shows t_perm_role.fname), and the users that hold a role on a dimension
 * member in t_perm_userrole.
 */
package kd.bos.permission.cache.helper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.model.perm.ComRole;

public class PermRoleHelper {

    private static String in(Collection<?> ids) {
        return "(" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
    }

    private static Object[] params(String lang, Collection<?> ids) {
        Object[] params = new Object[ids.size() + 1];
        params[0] = lang == null ? RequestContext.get().getLang().name() : lang;
        System.arraycopy(ids.toArray(), 0, params, 1, ids.size());
        return params;
    }

    private static final String ROLE_SQL = "select a.fid, a.fnumber, a.fenable, a.fremark, coalesce(b.fname, a.fname) fname from t_perm_role a"
            + " left join t_perm_role_l b on b.fid = a.fid and b.flocaleid = ? where a.fid in ";

    /**
     * Role id to base info, in the language given (null: the request's language).
     */
    public static Map<String, ComRole> getComRoleBaseMap(Set<String> roleIds, String lang) {
        Map<String, ComRole> map = new HashMap<>();
        if (roleIds == null || roleIds.isEmpty()) {
            return map;
        }
        return DB.query(DBRoute.basedata, ROLE_SQL + in(roleIds), params(lang, roleIds), rs -> {
            while (rs.next()) {
                ComRole role = new ComRole();
                role.setId(rs.getString("fid"));
                role.setNumber(rs.getString("fnumber"));
                role.setName(rs.getString("fname"));
                role.setEnable(rs.getString("fenable"));
                role.setRemark(rs.getString("fremark"));
                map.put(role.getId(), role);
            }
            return map;
        });
    }

    /**
     * Role id to its row: "fid", "fnumber", "fname".
     */
    public static Map<String, Map<String, Object>> getRoleMap(List<String> roleIds, String lang) {
        Map<String, Map<String, Object>> map = new HashMap<>();
        if (roleIds == null || roleIds.isEmpty()) {
            return map;
        }
        return DB.query(DBRoute.basedata, ROLE_SQL + in(roleIds), params(lang, roleIds), rs -> {
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("fid", rs.getString("fid"));
                row.put("fnumber", rs.getString("fnumber"));
                row.put("fname", rs.getString("fname"));
                map.put(rs.getString("fid"), row);
            }
            return map;
        });
    }

    /**
     * Role id to the ids of the users that hold it; a role without users is absent.
     */
    public static Map<String, Set<Long>> getRoleUserIdSetMap(Set<String> roleIds) {
        Map<String, Set<Long>> map = new HashMap<>();
        if (roleIds == null || roleIds.isEmpty()) {
            return map;
        }
        return DB.query(DBRoute.basedata, "select froleid, fuserid from t_perm_userrole where froleid in " + in(roleIds), roleIds.toArray(), rs -> {
            while (rs.next()) {
                map.computeIfAbsent(rs.getString("froleid"), k -> new HashSet<>()).add(rs.getLong("fuserid"));
            }
            return map;
        });
    }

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
