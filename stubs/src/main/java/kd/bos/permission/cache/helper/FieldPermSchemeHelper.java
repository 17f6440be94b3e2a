/*
 * Stand-in for the permission system's field permission schemes: the schemes of t_perm_fieldpermscheme, their fields in
 * t_perm_fieldpermschemeentry and the users each applies to in t_perm_fieldpermschemeuser.
 */
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.model.perm.FieldPerm;
import kd.bos.permission.model.perm.FieldPermScheme;
import java.util.HashSet;

public class FieldPermSchemeHelper {

    /**
     * Scheme id to scheme, with its fields in entry order; unknown ids are absent.
     */
    public static Map<Long, FieldPermScheme> getFpsMap(Set<Long> schemeIds) {
        Map<Long, FieldPermScheme> map = new HashMap<>();
        if (schemeIds == null || schemeIds.isEmpty()) {
            return map;
        }
        String in = "(" + String.join(",", Collections.nCopies(schemeIds.size(), "?")) + ")";
        DB.query(DBRoute.base, "select fid, fname, fsensitive, fbizappid, fentitynum from t_perm_fieldpermscheme where fid in " + in,
                schemeIds.toArray(), rs -> {
                    while (rs.next()) {
                        FieldPermScheme scheme = new FieldPermScheme();
                        scheme.setId(rs.getLong("fid"));
                        scheme.setName(rs.getString("fname"));
                        scheme.setSensitive(rs.getString("fsensitive"));
                        scheme.setAppId(rs.getString("fbizappid"));
                        scheme.setEntityNumber(rs.getString("fentitynum"));
                        scheme.setFieldPermList(new ArrayList<>());
                        map.put(scheme.getId(), scheme);
                    }
                    return null;
                });
        DB.query(DBRoute.base, "select fschemeid, ffieldname, fcontrolmode from t_perm_fieldpermschemeentry where fschemeid in " + in
                + " order by fid", schemeIds.toArray(), rs -> {
                    while (rs.next()) {
                        FieldPermScheme scheme = map.get(rs.getLong("fschemeid"));
                        if (scheme != null) {
                            FieldPerm field = new FieldPerm();
                            field.setAppId(scheme.getAppId());
                            field.setEntityNumber(scheme.getEntityNumber());
                            field.setFieldName(rs.getString("ffieldname"));
                            field.setControlMode(rs.getString("fcontrolmode"));
                            scheme.getFieldPermList().add(field);
                        }
                    }
                    return null;
                });
        return map;
    }

    /**
     * The ids of the users any of the schemes applies to (t_perm_fieldpermschemeuser); empty when none.
     */
    public static Set<Long> getUserIdSet(Set<Long> schemeIds) {
        Set<Long> userIds = new HashSet<>();
        if (schemeIds == null || schemeIds.isEmpty()) {
            return userIds;
        }
        String sql = "select fuserid from t_perm_fieldpermschemeuser where fschemeid in ("
                + String.join(",", Collections.nCopies(schemeIds.size(), "?")) + ")";
        return DB.query(DBRoute.base, sql, schemeIds.toArray(), rs -> {
            while (rs.next()) {
                userIds.add(rs.getLong("fuserid"));
            }
            return userIds;
        });
    }
}
