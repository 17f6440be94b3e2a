/*
 * Stand-in for the permission system's user cache: users read from t_sec_user.
 */
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.model.User;

public class UserHelper {

    public static List<User> getUserListBySet(Set<Long> userIds, String lang) {
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        // the ids may arrive as any Number from JSON
        List<Object> ids = ((Set<?>) userIds).stream().map(id -> ((Number) id).longValue()).distinct().collect(Collectors.toList());
        String sql = "select fid, ftruename, fnumber, fusername, fphone, femail, fremark from t_sec_user where fid in ("
                + String.join(",", Collections.nCopies(ids.size(), "?")) + ") order by fid";
        return DB.query(DBRoute.base, sql, ids.toArray(), rs -> {
            List<User> users = new ArrayList<>();
            while (rs.next()) {
                User user = new User();
                user.setFid(rs.getLong("fid"));
                user.setFtruename(rs.getString("ftruename"));
                user.setFnumber(rs.getString("fnumber"));
                user.setFusername(rs.getString("fusername"));
                user.setFphone(rs.getString("fphone"));
                user.setFemail(rs.getString("femail"));
                user.setFremark(rs.getString("fremark"));
                users.add(user);
            }
            return users;
        });
    }

    public static Map<Long, User> getUserInfoMapByIds(Set<Long> userIds, String lang) {
        Map<Long, User> map = new LinkedHashMap<>();
        for (User user : getUserListBySet(userIds, lang)) {
            map.put(user.getFid(), user);
        }
        return map;
    }

    /**
     * User id to a User carrying the job title and the department of the user's position in t_sec_userposition:
     * the main one (fismain '1') when there is one, else the first. Users without a position are absent.
     */
    public static Map<Long, User> getUserPositionInfoMapByIds(Set<Long> userIds, String lang) {
        Map<Long, User> map = new LinkedHashMap<>();
        if (userIds == null || userIds.isEmpty()) {
            return map;
        }
        String sql = "select fuserid, fposition, fdptid from t_sec_userposition where fuserid in ("
                + String.join(",", Collections.nCopies(userIds.size(), "?")) + ") order by fismain desc, fid";
        return DB.query(DBRoute.base, sql, userIds.toArray(), rs -> {
            while (rs.next()) {
                User user = new User();
                user.setFid(rs.getLong("fuserid"));
                user.setPosition(rs.getString("fposition"));
                user.setDpId((Long) rs.getObject("fdptid"));
                map.putIfAbsent(user.getFid(), user);
            }
            return map;
        });
    }
}
