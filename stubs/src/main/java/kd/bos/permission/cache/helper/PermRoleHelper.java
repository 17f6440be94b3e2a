/*
 * Stand-in for the permission system's common role cache: roles of t_perm_role with their names in t_perm_role_l
 * (a role without a name in the language shows t_perm_role.fname), the users that hold a role on a dimension
 * member in t_perm_userrole, and the role's permissions: function permissions (t_perm_rolepermdetial), field
 * permissions (t_perm_rolefieldperm to the rules of t_perm_fieldpermrule), field permission schemes
 * (t_perm_rolefieldpermscheme), data rules (t_perm_roledatarules to the entries of t_perm_datarulesentry, whose
 * rules set rules per permission item and per base data property) and the admin groups that may use it
 * (t_perm_roleadmingroup).
 */
package kd.bos.permission.cache.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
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
import kd.bos.db.ResultSetHandler;
import kd.bos.permission.model.perm.ComRole;
import kd.bos.permission.model.perm.ComRoleAdminGrp;
import kd.bos.permission.model.perm.FieldPerm;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.permission.model.perm.NewDrPerm;
import kd.bos.permission.model.perm.NewDrPrPerm;
import kd.bos.permission.model.perm.comrole.ComRoleFuncPerm;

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
        getRoleUserIdSetMap(roleIds).values().forEach(userIds::addAll);
        return userIds;
    }

    /**
     * Role id to the rows that the query (role id first, then the columns the reader takes) gives for it; a role
     * without rows is absent.
     */
    private static <T> Map<String, Set<T>> setMap(Set<String> roleIds, String sql, RowReader<T> reader) {
        Map<String, Set<T>> map = new HashMap<>();
        if (roleIds == null || roleIds.isEmpty()) {
            return map;
        }
        ResultSetHandler<Map<String, Set<T>>> handler = rs -> {
            while (rs.next()) {
                map.computeIfAbsent(rs.getString(1), k -> new HashSet<>()).add(reader.read(rs));
            }
            return map;
        };
        return DB.query(DBRoute.basedata, sql + " in " + in(roleIds), roleIds.toArray(), handler);
    }

    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    /**
     * Role id to its function permissions.
     */
    public static Map<String, Set<ComRoleFuncPerm>> getRoleFuncPermSetMap(Set<String> roleIds, String lang) {
        return setMap(roleIds, "select a.froleid, a.fbizappid, a.fentitytypeid, a.fpermitemid, b.fbizcloudid from t_perm_rolepermdetial a"
                + " left join t_meta_bizapp b on b.fid = a.fbizappid where a.froleid", rs -> {
                    ComRoleFuncPerm perm = new ComRoleFuncPerm();
                    perm.setAppId(rs.getString("fbizappid"));
                    perm.setEntityNumber(rs.getString("fentitytypeid"));
                    perm.setPermItemId(rs.getString("fpermitemid"));
                    perm.setCloudId(rs.getString("fbizcloudid"));
                    return perm;
                });
    }

    /**
     * Role id to the field rules of its field permissions.
     */
    public static Map<String, Set<FieldPerm>> getFieldPermSetMap(Set<String> roleIds, String lang) {
        return setMap(roleIds, "select a.froleid, e.fbizappid, e.fentitytypeid, e.ffieldname, e.frowcondition, b.fbizcloudid"
                + " from t_perm_rolefieldperm a inner join t_perm_fieldpermrule e on e.fid = a.ffieldpermid"
                + " left join t_meta_bizapp b on b.fid = e.fbizappid where a.froleid", rs -> {
                    FieldPerm perm = new FieldPerm();
                    perm.setAppId(rs.getString("fbizappid"));
                    perm.setEntityNumber(rs.getString("fentitytypeid"));
                    perm.setFieldName(rs.getString("ffieldname"));
                    perm.setControlMode(rs.getString("frowcondition"));
                    perm.setCloudId(rs.getString("fbizcloudid"));
                    return perm;
                });
    }

    /**
     * Role id to its field permission schemes (without their fields).
     */
    public static Map<String, Set<FieldPermScheme>> getFpsSetMap(Set<String> roleIds) {
        return setMap(roleIds, "select a.froleid, s.fid, s.fname, s.fsensitive, s.fbizappid, s.fentitynum from t_perm_rolefieldpermscheme a"
                + " inner join t_perm_fieldpermscheme s on s.fid = a.fschemeid where a.froleid", rs -> {
                    FieldPermScheme scheme = new FieldPermScheme();
                    scheme.setId(rs.getLong("fid"));
                    scheme.setName(rs.getString("fname"));
                    scheme.setSensitive(rs.getString("fsensitive"));
                    scheme.setAppId(rs.getString("fbizappid"));
                    scheme.setEntityNumber(rs.getString("fentitynum"));
                    return scheme;
                });
    }

    private static final String DATA_RULES_SQL = " from t_perm_roledatarules a inner join t_perm_datarulesentry e on e.fid = a.fdatarulesid"
            + " inner join %s p on p.fid = e.fdataruleid left join t_perm_datarule d on d.fid = p.fsubruleid"
            + " left join t_meta_bizapp b on b.fid = e.fbizappid where a.froleid";

    /**
     * Role id to the rules that its data rules set on permission items; dataRuleName is the rule's name.
     */
    public static Map<String, Set<NewDrPerm>> getNewDrPermSetMap(Set<String> roleIds, String lang) {
        return setMap(roleIds, "select a.froleid, e.fbizappid, e.fentityid, p.fpermitemid, p.fsubruleid, d.fname, b.fbizcloudid"
                + String.format(DATA_RULES_SQL, "t_perm_datarulepermitem"), rs -> {
                    NewDrPerm perm = new NewDrPerm();
                    perm.setAppId(rs.getString("fbizappid"));
                    perm.setEntityNumber(rs.getString("fentityid"));
                    perm.setPermItemId(rs.getString("fpermitemid"));
                    perm.setDataRuleId(rs.getLong("fsubruleid"));
                    perm.setDataRuleName(rs.getString("fname"));
                    perm.setCloudId(rs.getString("fbizcloudid"));
                    return perm;
                });
    }

    /**
     * Role id to the rules that its data rules set on base data properties; dataRuleName is the rule's name.
     */
    public static Map<String, Set<NewDrPrPerm>> getNewDrPrPermSetMap(Set<String> roleIds, String lang) {
        return setMap(roleIds, "select a.froleid, e.fbizappid, e.fentityid, p.fpropkey, p.fpropentnum, p.fsubruleid, d.fname, b.fbizcloudid"
                + String.format(DATA_RULES_SQL, "t_perm_datarulebdprop"), rs -> {
                    NewDrPrPerm perm = new NewDrPrPerm();
                    perm.setAppId(rs.getString("fbizappid"));
                    perm.setEntityNumber(rs.getString("fentityid"));
                    perm.setPropKey(rs.getString("fpropkey"));
                    perm.setPropEntNum(rs.getString("fpropentnum"));
                    perm.setDataRuleId(rs.getLong("fsubruleid"));
                    perm.setDataRuleName(rs.getString("fname"));
                    perm.setCloudId(rs.getString("fbizcloudid"));
                    return perm;
                });
    }

    /**
     * Role id to the admin groups that may use it.
     */
    public static Map<String, Set<ComRoleAdminGrp>> getComRoleAdminGrpSetMap(Set<String> roleIds, String lang) {
        return setMap(roleIds, "select froleid, fadmingroupid, fmodifiable from t_perm_roleadmingroup where froleid", rs -> {
            ComRoleAdminGrp grp = new ComRoleAdminGrp();
            grp.setRoleId(rs.getString("froleid"));
            grp.setAdminGroupId(rs.getString("fadmingroupid"));
            grp.setModifiable(rs.getBoolean("fmodifiable"));
            return grp;
        });
    }
}
