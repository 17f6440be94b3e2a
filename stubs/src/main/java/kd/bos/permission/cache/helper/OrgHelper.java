/*
 * Stand-in for the permission system's org cache: orgs read from t_org_org.
 */
package kd.bos.permission.cache.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.model.Org;

public class OrgHelper {

    public static Map<Long, Org> getAllOrgMap() {
        return query("select fid, fnumber, fname from t_org_org", null);
    }

    /**
     * Org id, as a String, to org name.
     */
    public static Map<String, String> getAllOrgNameMap() {
        Map<String, String> map = new HashMap<>();
        getAllOrgMap().forEach((id, org) -> map.put(String.valueOf(id), org.getOrgName()));
        return map;
    }

    public static Map<Long, Org> getOrgMap(List<Long> orgIds) {
        if (orgIds == null || orgIds.isEmpty()) {
            return new HashMap<>();
        }
        String sql = "select fid, fnumber, fname from t_org_org where fid in ("
                + String.join(",", Collections.nCopies(orgIds.size(), "?")) + ")";
        return query(sql, orgIds.toArray());
    }

    private static Map<Long, Org> query(String sql, Object[] params) {
        return DB.query(DBRoute.base, sql, params, rs -> {
            Map<Long, Org> map = new HashMap<>();
            while (rs.next()) {
                Org org = new Org();
                org.setOrgNumber(rs.getString("fnumber"));
                org.setOrgName(rs.getString("fname"));
                map.put(rs.getLong("fid"), org);
            }
            return map;
        });
    }
}
