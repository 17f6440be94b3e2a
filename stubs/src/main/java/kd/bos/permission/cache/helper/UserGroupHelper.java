/*
 * Stand-in for the permission system's user group cache: groups of t_sec_usergroup (standard of
 * t_sec_usergroupstd) and their members in t_sec_usergroupuser.
 */
package kd.bos.permission.cache.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.model.log.UsrGrpUser;

public class UserGroupHelper {

    private static String in(Set<Long> ids) {
        return "(" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
    }

    public static Map<Long, UsrGrpUser> getUsrGrpInfoMapByIds(Set<Long> groupIds) {
        Map<Long, UsrGrpUser> map = new HashMap<>();
        if (groupIds == null || groupIds.isEmpty()) {
            return map;
        }
        String sql = "select g.fid, g.fnumber, g.fname, g.fstandardid, s.fname fstdname from t_sec_usergroup g"
                + " left join t_sec_usergroupstd s on s.fid = g.fstandardid where g.fid in " + in(groupIds);
        return DB.query(DBRoute.basedata, sql, groupIds.toArray(), rs -> {
            while (rs.next()) {
                UsrGrpUser group = new UsrGrpUser();
                group.setUsrGrpId(rs.getLong("fid"));
                group.setUsrGrpNumber(rs.getString("fnumber"));
                group.setUsrGrpName(rs.getString("fname"));
                group.setUsrGrpStdId((Long) rs.getObject("fstandardid"));
                group.setUsrGrpStdDesc(rs.getString("fstdname"));
                map.put(group.getUsrGrpId(), group);
            }
            return map;
        });
    }

    /**
     * The ids of the users that belong to the groups.
     */
    public static Set<Long> getUserListBySet(Set<Long> groupIds) {
        Set<Long> userIds = new HashSet<>();
        if (groupIds == null || groupIds.isEmpty()) {
            return userIds;
        }
        return DB.query(DBRoute.basedata, "select fuserid from t_sec_usergroupuser where fusergroupid in " + in(groupIds), groupIds.toArray(), rs -> {
            while (rs.next()) {
                userIds.add(rs.getLong("fuserid"));
            }
            return userIds;
        });
    }
}
