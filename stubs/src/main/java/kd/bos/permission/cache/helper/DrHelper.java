/*
 * Stand-in for the permission system's data rule cache: the users a data rule applies to, read from
 * t_perm_dataruleuser.
 */
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DrHelper {

    /**
     * The ids of the users the data rule applies to; empty when none.
     */
    public static List<Long> getUserIdList(Long dataRuleId) {
        return DB.query(DBRoute.basedata, "select fuserid from t_perm_dataruleuser where fdataruleid = ? order by fuserid",
                new Object[] {dataRuleId}, rs -> {
                    List<Long> userIds = new ArrayList<>();
                    while (rs.next()) {
                        userIds.add(rs.getLong("fuserid"));
                    }
                    return userIds;
                });
    }
}
