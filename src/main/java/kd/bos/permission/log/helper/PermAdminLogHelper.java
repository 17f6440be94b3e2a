/*
 * Builds JSON snapshots of an admin group for permission-change logs, serialized with Jackson's
 * ObjectMapper. adminEventImage records only the users affected by an admin event.
 * adminGroupPermSaveImage gathers the group's function permissions, business units, managed orgs,
 * users added under managed orgs and visible apps. Each of these is read from its own
 * t_perm_admingroup* table on the base route and labelled with names from cache helpers. Both
 * methods first check through existAdminGroup that the group exists, except for the root id in
 * adminEventImage, and write an empty model otherwise. On any exception both return the exception
 * message in place of JSON.
 */
package kd.bos.permission.log.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.AdminGroupHelper;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.OrgHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Org;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.log.model.LogAdmOrg;
import kd.bos.permission.log.model.LogAdmOrgUser;
import kd.bos.permission.log.model.LogAdminGroupPermSave;
import kd.bos.permission.log.model.LogAdminSave;
import kd.bos.permission.log.model.LogApp;
import kd.bos.permission.log.model.LogBusiUnit;
import kd.bos.permission.log.model.LogFuncPerm;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 权限变更日志_权限管理员： tlog的收集和json序列化
 */
@SdkInternal
public class PermAdminLogHelper {
    private static Log log = LogFactory.getLog(PermAdminLogHelper.class);

    /**
     * Id of the top-level admin group. adminEventImage compares against it case-insensitively and
     * skips the existence check for it.
     */
    public static final String ID_ROOTNODE = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";

    /**
     * Returns JSON for a LogAdminSave whose affected users are looked up from userIdSet in
     * langStr. An empty id, or a group that does not exist, yields the JSON of an empty
     * LogAdminSave.
     */
    public static String adminEventImage(String adminGroupId, String langStr, Set<Long> userIdSet) {
        LogAdminSave logAdminSave = new LogAdminSave();

        try {
            if (StringUtils.isEmpty(adminGroupId)) {
                log.debug("PermAdminLogHelper.adminEventImage adminGroupId illegal, adminGroupId:{}, langStr:{}", adminGroupId, langStr);
                return new ObjectMapper().writeValueAsString(logAdminSave);
            }

            if (!ID_ROOTNODE.equalsIgnoreCase(adminGroupId)) {
                // 非顶级管理员
                boolean existAdminGroup = existAdminGroup(Long.valueOf(adminGroupId));
                if (!existAdminGroup) {
                    log.debug("PermAdminLogHelper.adminEventImage adminGroup not exist, adminGroupId:{}, langStr:{}", adminGroupId, langStr);
                    return new ObjectMapper().writeValueAsString(logAdminSave);
                }
            }

            logAdminSave.setAffectUserList(UserHelper.getUserListBySet(userIdSet, langStr));
            return new ObjectMapper().writeValueAsString(logAdminSave);
        } catch (Exception e) {
            log.warn("PermAdminLogHelper.adminEventImage error, adminGroupId:{}, langStr:{}", adminGroupId, langStr, e);
            return e.getMessage();
        }
    }

    /**
     * preImg is read only when isAfterImage is true, as the JSON of an earlier
     * LogAdminGroupPermSave. A null or 0 id, or a group that does not exist, yields the JSON of an
     * empty LogAdminGroupPermSave.
     */
    public static String adminGroupPermSaveImage(Long adminGroupId, String langStr, boolean isAfterImage, String preImg) {
        try {
            if (null == adminGroupId || 0L == adminGroupId) {
                log.debug("PermAdminLogHelper.adminGroupPermSaveImage adminGroupId illegal, adminGroupId:{}, langStr:{}", adminGroupId, langStr);
                return new ObjectMapper().writeValueAsString(new LogAdminGroupPermSave());
            }

            boolean existAdminGroup = existAdminGroup(adminGroupId);
            if (!existAdminGroup) {
                log.debug("PermAdminLogHelper.adminGroupPermSaveImage adminGroup not exist, adminGroupId:{}, langStr:{}", adminGroupId, langStr);
                return new ObjectMapper().writeValueAsString(new LogAdminGroupPermSave());
            }

            // 功能权限
            List<LogFuncPerm> funcPermList = getFuncPermList(adminGroupId, langStr);

            // 业务单元
             List<LogBusiUnit> busiUnitList = getBusiUnitList(adminGroupId, langStr);

            // 管理组织
            List<LogAdmOrg> admOrgList = getAdmOrgList(adminGroupId, langStr);

            // 授权用户
            List<LogAdmOrgUser> admOrgUserList = getAdmOrgUserList(adminGroupId, langStr);

            // 可见性
            List<LogApp> appList = getAppList(adminGroupId, langStr);

            // The affected-user list taken from the model is extended in place below and set back
            // on the model at the end.
            LogAdminGroupPermSave logAdminGroupPermSave = new LogAdminGroupPermSave(funcPermList, busiUnitList, admOrgList, admOrgUserList, appList);
            List<User> userList = logAdminGroupPermSave.getAffectUserList();

            if (isAfterImage) {
                // The after image counts the group's admin users plus the users added under its
                // managed orgs, merged by id.
                Set<Long> adminUserIdSet = AdminGroupHelper.getAdminUserIds(adminGroupId);

                Set<Long> admOrgExceptUsers = admOrgUserList.stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
                adminUserIdSet.addAll(admOrgExceptUsers);

                // With no before image, only the current users are counted as affected.
                if (StringUtils.isEmpty(preImg)) {
                    userList.addAll(UserHelper.getUserListBySet(adminUserIdSet, langStr));
                    return new ObjectMapper().writeValueAsString(logAdminGroupPermSave);
                }

                // Parsed back into the same model class that this method serializes.
                LogAdminGroupPermSave pre = new ObjectMapper().readValue(preImg, LogAdminGroupPermSave.class);

                if (null == pre || CollectionUtils.isEmpty(pre.getAdmOrgUserList())) {
                    userList.addAll(UserHelper.getUserListBySet(adminUserIdSet, langStr));
                    return new ObjectMapper().writeValueAsString(logAdminGroupPermSave);
                }

                // Users added in the before image but since removed still count as affected. For
                // example, admin users {1,2}, current added users {2,3} and before-image added
                // users {4} give {1,2,3,4}. User 2 appears once because these are sets.
                Set<Long> preUserSet = pre.getAdmOrgUserList().stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
                adminUserIdSet.addAll(preUserSet);

                userList.addAll(UserHelper.getUserListBySet(adminUserIdSet, langStr));

            }

            // Without isAfterImage the list is set back unchanged, so it holds only what the
            // model's constructor placed there.
            logAdminGroupPermSave.setAffectUserList(userList);
            return new ObjectMapper().writeValueAsString(logAdminGroupPermSave);
        } catch (Exception e) {
            log.warn("PermAdminLogHelper.adminGroupPermSaveImage error, adminGroupId:{}, langStr:{}", adminGroupId, langStr, e);
            return e.getMessage();
        }
    }

    /**
     * Visible apps come from t_perm_admingroupapp. Cloud and app names come from the all-app
     * caches keyed by app id, which are loaded once before the query rather than per row.
     */
    private static List<LogApp> getAppList(Long adminGroupId, String langStr) {
        Map<String, DynamicObject> allCloudMap = AppHelper.getAllCloudMap();

        Map<String, String> allAppIdNameMap = AppHelper.getAllAppIdNameMap();

        StringBuilder sb = new StringBuilder("select fappid from t_perm_admingroupapp where fusergroupid = ? ");

        Object[] params = {adminGroupId};

        return DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<List<LogApp>>() {
            @Override
            public List<LogApp> handle(ResultSet rs) throws Exception {
                List<LogApp> list = new ArrayList(8);

                LogApp one = null;
                // An app with no cloud entry keeps an empty cloud id and name.
                while (rs.next()) {
                    String cloudId = "";
                    String cloudName = "";
                    String appId = rs.getString("fappid");

                    DynamicObject cloudObj = allCloudMap.get(appId);

                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                    }

                    one = new LogApp();
                    one.setCloudId(cloudId);
                    one.setCloudName(cloudName);
                    one.setAppId(appId);
                    // An app id not found in the name map gets a null name.
                    one.setAppName(allAppIdNameMap.get(appId));

                    list.add(one);
                }

                return list;
            }
        });
    }

    /**
     * Users added under the group's managed orgs, converted from cached User records. An empty id
     * set, or no users found, gives an empty list. Otherwise the order follows the list UserHelper
     * returns.
     */
    private static List<LogAdmOrgUser> getAdmOrgUserList(Long adminGroupId, String langStr) {
        Set<Long> admOrgAddUserIds = AdminGroupHelper.getAdmOrgAddUserIds(adminGroupId);

        if (CollectionUtils.isEmpty(admOrgAddUserIds)) {
            return new ArrayList<>(1);
        }

        List<User> userList = UserHelper.getUserListBySet(admOrgAddUserIds, langStr);

        if (CollectionUtils.isEmpty(userList)) {
            return new ArrayList<>(1);
        }
        return userList.stream().map(x -> {
            LogAdmOrgUser user = new LogAdmOrgUser();

            user.setUserId(x.getFid());
            user.setTrueName(x.getFtruename());
            user.setUserNumber(x.getFusername());
            user.setUserName(x.getFusername());
            user.setPhone(x.getFphone());
            user.setEmail(x.getFemail());

            return user;
        }).collect(Collectors.toList());
    }

    /**
     * Managed orgs come from t_perm_admingrouporg. Each is labelled from the cached org map, which
     * is fetched once before the query.
     */
    private static List<LogAdmOrg> getAdmOrgList(Long adminGroupId, String langStr) {
        Map<Long, Org> orgMap = OrgHelper.getAllOrgMap();

        StringBuilder sb = new StringBuilder("select forgid from t_perm_admingrouporg where fusergroupid = ? ");

        Object[] params = {adminGroupId};

        return DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<List<LogAdmOrg>>() {
            @Override
            public List<LogAdmOrg> handle(ResultSet rs) throws Exception {
                List<LogAdmOrg> list = new ArrayList<>(8);

                LogAdmOrg one = null;
                // An org id missing from orgMap keeps an empty number and name.
                while (rs.next()) {
                    String admOrgNumber = "";
                    String admOrgName = "";
                    // JDBC getLong yields 0 for a NULL forgid, and that 0 is then looked up in the
                    // map like any other id.
                    Long admOrgId = rs.getLong("forgid");
                    Org org = orgMap.get(admOrgId);
                    if (null != org) {
                        admOrgNumber = org.getOrgNumber();
                        admOrgName = org.getOrgName();
                    }

                    one = new LogAdmOrg(admOrgId, admOrgNumber, admOrgName);

                    list.add(one);
                }

                return list;
            }
        });
    }

    /**
     * Same shape as getAdmOrgList, but reads t_perm_admingroupbizunit and builds LogBusiUnit
     * entries.
     */
    private static List<LogBusiUnit> getBusiUnitList(Long adminGroupId, String langStr) {
       Map<Long, Org>  orgMap = OrgHelper.getAllOrgMap();

        StringBuilder sb = new StringBuilder("select forgid from t_perm_admingroupbizunit where fusergroupid = ? ");

        Object[] params = {adminGroupId};

        return DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<List<LogBusiUnit>>() {
            @Override
            public List<LogBusiUnit> handle(ResultSet rs) throws Exception {
                List<LogBusiUnit> list = new ArrayList(8);

                LogBusiUnit one = null;
                // As in the managed-org list: an unknown business unit keeps an empty number and name.
                while (rs.next()) {
                    String busiUnitNumber = "";
                    String busiUnitName = "";
                    Long busiUnitId = rs.getLong("forgid");

                    Org org = orgMap.get(busiUnitId);
                    if (null != org) {
                        busiUnitNumber = org.getOrgNumber();
                        busiUnitName = org.getOrgName();
                    }

                    one = new LogBusiUnit(busiUnitId, busiUnitNumber, busiUnitName);

                    list.add(one);
                }

                return list;
            }
        });
    }

    /**
     * Also used by adminGroupPermSaveImage. A null or 0 id returns an empty list before any cache
     * or database access. Each row of t_perm_admingroupfunperm becomes one LogFuncPerm, so an
     * entity with three perm items gives three entries.
     */
    public static List<LogFuncPerm> getFuncPermList(Long adminGroupId, String langStr) {
        if (null == adminGroupId || 0L == adminGroupId) {
            return new ArrayList(1);
        }

        // The four lookup maps are loaded once per call. Only the entity-name map depends on
        // langStr.
        Map<String, DynamicObject> allCloudMap = AppHelper.getAllCloudMap();
        
        Map<String, String> allAppIdNameMap = AppHelper.getAllAppIdNameMap();

        Map<String, String> entityNameMap = FormHelper.getAllEntityNameMap(langStr);

        Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();

        StringBuilder sb = new StringBuilder("select fappid, fentitynum, fpermitemid from t_perm_admingroupfunperm where fusergroupid = ? ");

        Object[] params = {adminGroupId};

        return DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<List<LogFuncPerm>>() {
            @Override
            public List<LogFuncPerm> handle(ResultSet rs) throws Exception {
                List<LogFuncPerm> list = new ArrayList<>(8);

                LogFuncPerm lfp = null;
                // The cloud fields are empty for an app with no cloud entry, like in getAppList.
                // The app, entity and perm-item names are re-read per row and become null when
                // their key is not found.
                String appName = "";
                String entityName = "";
                String permItemName = "";


                while (rs.next()) {
                    String cloudId = "";
                    String cloudName = "";
                    String appId = rs.getString("fappid");
                    String entityId = rs.getString("fentitynum");
                    String permItemId = rs.getString("fpermitemid");

                    DynamicObject cloudObj = allCloudMap.get(appId);

                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                    }

                    appName = allAppIdNameMap.get(appId);

                    entityName = entityNameMap.get(entityId);

                    permItemName = allPermitemMap.get(permItemId);

                    lfp = new LogFuncPerm();

                    lfp.setCloudId(cloudId);
                    lfp.setCloudName(cloudName);
                    lfp.setAppId(appId);
                    lfp.setAppName(appName);
                    lfp.setEntityId(entityId);
                    lfp.setEntityName(entityName);
                    lfp.setPermItemId(permItemId);
                    lfp.setPermItemName(permItemName);

                    list.add(lfp);
                }

                return list;
            }
        });
    }

    /**
     * True when t_perm_admingroup has at least one row with this fid, false when the query returns
     * none.
     */
    private static boolean existAdminGroup(Long adminGroupId) {
        StringBuilder sb = new StringBuilder("select fid from t_perm_admingroup where fid = ?");

        Object[] params = {adminGroupId};

        return DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return true;
                }

                return false;
            }
        });
    }

}
