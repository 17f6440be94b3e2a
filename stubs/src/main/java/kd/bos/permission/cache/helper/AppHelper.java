/*
 * Stand-in for the permission system's app cache: clouds and apps read from t_meta_bizcloud and t_meta_bizapp
 * (entities perm_bizcloud and perm_bizapp), the app of a form from t_meta_form.
 */
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppHelper {

    private static final String APP_ENTITY = "perm_bizapp";

    public static Map<String, String> getAllAppIdNameMap() {
        return DB.query(DBRoute.base, "select fid, fname from t_meta_bizapp", rs -> {
            Map<String, String> map = new HashMap<>();
            while (rs.next()) {
                map.put(rs.getString("fid"), rs.getString("fname"));
            }
            return map;
        });
    }

    /**
     * App id to the app's row; "bizcloud.id" and "bizcloud.name" give its cloud.
     */
    public static Map<String, DynamicObject> getAllCloudMap() {
        return getCloudMap(null);
    }

    /**
     * As getAllCloudMap, for the given apps; null means all apps.
     */
    public static Map<String, DynamicObject> getCloudMap(List<String> appIds) {
        QFilter[] filters = appIds == null ? null : new QFilter[] {new QFilter("id", "in", appIds)};
        Map<String, DynamicObject> map = new HashMap<>();
        for (DynamicObject app : BusinessDataServiceHelper.load(APP_ENTITY, "id,bizcloud", filters)) {
            map.put(app.getString("id"), app);
        }
        return map;
    }

    /**
     * Extension app id to the id of the app it extends.
     */
    public static Map<String, String> getExtAppAndOrgnlAppRel() {
        return DB.query(DBRoute.base, "select fid, foriginalappid from t_meta_bizapp where foriginalappid is not null", rs -> {
            Map<String, String> map = new HashMap<>();
            while (rs.next()) {
                map.put(rs.getString("fid"), rs.getString("foriginalappid"));
            }
            return map;
        });
    }

    /**
     * The app's metadata; an unknown app gives an AppInfo without cloud.
     */
    public static AppInfo getMetaAppInfo(String appId) {
        return DB.query(DBRoute.base, "select fbizcloudid, fisalluser from t_meta_bizapp where fid = ?", new Object[] {appId}, rs -> {
            AppInfo info = new AppInfo();
            if (rs.next()) {
                info.setCloudId(rs.getString("fbizcloudid"));
                info.setAllUserApp(rs.getBoolean("fisalluser"));
            }
            return info;
        });
    }

    /**
     * The app of the request when given, else the app of the form; null when neither is known.
     */
    public static String getCurAppId(String formNum, String currBizAppId) {
        if (currBizAppId != null && !currBizAppId.isEmpty()) {
            return currBizAppId;
        }
        return DB.query(DBRoute.base, "select fbizappid from t_meta_form where fnumber = ?", new Object[] {formNum},
                rs -> rs.next() ? rs.getString("fbizappid") : null);
    }
}
