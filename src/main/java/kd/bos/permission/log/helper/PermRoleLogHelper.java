/*
 * Builds log snapshots of permission roles. One method gathers a before or after image for a set
 * of role ids: base info, optional permission sets and user ids, in a map of per-role maps under
 * fixed string keys. The other methods each build one view for a single role. Base info comes from
 * a SQL join. Function permissions come from SQL and are enriched with cloud, app, entity and
 * permission-item names. Field permissions and old data rules are loaded through
 * BusinessDataServiceHelper. New data rules are resolved through DataRuleCache. Every method is
 * static, and the logger is the only shared state.
 */
package kd.bos.permission.log.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.DataRuleCache;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.permission.log.model.LogFieldPerm;
import kd.bos.permission.log.model.LogFuncPerm;
import kd.bos.permission.log.model.LogNewDataRule;
import kd.bos.permission.log.model.LogNewDataRuleProp;
import kd.bos.permission.log.model.LogNewDataRuleWrapper;
import kd.bos.permission.log.model.LogOldDataRule;
import kd.bos.permission.log.model.LogRole;
import kd.bos.permission.log.model.common.App;
import kd.bos.permission.log.model.common.Entity;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.permission.model.DataRuleInfo.BdPropsDataRule;
import kd.bos.permission.model.DataRuleInfo.PermItemsDataRule;
import kd.bos.permission.model.perm.ComRole;
import kd.bos.permission.model.perm.ComRoleAdminGrp;
import kd.bos.permission.model.perm.FieldPerm;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.permission.model.perm.NewDrPerm;
import kd.bos.permission.model.perm.NewDrPrPerm;
import kd.bos.permission.model.perm.comrole.ComRoleFuncPerm;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class PermRoleLogHelper {

    /**
     * Only commRoleEventImage writes to this logger: at debug for empty input and at warn for a
     * failure.
     */
    private static Log log = LogFactory.getLog(PermRoleLogHelper.class);

    /**
     * 描述: 获取角色事件镜像<br>
     *
     * @param roleIdSet 角色ID集合
     * @param isAfterImage 是否为修改后镜像，true则是，false则是修改前镜像
     * @param queryFL 是否查询角色权限，true则是，false则是不查询
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    public static Map<String, Object> commRoleEventImage(Set<String> roleIdSet, boolean isAfterImage,
                                                         boolean queryFL) {
        // Outer map keyed by role id, with one snapshot map per role. It is returned even when an
        // exception stops the build, so callers get a partial or empty map instead of an
        // exception.
        Map<String, Object> resultMap = new HashMap<>(8);
        try {
            // Each part map starts empty rather than null. When queryFL or isAfterImage is false,
            // the per-role lookups below yield null instead of throwing.
            Map<String, ComRole> baseInfoMap = new HashMap<>(1);
            Map<String, Set<ComRoleFuncPerm>> funcPermSetDBMap = new HashMap<>(1);
            Map<String, Set<FieldPerm>> fieldPermSetDBMap = new HashMap<>(1);
            Map<String, Set<FieldPermScheme>> fpsSetDBMap = new HashMap<>(1);
            Map<String, Set<NewDrPerm>> newDrPermSetDBMap = new HashMap<>(1);
            Map<String, Set<NewDrPrPerm>> newDrPrPermSetDBMap = new HashMap<>(1);
            Map<String, Set<ComRoleAdminGrp>> comRoleAdminGrpSetDBMap = new HashMap<>(1);
            Map<String, Set<Long>> roleUserIdSetMap = new HashMap<>(1);

            // Null or empty input returns the empty result before any query runs.
            if (null == roleIdSet || roleIdSet.isEmpty()) {
                log.debug("PermRoleLogHelper.commRoleEventImage roleIdSet is empty, roleIdSet:{}", roleIdSet);
                return resultMap;
            }
            baseInfoMap = PermRoleHelper.getComRoleBaseMap(roleIdSet, null);
            // queryFL gates the six permission queries. When it is false, those six keys are still
            // put for each role, but with null values.
            if (queryFL) {
                funcPermSetDBMap = PermRoleHelper.getRoleFuncPermSetMap(roleIdSet, null);
                fieldPermSetDBMap = PermRoleHelper.getFieldPermSetMap(roleIdSet, null);
                fpsSetDBMap = PermRoleHelper.getFpsSetMap(roleIdSet);
                newDrPermSetDBMap = PermRoleHelper.getNewDrPermSetMap(roleIdSet, null);
                newDrPrPermSetDBMap = PermRoleHelper.getNewDrPrPermSetMap(roleIdSet, null);
                comRoleAdminGrpSetDBMap = PermRoleHelper.getComRoleAdminGrpSetMap(roleIdSet, null);
            }
            // User ids are fetched only for the after image, so a before image carries an empty
            // set under roleUserIdSet.
            if (isAfterImage) {
                roleUserIdSetMap = PermRoleHelper.getRoleUserIdSetMap(roleIdSet);
            }

            Map<String, Object> map = null;
            for (String roleId : roleIdSet) {
                // A fresh map per role keeps roles from sharing entries. Its keys are the fixed
                // strings that consumers of the image read back.
                map = new HashMap<>(8);
                map.put("baseInfoDB", baseInfoMap.get(roleId));
                map.put("funcPermSetDB", funcPermSetDBMap.get(roleId));
                map.put("fieldPermSetDB", fieldPermSetDBMap.get(roleId));
                map.put("fpsSetDB", fpsSetDBMap.get(roleId));
                map.put("newDrPermSetDB", newDrPermSetDBMap.get(roleId));
                map.put("newDrPrPermSetDB", newDrPrPermSetDBMap.get(roleId));
                map.put("comRoleAdminGrpSetDB", comRoleAdminGrpSetDBMap.get(roleId));

                // Long user ids become strings, e.g. {1001L, 1002L} gives {"1001", "1002"}. A
                // missing or empty set becomes a new empty HashSet, so this key never holds null.
                Set<Long> value = roleUserIdSetMap.get(roleId);
                Set<String> roleUserIdSet = (null != value && !value.isEmpty())
                        ? value.stream().map(String::valueOf).collect(Collectors.toSet())
                        : new HashSet<String>(1);
                map.put("roleUserIdSet", roleUserIdSet);
                resultMap.put(roleId, map);
            }
        } catch (Exception e) {
            // Any exception is logged with the role ids and swallowed. Entries added to resultMap
            // before the failure stay in it.
            log.warn("PermRoleLogHelper.commRoleEventImage error, roleIdSet:{}", roleIdSet, e);
        }
        return resultMap;
    }

    /**
     * 描述: 获取角色基础信息<br>
     *
     * @param roleId 角色id
     * @param langStr 多语言
     * @return kd.bos.permission.log.model.LogRole
    */
    public static LogRole getRoleBaseInfo(String roleId, final String langStr) {

        // Joins the role table with its localized name table on fid, filtered by role id and
        // locale. A role with no name row for langStr yields no row at all.
        StringBuilder sql = new StringBuilder(
            "select a.fid, a.ftype, a.fnumber, a.flongnumber, a.fparentroleid, a.fbizdomainid, a.frolegroupid, ");
        sql.append(" a.fcreatetime, a.fcreatorid, a.fmodifytime, a.fmodifierid, a.fstatus, a.fenable, ");
        sql.append(" a.fgroupid, a.fdisablerid, a.fdisabledate, a.fmasterid, a.fissystem, a.fremark, a.fdimtypeid, b.fname ");
        sql.append(" from t_perm_role a ");
        sql.append(" inner join t_perm_role_l b on a.fid = b.fid ");
        sql.append(" where a.fid = ? and b.flocaleid = ? ");
        Object[] queryParams = new Object[] {roleId, langStr};

        // Runs on the basedata route with roleId and langStr bound as the two parameters.
        return DB.query(DBRoute.basedata, sql.toString(), queryParams, new ResultSetHandler<LogRole>() {

            @Override
            public LogRole handle(ResultSet rs) throws SQLException {
                // The LogRole is created before the loop, so a role with no matching row yields an
                // empty LogRole, not null. If several rows matched, each row overwrites the
                // previous values.
                LogRole role = new LogRole();
                while (rs.next()) {

                    role.setFid(rs.getString("fid"));
                    role.setFtype(rs.getString("ftype"));
                    role.setFnumber(rs.getString("fnumber"));
                    role.setFlongnumber(rs.getString("flongnumber"));
                    role.setFparentroleid(rs.getString("fparentroleid"));
                    role.setFbizdomainid(rs.getString("fbizdomainid"));
                    role.setFrolegroupid(rs.getString("frolegroupid"));
                    role.setFcreatetime(rs.getString("fcreatetime"));
                    // Under JDBC, getLong returns 0 for SQL NULL, so creator, modifier and
                    // disabler ids read as 0 when the column is empty.
                    role.setFcreatorid(rs.getLong("fcreatorid"));
                    role.setFmodifytime(rs.getString("fmodifytime"));
                    role.setFmodifierid(rs.getLong("fmodifierid"));
                    role.setFstatus(rs.getString("fstatus"));
                    role.setFenable(rs.getString("fenable"));
                    role.setFgroupid(rs.getString("fgroupid"));
                    role.setFdisablerid(rs.getLong("fdisablerid"));
                    role.setFdisabledate(rs.getString("fdisabledate"));
                    role.setFmasterid(rs.getString("fmasterid"));
                    role.setFissystem(rs.getString("fissystem"));
                    role.setFremark(rs.getString("fremark"));
                    role.setFname(rs.getString("fname"));
                    role.setFdimtypeid(rs.getString("fdimtypeid"));
                }

                return role;
            }
        });

    }

    /**
     * 描述: 获取角色功能权限页签<br>
     *
     * @param roleId 角色id
     * @param langStr 多语言
     * @return java.util.List<kd.bos.permission.log.model.LogFuncPerm>
    */
    public static List<LogFuncPerm> getFuncPermList(String roleId, String langStr) {

        // A null or empty role id returns an empty list without querying.
        if (StringUtils.isEmpty(roleId)) {
            return new ArrayList<>(1);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("select fbizappid, fentitytypeid, fpermitemid ");
        sb.append(" from t_perm_rolepermdetial ");
        sb.append(" where froleid = ? ");
        // The handler fills this list as a side effect and returns null. The result is read from
        // the list after DB.query returns. This query uses the base route, unlike the basedata
        // route used for role base info.
        List<LogFuncPerm> list = new ArrayList<>(128);
        Object[] params = new Object[] {roleId};
        DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<Void>() {
            @Override
            public Void handle(ResultSet rs) throws Exception {
                LogFuncPerm logFuncPerm = null;
                while (rs.next()) {
                    logFuncPerm = new LogFuncPerm();
                    logFuncPerm.setAppId(rs.getString("fbizappid"));
                    logFuncPerm.setEntityId(rs.getString("fentitytypeid"));
                    logFuncPerm.setPermItemId(rs.getString("fpermitemid"));

                    list.add(logFuncPerm);
                }
                return null;
            }
        });

        // A role with no function permission rows returns here and skips all the name lookups
        // below.
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>(1);
        }

        // Extension apps are mapped to their original app before the name lookup; an app with no
        // entry in this relation is looked up by its own id.
        Map<String, String> extAppAndOrgnlAppRel = AppHelper.getExtAppAndOrgnlAppRel();
        Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();

        // Distinct entity ids and app ids are collected into sets, so each id is resolved once
        // however many rows share it.
        Set<String> entityIdSet = list.stream().map(Entity::getEntityId).collect(Collectors.toSet());
        Map<String, String> entityNameMap = FormHelper.getEntityNameMap(new ArrayList<>(entityIdSet), langStr);

        Set<String> appIdSet = list.stream().map(App::getAppId).collect(Collectors.toSet());
        // Cloud info is keyed by the app id as stored on the row, while the app name below uses
        // the mapped original app id.
        Map<String, DynamicObject> cloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdSet));

        Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();

        // Each row is enriched in place. An id with no entry leaves its name null, and a row whose
        // app has no cloud object keeps its cloud fields unset.
        list.forEach(one -> {
            String appId = one.getAppId();
            DynamicObject cloud = cloudMap.get(appId);
            if (null != cloud) {
                one.setCloudId(cloud.getString("bizcloud.id"));
                one.setCloudName(cloud.getString("bizcloud.name"));
            }
            // For example, if the relation maps "extA" to "baseA", the row keeps appId "extA" but
            // gets the name of "baseA".
            String newAppId = extAppAndOrgnlAppRel.getOrDefault(appId, appId);
            one.setAppName(appIdNameMap.get(newAppId));

            String entityId = one.getEntityId();
            one.setEntityName(entityNameMap.get(entityId));

            String permItemId = one.getPermItemId();
            one.setPermItemName(allPermitemMap.get(permItemId));

        });

        return list;
    }

    /**
     * 描述: 获取角色字段权限页签<br>
     * @param roleId 角色id
     * @param langStr 多语言
     * @return java.util.List<kd.bos.permission.log.model.LogFieldPerm>
    */
    public static List<LogFieldPerm> getFieldPermList(String roleId, final String langStr) {
        if (StringUtils.isEmpty(roleId)) {
            return new ArrayList<>(1);
        }

        // Selects the entity type and app of each field rule row. The load below is filtered on
        // the role.
        StringBuilder sbSelFields = new StringBuilder("fieldperm.fieldrule.entitytype");
        sbSelFields.append(',');
        sbSelFields.append("fieldperm.fieldrule.bizapp");

        DynamicObject[] arrDObj = BusinessDataServiceHelper.load("perm_rolefieldperm", sbSelFields.toString(),
            new QFilter[] {new QFilter("role", "=", roleId)});

        if (null == arrDObj || arrDObj.length == 0) {
            return new ArrayList<>(1);
        }

        // Only the first loaded perm_rolefieldperm record is read; rows of any further records are
        // not used.
        DynamicObject dObj = arrDObj[0];
        DynamicObjectCollection doc = dObj.getDynamicObjectCollection("fieldperm.fieldrule");

        if (null == doc) {
            return new ArrayList<>(1);
        }

        // Collects the distinct app ids so cloud info is fetched in one call for all rows.
        Set<String> appIdsSet = doc.stream().map(fieldRow -> fieldRow.getString("bizapp.id")).collect(Collectors.toSet());
        Map<String, DynamicObject> appCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdsSet));
        Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();

        int size = doc.size();
        List<LogFieldPerm> list = new ArrayList<>(size);
        LogFieldPerm filedPerm = null;
        // One map is passed to every field-name lookup of this call, not created per row, so what
        // the helper keeps in it carries over between rows.
        Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(size);
        for (DynamicObject fieldRow : doc) {
            String appId = fieldRow.getString("bizapp.id");
            String appName = appIdNameMap.get(appId);
            String entityId = fieldRow.getString("entitytype.id");
            String entityName = fieldRow.getString("entitytype.name");
            String filedName = fieldRow.getString("fieldname");
            String filedComment = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityId, filedName);
            String controlMode = fieldRow.getString("rowcondition");

            // Cloud id and name default to empty strings when the app has no cloud object, unlike
            // the function permission view where they stay unset.
            String cloudId = "", cloudName = "";
            DynamicObject cloudObj = appCloudMap.get(appId);
            if (null != cloudObj) {
                cloudId = cloudObj.getString("bizcloud.id");
                cloudName = cloudObj.getString("bizcloud.name");
            }

            filedPerm = new LogFieldPerm();
            filedPerm.setCloudId(cloudId);
            filedPerm.setCloudName(cloudName);
            filedPerm.setAppId(appId);
            filedPerm.setAppName(appName);
            filedPerm.setEntityId(entityId);
            filedPerm.setEntityName(entityName);
            filedPerm.setFieldName(filedName);
            filedPerm.setFieldComment(filedComment);
            filedPerm.setControlMode(controlMode);
            // The description is derived from the rowcondition code through ConstantsHelper.
            filedPerm.setControlModeDesc(ConstantsHelper.getControlModelDesc(controlMode));

            list.add(filedPerm);
        }
        return list;
    }

    /**
     * 描述: 获取角色老数据权限页签<br>
     * @param roleId 角色id
     * @param langStr 多语言
     * @return java.util.List<kd.bos.permission.log.model.LogOldDataRule>
    */
    public static List<LogOldDataRule> getOldDataRuleList(String roleId, final String langStr) {
        if (StringUtils.isEmpty(roleId)) {
            return new ArrayList<>(1);
        }

        // Loads every perm_roledataperm record of the role, fetching only its datapermid
        // reference.
        StringBuilder sbSelFields = new StringBuilder("datapermid");
        DynamicObject[] arrRoleDataPerm = BusinessDataServiceHelper.load("perm_roledataperm", sbSelFields.toString(),
            new QFilter[] {new QFilter("role.id", "=", roleId)});

        // Checks only the first element for null; later elements are used without a check.
        if (arrRoleDataPerm == null || arrRoleDataPerm.length == 0 || arrRoleDataPerm[0] == null) {
            return new ArrayList<>(1);
        }
        int arrRoleDataPermSize = arrRoleDataPerm.length;

        List<String> dataPermIds = new ArrayList<>(arrRoleDataPermSize);
        // Gathers the data permission id of each record for the "in" filter below.
        for (DynamicObject userDataPerm : arrRoleDataPerm) {
            String dataPermId = userDataPerm.getString("datapermid.id");
            dataPermIds.add(dataPermId);
        }

        StringBuilder sbSelDataPermFields = new StringBuilder("entitytypelist.entitytype");
        sbSelDataPermFields.append(", ");
        sbSelDataPermFields.append("entitytypelist.bizapp");
        sbSelDataPermFields.append(", ");
        sbSelDataPermFields.append("entitytypelist.rule");

        DynamicObject[] arrDataPerm = BusinessDataServiceHelper.load("perm_dataperm", sbSelDataPermFields.toString(),
            new QFilter[] {new QFilter("id", "in", dataPermIds)});
        if (arrDataPerm == null || arrDataPerm.length == 0 || arrDataPerm[0] == null) {
            return new ArrayList<>(1);
        }

        // Only the entitytypelist of the first loaded perm_dataperm record is read, even though
        // the filter may match several records.
        DynamicObject dataPerm = arrDataPerm[0];
        DynamicObjectCollection dataPermEntry = dataPerm.getDynamicObjectCollection("entitytypelist");
        if (dataPermEntry == null || dataPermEntry.size() == 0) {
            return new ArrayList<>(1);
        }

        Set<String> appIdsSet =
            dataPermEntry.stream().map(dyo -> dyo.getString("bizapp.id")).collect(Collectors.toSet());
        Map<String, DynamicObject> appCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdsSet));
        Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();

        List<LogOldDataRule> list = new ArrayList<>(dataPermEntry.size());
        LogOldDataRule obj = null;
        for (DynamicObject dyo : dataPermEntry) {
            // Cloud fields default to empty strings, as in the field permission view.
            String cloudId = "", cloudName = "";
            String appId = dyo.getString("bizapp.id");
            String appName = appIdNameMap.get(appId);
            String entityId = dyo.getString("entitytype.id");
            String entityName = dyo.getString("entitytype.name");
            String rule = dyo.getString("rule");
            DynamicObject cloudObj = appCloudMap.get(appId);
            if (null != cloudObj) {
                cloudId = cloudObj.getString("bizcloud.id");
                cloudName = cloudObj.getString("bizcloud.name");
            }

            obj = new LogOldDataRule();
            obj.setRule(rule);
            obj.setCloudId(cloudId);
            obj.setCloudName(cloudName);
            obj.setAppId(appId);
            obj.setAppName(appName);
            obj.setEntityId(entityId);
            obj.setEntityName(entityName);
            list.add(obj);
        }
        return list;
    }

    /**
     * 描述: 获取角色新数据权限页签<br>
     * @param roleId 角色id
     * @param langStr 多语言
     * @return kd.bos.permission.log.model.LogNewDataRuleWrapper
    */
    public static LogNewDataRuleWrapper getNewDataRule(String roleId, final String langStr) {
        // The wrapper is created up front and returned on every early exit, so callers always get
        // a non-null wrapper.
        LogNewDataRuleWrapper wrapper = new LogNewDataRuleWrapper();
        if (StringUtils.isEmpty(roleId)) {
            return wrapper;
        }

        StringBuilder sql = new StringBuilder("select fdatarulesid from t_perm_roledatarules where froleid = ? ");

        Object[] params = new Object[] {roleId};

        // Returns the first row's fdatarulesid, or 0 when the role has no row. SQL NULL also reads
        // as 0, and either case counts as having no data rules.
        Long fdatarulesid = DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<Long>() {
            @Override
            public Long handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getLong("fdatarulesid");
                }
                return 0L;
            }
        });
        // Comparing with 0L unboxes the Long, which the handler always sets to a value.
        if (0L == fdatarulesid) {
            return wrapper;
        }

        // Loads the single perm_datarules record with the listed fields. Its entryentity rows hold
        // one app, entity and data rule each.
        DynamicObject dataRulesObj =
            BusinessDataServiceHelper.loadSingle(fdatarulesid, "perm_datarules", "id,bizapp,entity,datarule,modifier,modifytime,creator,createtime,number,name");
        DynamicObjectCollection entryc = dataRulesObj.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryc)) {
            return wrapper;
        }

        // Entry rows expose app and entity ids as bizapp_id and entity_id, while the entity name
        // is read as entity.name.
        Set<String> appIdsSet =
            entryc.stream().map(rowObj -> rowObj.getString("bizapp_id")).collect(Collectors.toSet());
        Map<String, DynamicObject> appCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdsSet));
        Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();
        // The full entity name map for langStr is used only for property entity names; each row's
        // own entity name comes from entity.name.
        Map<String, String> entityNameMap = FormHelper.getAllEntityNameMap(langStr);
        Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();

        for (DynamicObject rowObj : entryc) {
            String appId = rowObj.getString("bizapp_id");
            String appName = appIdNameMap.get(appId);
            String entityId = rowObj.getString("entity_id");
            String entityName = rowObj.getString("entity.name");

            String cloudId = "", cloudName = "";
            DynamicObject cloudObj = appCloudMap.get(appId);
            if (null != cloudObj) {
                cloudId = cloudObj.getString("bizcloud.id");
                cloudName = cloudObj.getString("bizcloud.name");
            }

            // Each row's data rule is queried on its own through DataRuleCache with an id filter.
            // processInfo is passed for the cache to write into and is not read afterward.
            Long dataRuleId = rowObj.getLong("datarule_id");
            StringBuilder processInfo = new StringBuilder();
            DataRuleInfo[] queryDataRule =
                DataRuleCache.queryDataRule(new QFilter[] {new QFilter("id", "=", dataRuleId)}, processInfo);
            if (ArrayUtils.isNotEmpty(queryDataRule)) {
                // Once the wrapper holds a list, it is reused, so rules from every entry row
                // accumulate into one list. For example, rows with 2 and 3 permission-item rules
                // give 5 entries.
                List<LogNewDataRule> rList = CollectionUtils.isEmpty(wrapper.getRuleList()) ? new ArrayList<>(1) : wrapper.getRuleList();

                // Only the first DataRuleInfo returned by the query is used.
                DataRuleInfo dataRuleInfo = queryDataRule[0];
                List<PermItemsDataRule> permItemsDataRule = dataRuleInfo.getPermItemsDataRule();
                if (!CollectionUtils.isEmpty(permItemsDataRule)) {

                    List<LogNewDataRule> ruleList = new ArrayList<>(permItemsDataRule.size());
                    LogNewDataRule newDataRule = null;
                    // Builds one LogNewDataRule per permission item. Its id and name come from the
                    // nested rule of that item, not from the outer row's rule.
                    for (PermItemsDataRule dataRule : permItemsDataRule) {
                        DataRuleInfo rule = dataRule.getDataRule();
                        String permItemId = dataRule.getPermItemId();
                        Long id = rule.getId();
                        String name = rule.getName().getLocaleValue();

                        newDataRule = new LogNewDataRule();
                        newDataRule.setDataRuleId(id);
                        newDataRule.setDataRuleName(name);
                        newDataRule.setCloudId(cloudId);
                        newDataRule.setCloudName(cloudName);
                        newDataRule.setAppId(appId);
                        newDataRule.setAppName(appName);
                        newDataRule.setEntityId(entityId);
                        newDataRule.setEntityName(entityName);
                        newDataRule.setPermItemId(permItemId);
                        newDataRule.setPermItemName(allPermitemMap.get(permItemId));
                        ruleList.add(newDataRule);
                    }
                    rList.addAll(ruleList);
                    wrapper.setRuleList(rList);

                }

                // Property rules are handled independently of the permission-item rules of the
                // same DataRuleInfo, so one row can add to both lists.
                List<BdPropsDataRule> bdPropsDataRule = dataRuleInfo.getBdPropsDataRule();
                if (!CollectionUtils.isEmpty(bdPropsDataRule)) {
                    List<LogNewDataRuleProp> pList = CollectionUtils.isEmpty(wrapper.getPropList()) ? new ArrayList<>(1) : wrapper.getPropList();
                    List<LogNewDataRuleProp> propList = new ArrayList<>(bdPropsDataRule.size());
                    // Here the lookup map is fresh for each entry row, whereas the field
                    // permission view shares one map across the whole call.
                    Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(8);
                    LogNewDataRuleProp newDataRuleProp = null;
                    for (BdPropsDataRule prop : bdPropsDataRule) {
                        String propKey = prop.getPropKey();
                        // The property name is resolved from the row's entity id and the property
                        // key.
                        String propName = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityId, propKey);
                        String propEntNum = prop.getPropEntNum();
                        DataRuleInfo rule = prop.getDataRule();
                        Long id = rule.getId();
                        String name = rule.getName().getLocaleValue();
                        String propEntName = entityNameMap.get(propEntNum);

                        newDataRuleProp = new LogNewDataRuleProp();
                        newDataRuleProp.setCloudId(cloudId);
                        newDataRuleProp.setCloudName(cloudName);
                        newDataRuleProp.setAppId(appId);
                        newDataRuleProp.setAppName(appName);
                        newDataRuleProp.setEntityId(entityId);
                        newDataRuleProp.setEntityName(entityName);
                        newDataRuleProp.setPropKey(propKey);
                        newDataRuleProp.setPropName(propName);
                        // A null or empty propEntNum is stored as "", while propEntName is looked
                        // up with the raw value and stays null when absent.
                        newDataRuleProp.setPropEntNum(StringUtils.isEmpty(propEntNum) ? "" : propEntNum);
                        newDataRuleProp.setPropEntName(propEntName);
                        newDataRuleProp.setDataRuleId(id);
                        newDataRuleProp.setDataRuleName(name);
                        propList.add(newDataRuleProp);
                    }
                    pList.addAll(propList);
                    wrapper.setPropList(pList);

                }
            }
        }
        // Lists that no entry row filled are left as the wrapper created them.
        return wrapper;
    }
}
