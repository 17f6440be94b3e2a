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
}
