/*
 * Stand-in for the permission system's business role cache: roles of t_perm_bizrole (names per language in
 * t_perm_bizrole_l), their common roles (t_perm_bizrolecomrole, numbers and names from t_perm_role), their
 * dimension range (t_perm_bizroleorg), their granted and forbidden function permissions (t_perm_bizroleperm,
 * t_perm_bizroledisperm, cloud of the app from t_meta_bizapp) and their users (t_perm_userbizrole). The per-role
 * sets are keyed by the role id as text; roles without rows are absent.
 */
package kd.bos.permission.cache.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.model.perm.BusiRole;
import kd.bos.permission.model.perm.busirole.BusiRoleBcFuncPerm;
import kd.bos.permission.model.perm.busirole.BusiRoleComRole;
import kd.bos.permission.model.perm.busirole.BusiRoleDimObj;
import kd.bos.permission.model.perm.busirole.BusiRoleDisFuncPerm;

public class PermBusiRoleHelper {

    /** Reads one row of a per-role set. */
    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    private static String in(Collection<?> ids) {
        return "(" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
    }

    private static Object[] longIds(Collection<?> ids) {
        return ids.stream().map(id -> Long.valueOf(String.valueOf(id))).toArray();
    }

    /**
     * Role id (text) to the rows that sql selects for it; sql selects the role id as fid and binds the ids.
     */
    private static <T> Map<String, Set<T>> setMap(Set<String> bizRoleIds, String keyField, String sql, RowReader<T> reader) {
        if (!"id".equals(keyField)) {
            throw new IllegalArgumentException("unsupported key field: " + keyField);
        }
        Map<String, Set<T>> map = new HashMap<>();
        if (bizRoleIds == null || bizRoleIds.isEmpty()) {
            return map;
        }
        return DB.query(DBRoute.basedata, sql + in(bizRoleIds), longIds(bizRoleIds), rs -> {
            while (rs.next()) {
                map.computeIfAbsent(String.valueOf(rs.getLong("fid")), k -> new HashSet<>()).add(reader.read(rs));
            }
            return map;
        });
    }

    /**
     * Role id to its base info. The second argument is not used.
     */
    public static Map<Long, BusiRole> getBusiRoleBaseMap(Set<Long> bizRoleIds, String unused) {
        Map<Long, BusiRole> map = new HashMap<>();
        if (bizRoleIds == null || bizRoleIds.isEmpty()) {
            return map;
        }
        String sql = "select fid, fnumber, fname, fenable, fdescription from t_perm_bizrole where fid in " + in(bizRoleIds);
        return DB.query(DBRoute.basedata, sql, bizRoleIds.toArray(), rs -> {
            while (rs.next()) {
                BusiRole role = new BusiRole();
                role.setId(rs.getLong("fid"));
                role.setNumber(rs.getString("fnumber"));
                role.setName(rs.getString("fname"));
                role.setEnable(rs.getString("fenable"));
                role.setDescription(rs.getString("fdescription"));
                map.put(role.getId(), role);
            }
            return map;
        });
    }

    public static Map<String, Set<BusiRoleComRole>> getComRoleSetMap(Set<String> bizRoleIds, String keyField) {
        return setMap(bizRoleIds, keyField, "select a.fid, a.froleid, r.fnumber, r.fname, a.fenable from t_perm_bizrolecomrole a"
                + " left join t_perm_role r on r.fid = a.froleid where a.fid in ", rs -> {
                    BusiRoleComRole one = new BusiRoleComRole();
                    one.setComRoleId(rs.getString("froleid"));
                    one.setComRoleNumber(rs.getString("fnumber"));
                    one.setComRoleName(rs.getString("fname"));
                    one.setComRoleEnable(rs.getString("fenable"));
                    return one;
                });
    }

    public static Map<String, Set<BusiRoleDimObj>> getDimObjSetMap(Set<String> bizRoleIds, String keyField) {
        return setMap(bizRoleIds, keyField, "select fid, forgid, fdimtype, fisincludesuborg from t_perm_bizroleorg where fid in ", rs -> {
            BusiRoleDimObj one = new BusiRoleDimObj();
            one.setDimId(rs.getLong("forgid"));
            one.setDimTypeSmall(rs.getString("fdimtype"));
            one.setIncludeSub("1".equals(rs.getString("fisincludesuborg")));
            return one;
        });
    }

    public static Map<String, Set<BusiRoleBcFuncPerm>> getBcFuncPermSetMap(Set<String> bizRoleIds, String keyField) {
        return setMap(bizRoleIds, keyField, funcPermSql("t_perm_bizroleperm"), rs -> {
            BusiRoleBcFuncPerm one = new BusiRoleBcFuncPerm();
            one.setAppId(rs.getString("fbizappid"));
            one.setEntityNumber(rs.getString("fentitytypeid"));
            one.setPermItemId(rs.getString("fpermitemid"));
            one.setCloudId(rs.getString("fbizcloudid"));
            return one;
        });
    }

    public static Map<String, Set<BusiRoleDisFuncPerm>> getDisFuncPermSetMap(Set<String> bizRoleIds, String keyField) {
        return setMap(bizRoleIds, keyField, funcPermSql("t_perm_bizroledisperm"), rs -> {
            BusiRoleDisFuncPerm one = new BusiRoleDisFuncPerm();
            one.setAppId(rs.getString("fbizappid"));
            one.setEntityNumber(rs.getString("fentitytypeid"));
            one.setPermItemId(rs.getString("fpermitemid"));
            one.setCloudId(rs.getString("fbizcloudid"));
            return one;
        });
    }

    private static String funcPermSql(String table) {
        return "select a.fid, a.fbizappid, a.fentitytypeid, a.fpermitemid, p.fbizcloudid from " + table + " a"
                + " left join t_meta_bizapp p on p.fid = a.fbizappid where a.fid in ";
    }

    /**
     * Role id (text) to the ids of its users.
     */
    public static Map<String, Set<Long>> getUserIdSetMap(Set<String> bizRoleIds, String keyField) {
        return setMap(bizRoleIds, keyField, "select fbizroleid fid, fuserid from t_perm_userbizrole where fbizroleid in ",
                rs -> rs.getLong("fuserid"));
    }

    /**
     * The users of one role.
     */
    public static List<User> getUserList(Long bizRoleId, String lang) {
        Set<Long> userIds = DB.query(DBRoute.basedata, "select fuserid from t_perm_userbizrole where fbizroleid = ?", new Object[] {bizRoleId}, rs -> {
            Set<Long> ids = new HashSet<>();
            while (rs.next()) {
                ids.add(rs.getLong("fuserid"));
            }
            return ids;
        });
        return userIds.isEmpty() ? new ArrayList<>() : UserHelper.getUserListBySet(userIds, lang);
    }

    /**
     * Role id to its row: "fnumber", and "fname" in lang (the role's own name when lang has none).
     */
    public static Map<Long, Map<String, Object>> getRoleMap(List<Long> bizRoleIds, String lang) {
        Map<Long, Map<String, Object>> map = new HashMap<>();
        if (bizRoleIds == null || bizRoleIds.isEmpty()) {
            return map;
        }
        String sql = "select a.fid, a.fnumber, coalesce(b.fname, a.fname) fname from t_perm_bizrole a"
                + " left join t_perm_bizrole_l b on b.fid = a.fid and b.flocaleid = ? where a.fid in " + in(bizRoleIds);
        List<Object> params = new ArrayList<>();
        params.add(lang);
        params.addAll(bizRoleIds);
        return DB.query(DBRoute.basedata, sql, params.toArray(), rs -> {
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("fnumber", rs.getString("fnumber"));
                row.put("fname", rs.getString("fname"));
                map.put(rs.getLong("fid"), row);
            }
            return map;
        });
    }
}
