/*
 * Builds JSON snapshots of an operation rule's special data permission settings and writes
 * permission change logs from them. oprEventImage loads the rule's base row through
 * getOprBaseInfo, then fills the one list (directors, excepted users, excepted user groups or
 * excepted roles) that matches the log busi type. For an after-image it also gathers affected
 * users from both the new lists and a prior snapshot, and serializes the result with Jackson. add
 * turns a map of such snapshots into log records for BDLogHelper. Every query runs on the basedata
 * route and prefers the locale-specific name, falling back to the base table's name.
 */
package kd.bos.permission.log.helper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bd.log.api.model.BDLogInfo;
import kd.bos.bd.log.enums.EnumBDLogType;
import kd.bos.bd.log.helper.BDLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.OperationHelper;
import kd.bos.permission.cache.helper.OrgHelper;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.permission.cache.helper.UserGroupHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Org;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.log.model.LogOprDirector;
import kd.bos.permission.log.model.LogOprEvent;
import kd.bos.permission.log.model.LogOprExRole;
import kd.bos.permission.log.model.LogOprExUsr;
import kd.bos.permission.log.model.LogOprExUsrGrp;
import kd.bos.permission.log.model.LogOprInfo;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.permission.log.util.PermLogUtil;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 特殊数据权限操作查询原型帮助类
 *
 */
@SdkInternal
public class OprLogHelper {

    /**
     * Shared by every method; image building, pre-image parsing and change-data serialization log
     * their failures here at warn level instead of rethrowing.
     */
    private static Log log = LogFactory.getLog(OprLogHelper.class);

    /**
     * 获取特殊权限操作变更前后的最新镜像
     *
     * @param isAfterImage          是否为变更后的镜像，false：修改前的镜像，true：修改后
     * @param permLogBusiType       数据权限日志类型
     * @param preImg                修改前的镜像，主要用于opr变更后求受影响用户
     */
    public static String oprEventImage(String opRuleId, String langStr, boolean isAfterImage, PermLogBusiType permLogBusiType, String paramAppId, String paramEntityNum, String preImg) {
        // Starts empty so that each early return below still yields valid JSON, and its list
        // getters supply the defaults for every list the busi type does not reload.
        LogOprEvent event = new LogOprEvent();
        try {
            // An empty rule id gives the JSON of an empty event rather than null, so callers
            // always get a parseable snapshot on this path.
            if (StringUtils.isEmpty(opRuleId)) {
                log.debug("OprLogHelper.oprEventImage opRuleId is empty, opRuleId:{}, langStr:{}",opRuleId, langStr);
                return new ObjectMapper().writeValueAsString(event);
            }

            LogOprInfo baseInfo = getOprBaseInfo(opRuleId, langStr, paramAppId, paramEntityNum);
            if (null == baseInfo) {
                log.debug("OprLogHelper.oprEventImage baseInfo is empty, opRuleId:{}, langStr:{}",opRuleId, langStr);
                return new ObjectMapper().writeValueAsString(event);
            }

            List<LogOprDirector> directorList = event.getDirectorList();
            List<LogOprExUsr> exusrList = event.getExusrList();
            List<LogOprExUsrGrp> exusrgrpList = event.getExusrgrpList();
            List<LogOprExRole> exroleList = event.getExroleList();
            List<User> userList = event.getAffectUserList();

            // The rule object id ties the rule to one app and entity; the four list tables are all
            // keyed by it, so no list is loaded without it.
            String operationRuleObjId = baseInfo.getOperationRuleObjId();
            String busiType = permLogBusiType.getBusiType();

            // The four busi type strings are distinct, so at most one list is reloaded from the
            // database and the other three keep the empty event's values.
            if (StringUtils.isNotEmpty(operationRuleObjId)) {
                if ("opr_director".equals(busiType)) {
                    directorList = getDirectorList(operationRuleObjId, langStr);
                }

                if ("opr_exusr".equals(busiType)) {
                    exusrList = getExusrList(operationRuleObjId, langStr);
                }

                if ("opr_exusrgrp".equals(busiType)) {
                    exusrgrpList = getExusrgrpList(operationRuleObjId, langStr);
                }

                if ("opr_exrole".equals(busiType)) {
                    exroleList = getExroleList(operationRuleObjId, langStr);
                }
            }

            // Affected users are only counted for the after-image, and only for busi types that
            // need them. The union with the pre-image covers users both added and removed. For
            // example, directors {1,2} before and {2,3} after give {1,2,3}.
            boolean needCountAffectUser = PermLogBusiType.checkNeedCountAffectUser(busiType);
            if (isAfterImage && needCountAffectUser) {
                // 计算求另一部分影响用户
                Set<Long> influenUserIdSet = new HashSet<>(8);
                if ("opr_director".equals(busiType)) {
                    Set<Long> directUserIdSet = directorList.stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
                    influenUserIdSet.addAll(directUserIdSet);
                }
                if ("opr_exusr".equals(busiType)) {
                    Set<Long> exusrUserIdSet = exusrList.stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
                    influenUserIdSet.addAll(exusrUserIdSet);
                }
                if ("opr_exusrgrp".equals(busiType)) {
                    // User groups are expanded into their member user ids, so a group change
                    // counts every member as affected.
                    Set<Long> exusrgrpIdSet = exusrgrpList.stream().map(LogOprExUsrGrp::getUsrGrpId).collect(Collectors.toSet());
                    Set<Long> exusrgrpUserIdSet = UserGroupHelper.getUserListBySet(exusrgrpIdSet);
                    influenUserIdSet.addAll(exusrgrpUserIdSet);
                }
                if ("opr_exrole".equals(busiType)) {
                    // Roles are likewise expanded into the users holding them before they join the
                    // affected set.
                    Set<String> exroleIdSet = exroleList.stream().map(LogOprExRole::getRoleId).collect(Collectors.toSet());
                    Set<Long> exroleIdUserIds = PermRoleHelper.getUserIds(exroleIdSet);
                    influenUserIdSet.addAll(exroleIdUserIds);
                }

                // The prior snapshot is parsed for the same busi type, so users dropped by the
                // change are still reported as affected.
                Set<Long> preImgUserList = getPreImgUserList(preImg,permLogBusiType);
                influenUserIdSet.addAll(preImgUserList);
                // Ids are collected in a set first, so a user in both snapshots is loaded and
                // listed once.
                userList.addAll(UserHelper.getUserListBySet(influenUserIdSet,langStr));
            }

            // The event is rebuilt from the loaded lists, and the affected users are set on it
            // separately after construction.
            event = new LogOprEvent(baseInfo, directorList, exusrList, exusrgrpList, exroleList);
            event.setAffectUserList(userList);

            return new ObjectMapper().writeValueAsString(event);
        } catch (Exception e) {
            log.warn("OprLogHelper.oprEventImage error, opRuleId:{}, langStr:{}", opRuleId, langStr, e);
            return e.getMessage();
        }
    }

    /**
     * Reads a snapshot produced by oprEventImage back into a LogOprEvent and returns the user ids
     * of the list matching the busi type, expanding groups and roles through their helpers. An
     * empty snapshot, an unmatched busi type or any parsing or lookup error gives an empty set, so
     * the caller's union never fails.
     */
    private static Set<Long> getPreImgUserList(String preImg, PermLogBusiType permLogBusiType) {
        try {
            if (StringUtils.isEmpty(preImg)) {
                return new HashSet<>(1);
            }

            LogOprEvent logOprEvent = new ObjectMapper().readValue(preImg, LogOprEvent.class);
            if (null == logOprEvent) {
                return new HashSet<>(1);
            }

            List<LogOprDirector> preDirectorList = logOprEvent.getDirectorList();
            List<LogOprExUsr> preExusrList = logOprEvent.getExusrList();
            List<LogOprExUsrGrp> preExusrgrpList = logOprEvent.getExusrgrpList();
            List<LogOprExRole> preExroleList = logOprEvent.getExroleList();

            String busiType = permLogBusiType.getBusiType();
            if ("opr_director".equals(busiType)) {
                return preDirectorList.stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
            }
            if ("opr_exusr".equals(busiType)) {
                return preExusrList.stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
            }
            if ("opr_exusrgrp".equals(busiType)) {
                Set<Long> exusrgrpIdSet = preExusrgrpList.stream().map(LogOprExUsrGrp::getUsrGrpId).collect(Collectors.toSet());
                return UserGroupHelper.getUserListBySet(exusrgrpIdSet);
            }
            if ("opr_exrole".equals(busiType)) {
                Set<String> exroleIdSet = preExroleList.stream().map(LogOprExRole::getRoleId).collect(Collectors.toSet());
                return PermRoleHelper.getUserIds(exroleIdSet);
            }

            return new HashSet<>(1);
        } catch (Exception e) {
            log.warn("OprLogHelper.getPreImgUserList error ",e);
            return new HashSet<>(1);
        }
    }

    /**
     * Loads the excepted roles of a rule object. Both joins are left joins, so a role id whose
     * role row is gone still appears, with null number, name and remark. The locale parameter
     * comes first in the params because its placeholder sits in the join, before the where clause.
     */
    private static List<LogOprExRole> getExroleList(String operationRuleObjId, String langStr) {
        StringBuilder sql = new StringBuilder("select a.froleid, b.fnumber, b.fname bName, b.fremark, c.fname cName");
        sql.append(" from t_perm_oprexrole a");
        sql.append(" left join t_perm_role b on a.froleid = b.fid");
        sql.append(" left join t_perm_role_l c on c.fid = b.fid and c.flocaleid = ?");
        sql.append(" where a.foperationruleobjid = ? ");
        Object[] params = new Object[]{langStr, operationRuleObjId};

        return DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<List<LogOprExRole>>() {
            @Override
            public List<LogOprExRole> handle(ResultSet rs) throws SQLException {
                List<LogOprExRole> list = new ArrayList<>(8);
                LogOprExRole one = null;
                String cName = null;
                String bName = null;
                while (rs.next()) {
                    one = new LogOprExRole();
                    one.setRoleId(rs.getString("froleid"));
                    one.setRoleNumber(rs.getString("fnumber"));
                    bName = rs.getString("bName");
                    cName = rs.getString("cName");
                    // The localized name wins when present; otherwise the base role name is used,
                    // which may itself be null.
                    one.setRoleName(StringUtils.isEmpty(cName) ? bName : cName);
                    one.setRoleRemark(rs.getString("fremark"));
                    list.add(one);
                }

                return list;
            }
        });
    }

    /**
     * Loads the excepted user groups of a rule object, using the same join pattern, parameter
     * order and name fallback as the role query.
     */
    private static List<LogOprExUsrGrp> getExusrgrpList(String operationRuleObjId, String langStr) {
        StringBuilder sql = new StringBuilder("select a.fusergroupid, b.fnumber, b.fname bName, b.fdescription, c.fname cName");
        sql.append(" from t_perm_oprexusrgrp a");
        sql.append(" left join t_sec_usergroup b on a.fusergroupid = b.fid");
        sql.append(" left join t_sec_usergroup_l c on c.fid = b.fid and c.flocaleid = ?");
        sql.append(" where a.foperationruleobjid = ? ");
        Object[] params = new Object[]{langStr, operationRuleObjId};

        return DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<List<LogOprExUsrGrp>>() {
            @Override
            public List<LogOprExUsrGrp> handle(ResultSet rs) throws SQLException {
                List<LogOprExUsrGrp> list = new ArrayList<>(8);
                LogOprExUsrGrp one = null;
                String cName = null;
                String bName = null;
                while (rs.next()) {
                    one = new LogOprExUsrGrp();
                    // getLong returns 0 for a SQL NULL, so a missing group id becomes group 0
                    // here.
                    one.setUsrGrpId(rs.getLong("fusergroupid"));
                    one.setUsrGrpNumber(rs.getString("fnumber"));
                    bName = rs.getString("bName");
                    cName = rs.getString("cName");
                    one.setUsrGrpName(StringUtils.isEmpty(cName) ? bName : cName);
                    one.setUsrGrpDesc(rs.getString("fdescription"));
                    list.add(one);
                }

                return list;
            }
        });
    }

    /**
     * Works in two phases: the excepted user ids are read first, then all users are enriched in
     * one pass from batch maps. This avoids a per-user query.
     */
    private static List<LogOprExUsr> getExusrList(String operationRuleObjId, String langStr) {
        List<LogOprExUsr> list = new ArrayList<>(8);
        StringBuilder sql = new StringBuilder("select fuserid");
        sql.append(" from t_perm_exceptuser");
        sql.append(" where foperationruleobjid = ? ");
        Object[] params = new Object[]{operationRuleObjId};

         // The handler fills the outer list directly and returns nothing; the result of DB.query
         // is ignored.
         DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<Void>() {
            @Override
            public Void handle(ResultSet rs) throws SQLException {
                LogOprExUsr one = null;
                while (rs.next()) {
                    one = new LogOprExUsr();
                    one.setUserId(rs.getLong("fuserid"));
                    list.add(one);
                }

                return null;
            }
        });

        // With no rows the cache lookups below are skipped, and a new empty list is returned.
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>(1);
        }

        Set<Long> userIdSet = list.stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
        // Org names are keyed by the org id as a string, hence the String.valueOf on the
        // department id below.
        Map<String, String> allOrgNameMap = OrgHelper.getAllOrgNameMap();
        Map<Long, kd.bos.permission.cache.model.User> userInfoMap = UserHelper.getUserInfoMapByIds(userIdSet, langStr);
        Map<Long, kd.bos.permission.cache.model.User> userPositionInfoMap = UserHelper.getUserPositionInfoMapByIds(userIdSet, langStr);
        list.stream().forEach(x -> {
            Long uId = x.getUserId();
            kd.bos.permission.cache.model.User user = userInfoMap.get(uId);
            // A user id missing from the info map keeps only its id; all other fields stay unset.
            if (null != user) {
                x.setTrueName(user.getFtruename());
                x.setUserNumber(user.getFnumber());
                x.setUserName(user.getFusername());
                x.setPhone(user.getFphone());
                x.setEmail(user.getFemail());
                kd.bos.permission.cache.model.User userPostion = userPositionInfoMap.get(uId);
                if (null != userPostion) {
                    x.setPosition(userPostion.getPosition());

                    Long dpId = userPostion.getDpId();
                    x.setOrgId(dpId);
                    x.setOrgName(allOrgNameMap.get(String.valueOf(dpId)));
                }else {
                    x.setOrgId(0L);
                    x.setOrgName(" ");
                }
            }
        });

        return list;
    }

    /**
     * Loads the director rows of a rule object, each pairing a director user with an org, then
     * fills in org names and user details from batch lookups. Unlike the excepted-user path, the
     * org comes from the row itself, so nothing is substituted when a position is missing.
     */
    private static List<LogOprDirector> getDirectorList(String operationRuleObjId, String langStr) {
        List<LogOprDirector> list = new ArrayList<>(8);
        StringBuilder sql = new StringBuilder("select fdirectorid, forgid");
        sql.append(" from t_perm_director");
        sql.append(" where foperationruleobjid = ? ");
        Object[] params = new Object[]{operationRuleObjId};

        DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<Void>() {
            @Override
            public Void handle(ResultSet rs) throws SQLException {
                LogOprDirector one = null;

                while (rs.next()) {
                    one = new LogOprDirector();
                    long fdirectorid = rs.getLong("fdirectorid");
                    long forgid = rs.getLong("forgid");
                    one.setUserId(fdirectorid);
                    one.setOrgId(forgid);
                    list.add(one);
                }

                return null;
            }
        });

        // No directors means no org or user lookups, and a new empty list is returned.
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>(1);
        }

        // 获取行政组织id-组织实体
        Set<Long> dimIdSet = list.stream().map(LogOprDirector::getOrgId).collect(Collectors.toSet());
        Map<Long, Org> orgMap = OrgHelper.getOrgMap(new ArrayList<>(dimIdSet));

        Set<Long> userIdSet = list.stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
        Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(userIdSet, langStr);
        Map<Long, User> userPositionInfoMap = UserHelper.getUserPositionInfoMapByIds(userIdSet, langStr);
        list.stream().forEach(x -> {
            Long orgId = x.getOrgId();
            Org orgDo = orgMap.get(orgId);
            // An org id absent from the org map leaves the org name unset.
            if (null != orgDo) {
                x.setOrgName(orgDo.getOrgName());
            }

            Long directorId = x.getUserId();
            User user = userInfoMap.get(directorId);
            if (null != user) {
                x.setTrueName(user.getFtruename());
                x.setUserNumber(user.getFnumber());
                x.setUserName(user.getFusername());
                x.setPhone(user.getFphone());
                x.setEmail(user.getFemail());
                User userPostion = userPositionInfoMap.get(directorId);
                if (null != userPostion) {
                    x.setPosition(userPostion.getPosition());
                }
            }
        });

        return list;
    }

    /**
     * Reads one operation rule with its localized name and the rule object for the rule's own app
     * and entity. If no row matches, the handler still returns an empty LogOprInfo. When several
     * rule object rows join, each row overwrites the same fields, so the last row read wins. A
     * non-empty paramAppId or paramEntityNum replaces the stored app or entity for the name
     * lookups.
     */
    public static LogOprInfo getOprBaseInfo(String opRuleId, String langStr,String paramAppId, String paramEntityNum) {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.fid, b.fobjenabled, b.fid operationRuleObjId, a.foperationtype, a.fentitytypeid, a.fispublic, a.fbizappid, a.fispreset, a.frule, a.foperationkey, a.fname aName, c.fname cName, a.fdescription");
        sql.append(" from t_perm_operationrule a");
        sql.append(" left join t_perm_operationrule_l c on c.fid = a.fid and c.flocaleid = ?");
        sql.append(" left join t_perm_operationruleobj b on b.fbizappid = a.fbizappid and b.fentitytypeid = a.fentitytypeid and b.foperationruleid = a.fid");
        sql.append(" where a.fid = ?");
        Object[] queryParams = new Object[]{langStr, opRuleId};
        // The locale is bound first and the rule id second, following the order of the
        // placeholders in the SQL.
        LogOprInfo info =  DB.query(DBRoute.basedata, sql.toString(), queryParams, new ResultSetHandler<LogOprInfo>() {
            public LogOprInfo handle(ResultSet rs) throws SQLException {
                LogOprInfo one = new LogOprInfo();
                String cName = null;
                String aName = null;
                while (rs.next()) {
                    String appId = StringUtils.isEmpty(paramAppId) ? rs.getString("fbizappid") : paramAppId;
                    // The app, cloud and entity name maps are fetched inside the row loop, so they
                    // are reloaded for each joined row.
                    Map<String, DynamicObject> appCloudMap = AppHelper.getCloudMap(Collections.singletonList(appId));
                    Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();
                    Map<String, String> entityNameMap = FormHelper.getAllEntityNameMap(langStr);

                    DynamicObject cloudObj = appCloudMap.get(appId);
                    String cloudId = null;
                    String cloudName = null;
                    // Cloud id and name are set only when the app has a cloud entry; otherwise
                    // they stay as the empty info had them.
                    if (null != cloudObj) {
                        cloudId = cloudObj.getString("bizcloud.id");
                        cloudName = cloudObj.getString("bizcloud.name");
                        one.setCloudId(cloudId);
                        one.setCloudName(cloudName);
                    }
                    one.setAppId(appId);
                    one.setAppName(appIdNameMap.get(appId));
                    String entityId = StringUtils.isEmpty(paramEntityNum) ? rs.getString("fentitytypeid") : paramEntityNum;
                    one.setEntityId(entityId);
                    one.setEntityName(entityNameMap.get(entityId));
                    cName = rs.getString("cName");
                    aName = rs.getString("aName");
                    one.setOperationRuleId(rs.getString("fid"));
                    one.setName(StringUtils.isEmpty(cName) ? aName : cName);
                    String operationKey = rs.getString("foperationkey");
                    String operationType = rs.getString("foperationtype");
                    // The name starts from the operation type map. When the rule has an operation
                    // key and the key map is not empty, the key map's entry replaces it, even if
                    // that entry is null.
                    Map<String, String> operationInfoMap = OperationHelper.getOperationTypeInfoMap(entityId);
                    String operationName = operationInfoMap.get(operationType);
                    Map<String, String> operationKeyMap = OperationHelper.getOperationInfoMap(entityId);
                    if (StringUtils.isNotEmpty(operationKey) && !CollectionUtils.isEmpty(operationKeyMap)) {
                        operationName = operationKeyMap.get(operationKey);
                    }

                    one.setOperation(operationName);
                    one.setOperationKey(operationKey);
                    one.setOperationType(operationType);
                    one.setPublicYesOrNo(rs.getString("fispublic"));
                    one.setPresetYesOrNo(rs.getString("fispreset"));
                    String frule = rs.getString("frule");
                    // The rule text is passed through PermCommonUtil.replaceBackSlach before it is
                    // stored in the log info.
                    frule = PermCommonUtil.replaceBackSlach(frule);
                    one.setRuleText(frule);

                    one.setObjenabled(rs.getString("fobjenabled"));
                    one.setOperationRuleObjId(rs.getString("operationRuleObjId"));
                }

                return one;
            }
        });

        // 如果需要使用入参目标正赋值
        if (StringUtils.isNotEmpty(paramEntityNum) && StringUtils.isNotEmpty(paramAppId)) {
            // The first query joined the rule object through the rule's own app and entity. When
            // both an app and an entity are passed in, the rule object for that pair is read
            // again, and its enabled flag and id overwrite the earlier ones. If no such row
            // exists, the values from the first query remain.
            StringBuilder sqlObj = new StringBuilder();
            sqlObj.append("select b.fobjenabled, b.fid operationRuleObjId");
            sqlObj.append(" from t_perm_operationruleobj b");
            sqlObj.append(" where b.fbizappid = ? and b.fentitytypeid= ? and b.foperationruleid = ? ");
            Object[] queryObjParams = new Object[]{paramAppId, paramEntityNum, opRuleId};

            DB.query(DBRoute.basedata, sqlObj.toString(), queryObjParams, new ResultSetHandler<Void>() {
                public Void handle(ResultSet rs) throws SQLException {
                    // This writes into the info returned by the first query, so it relies on that
                    // query never yielding null.
                    while (rs.next()) {
                        info.setObjenabled(rs.getString("fobjenabled"));
                        info.setOperationRuleObjId(rs.getString("operationRuleObjId"));
                    }

                    return null;
                }
            });
        }


        return info;
    }


    /**
     * Returns the rule object's ids, enabled flag, app and localized rule name as a map keyed by
     * column name, with the name under oprrulename. An empty id gives an empty map without
     * querying. The inner join means a rule object whose rule row is missing also gives an empty
     * map.
     */
    public static Map<String, Object> getOpr(String operationRuleObjId, String langStr) {
        if (StringUtils.isEmpty(operationRuleObjId)) {
            return new HashMap<>(1);
        }

        StringBuilder sql = new StringBuilder("select a.fid, a.foperationruleid, a.fentitytypeid, a.fobjenabled, a.fbizappid, b.fname bName, c.fname cName");
        sql.append(" from t_perm_operationruleobj a ");
        sql.append(" inner join  t_perm_operationrule b on b.fid = a.foperationruleid");
        sql.append(" left join  t_perm_operationrule_l c on c.fid = b.fid and c.flocaleid = ?");
        sql.append(" where a.fid = ? ");

        Object[] params = new Object[]{langStr, operationRuleObjId};

        return DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<Map<String, Object>>() {
            @Override
            public Map<String, Object> handle(ResultSet rs) throws SQLException {
                Map<String, Object> map = new HashMap<>(8);
                String cName = null;
                String bName = null;
                while (rs.next()) {
                    map.put("fid", rs.getString("fid"));
                    map.put("foperationruleid", rs.getString("foperationruleid"));
                    map.put("fentitytypeid", rs.getString("fentitytypeid"));
                    map.put("fobjenabled", rs.getString("fobjenabled"));
                    map.put("fbizappid", rs.getString("fbizappid"));

                    bName = rs.getString("bName");
                    cName = rs.getString("cName");
                    map.put("oprrulename", StringUtils.isEmpty(cName) ? bName : cName);
                }

                return map;
            }
        });
    }

    /**
     * 记录特殊数据权限变更操作日志
     *
     * @param opPermLogMap 操作日志集合
     * @param opFormNum 操作特殊权限的单据标识
     * @param opAppId 操作应用因应
     */
    @SuppressWarnings("unchecked")
    public static boolean add(PermLogBusiType logType, Map<String, Map<String, Object>> opPermLogMap, String opFormNum, String opAppId) {
        // Returns false and writes nothing when the log type is missing, there are no entries, or
        // permission logging is turned off.
        if (logType == null
                || CollectionUtils.isEmpty(opPermLogMap)
                || !PermCommonUtil.isEnablePermLog()) {
            return false;
        }

        boolean needCountAffectUser = PermLogBusiType.checkNeedCountAffectUser(logType.getBusiType());
        int count = opPermLogMap.size();
        List<Map<String, Object>> list = new ArrayList<>(count);
        // The cloud is taken from the app performing the change, not from each rule's own app, so
        // every record in this batch shares it.
        String opCloudId = AppHelper.getMetaAppInfo(opAppId).getCloudId();

        Map<String, String> appDescMap = new HashMap<>(count);
        int numIndex = 0;
        // One log number is generated per entry up front. numIndex only advances for kept entries,
        // so skipped entries leave the trailing numbers unused.
        String[] numbers = PermLogUtil.getPermLogFnumbers(count);

        for (Map.Entry<String, Map<String, Object>> entry : opPermLogMap.entrySet()) {
            Map<String, Object> logMap = entry.getValue();
            Object logInfoParam = logMap.get("esloginfo");
            // Entries whose esloginfo value is not a LogOprInfo, including absent ones, are
            // skipped without producing a record.
            if (!(logInfoParam instanceof LogOprInfo)) {
                continue;
            }

            LogOprInfo logOprInfo = (LogOprInfo) logInfoParam;
            Map<String, Object> map = new HashMap<>(16);
            map.put("number", numbers[numIndex++]);
            map.put("busi_from", logType.getBusiTypeDesc());
            map.put("busi_type", logType.getBusiType());
            map.put("cloud_id", opCloudId);
            map.put("app_id", opAppId);
            map.put("form_identity", opFormNum);
            map.put("op", logOprInfo.getOperationKey());
            map.put("opbtn", logOprInfo.getOperation());
            map.put("interface_method", "kd.bos.permission.log.handler.OprLogDiffHandler");
            map.put("op_item_id", logOprInfo.getOperationRuleId());
            map.put("op_item_name", logOprInfo.getName());
            // Missing snapshots are replaced by the JSON of an empty event, so each record carries
            // both a pre and an after payload.
            map.put("pre_data", getChangeData(logOprInfo, logMap,  "pre_data"));
            map.put("after_data", getChangeData(logOprInfo, logMap,  "after_data"));

            // The affected-user description depends only on the app and on needCountAffectUser,
            // which is fixed for the whole call, so it is computed once per app id and reused.
            String desc = appDescMap.get(logOprInfo.getAppId());
            if (desc == null) {
                desc = ConstantsHelper.getOprAffectUserDesc(logOprInfo.getAppId(), needCountAffectUser);
                appDescMap.put(logOprInfo.getAppId(), desc);
            }
            map.put("op_desc", desc);
            list.add(map);
        }

        // If every entry was skipped, an empty list is still handed to BDLogHelper and the method
        // still returns true.
        BDLogInfo info = new BDLogInfo(EnumBDLogType.PERM.getType(), list, true);
        BDLogHelper.addBDLog(info);
        return true;
    }

    /**
     * Returns the snapshot stored under key as is, or the serialized empty event when none is
     * stored. Null is returned only if that serialization fails, and the failure is logged with
     * the rule name.
     */
    private static Object getChangeData(LogOprInfo logOprInfo, Map<String, Object> logMap, String key)
    {
        try {
            Object beforeData = logMap.get(key);
            if (beforeData == null) {
                LogOprEvent beforeDataEvent = new LogOprEvent(new LogOprInfo(), Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
                beforeData = new ObjectMapper().writeValueAsString(beforeDataEvent);
            }
            return beforeData;
        } catch (JsonProcessingException e) {
            log.warn("解析特殊数据权限操作前数据失败：" +logOprInfo.getName(), e);
        }
        return null;
    }
}
