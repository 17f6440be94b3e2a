/*
 * Turns an operation-rule permission log's before and after JSON images into diff rows in the log
 * database. genLogDiff parses both images into LogOprEvent objects and hands them to
 * saveDiffDetail, which compares the base info and the director, exusr, exusrgrp and exrole lists,
 * and inserts rows into one table per part that differs. If no part differs, the log record itself
 * is deleted. Otherwise the affected users are stored, the log is flagged as having its diff, and
 * the matching permission-change extension is called. A failure in any step ends with the
 * exception message stored in the log's diff flag instead of success.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.log.model.LogOprDirector;
import kd.bos.permission.log.model.LogOprEvent;
import kd.bos.permission.log.model.LogOprExRole;
import kd.bos.permission.log.model.LogOprExUsr;
import kd.bos.permission.log.model.LogOprExUsrGrp;
import kd.bos.permission.log.model.LogOprInfo;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.util.StringUtils;

/**
 * Holds no instance state, so one instance can serve any number of logs; every row it writes goes
 * through SqlUtil.syncInsert on DBRoute.log.
 */
public class OprLogDiffHandler implements PermLogDiffHandler {

    /**
     * This static field hides the interface's own log field inside this class, so warnings here
     * are logged under OprLogDiffHandler.
     */
    private static Log log = LogFactory.getLog(OprLogDiffHandler.class);

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        try {
            // Each image is parsed with a fresh ObjectMapper; JSON that cannot be parsed throws
            // here, before anything is written, and is handled by the catch below.
            LogOprEvent pre = new ObjectMapper().readValue(preImage, LogOprEvent.class);
            LogOprEvent after = new ObjectMapper().readValue(afterImage, LogOprEvent.class);
            //保存差异详情
            boolean existsDiff = saveDiffDetail(fid, pre, after);
            // When none of the five parts yields diff rows, the event counts as no change: the log
            // record is removed, and no users, flag or extension call follow.
            if (!existsDiff) {
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }
            //保存关联用户
            saveInfluenceUser(fid,after.getAffectUserList());
            //更新标识
            GenDiffService.updateHasGenDiff(fid, "success");

            // The raw image strings, not the parsed objects, are passed on as one JSON object with
            // the keys preImage and afterImage. Only an extension whose identity equals
            // perm_operationrule receives it, and because permChangedExt catches its own errors,
            // the success flag set above stays.
            Map<String, String> map = new HashMap<>(2);
            map.put("preImage", preImage);
            map.put("afterImage", afterImage);
            permChangedExt("perm_operationrule",SerializationUtils.toJsonString(map),fid);
        } catch (Exception e) {
            // No failure is propagated, including the KDBizException rethrown by the save helpers:
            // the exception message is written as the diff flag instead of success. Rows inserted
            // before the failure are not removed here.
            log.warn("OprLogDiffHandler.genLogDiff error", e);
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    /**
     * Writes nothing; this handler records its diff only through genLogDiff.
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {
    }

    /**
     * Runs all five comparisons in a fixed order (base info, director, exusr, exusrgrp, exrole)
     * and ORs their results only at the end, so every part is compared and saved even after an
     * earlier part has found a difference. A helper that throws stops the remaining ones, and its
     * error is wrapped again here as a KDBizException with code 0.
     */
    private boolean saveDiffDetail(Long fid, LogOprEvent pre, LogOprEvent after) {
        try {
            // A base info that is null on only one side is written empty by saveDiffDetail_baseInfo.
            LogOprInfo preBaseInfo = pre.getBaseInfo();
            LogOprInfo afterBaseInfo = after.getBaseInfo();
            boolean baseInfoDiff = saveDiffDetail_baseInfo(fid, preBaseInfo, afterBaseInfo);

            List<LogOprDirector> preDirectorList = pre.getDirectorList();
            // Null lists become empty ones so that logCompare always gets two lists; for example,
            // a rule that had no director list and now has two directors is compared as an empty
            // list against two entries.
            preDirectorList = null == preDirectorList ? new ArrayList<>(0) : preDirectorList;
            List<LogOprDirector> afterDirectorList = after.getDirectorList();
            afterDirectorList = null == afterDirectorList ? new ArrayList<>(0) : afterDirectorList;
            boolean directorDiff = saveDiffDetail_directorList(fid, preDirectorList, afterDirectorList);

            List<LogOprExUsr> preExusrList = pre.getExusrList();
            preExusrList = null == preExusrList ? new ArrayList<>(0) : preExusrList;
            List<LogOprExUsr> afterExusrList = after.getExusrList();
            afterExusrList = null == afterExusrList ? new ArrayList<>(0) : afterExusrList;
            boolean exusrDiff = saveDiffDetail_exusrList(fid, preExusrList, afterExusrList);

            List<LogOprExUsrGrp> preExusrgrpList = pre.getExusrgrpList();
            preExusrgrpList = null == preExusrgrpList ? new ArrayList<>(0) : preExusrgrpList;
            List<LogOprExUsrGrp> afterExusrgrpList = after.getExusrgrpList();
            afterExusrgrpList = null == afterExusrgrpList ? new ArrayList<>(0) : afterExusrgrpList;
            boolean exusrgrpDiff = saveDiffDetail_exusrgrpList(fid, preExusrgrpList, afterExusrgrpList);

            List<LogOprExRole> preExroleList = pre.getExroleList();
            preExroleList = null == preExroleList ? new ArrayList<>(0) : preExroleList;
            List<LogOprExRole> afterExroleList = after.getExroleList();
            afterExroleList = null == afterExroleList ? new ArrayList<>(0) : afterExroleList;
            boolean exeroleDiff = saveDiffDetail_exroleList(fid, preExroleList, afterExroleList);

            // True when at least one part inserted rows; genLogDiff deletes the log record when
            // this is false.
            return baseInfoDiff || directorDiff || exusrDiff || exusrgrpDiff || exeroleDiff;
        } catch (Exception ex) {
            log.warn("OprLogDiffHandler.saveDiffDetail error,", ex);
            throw new KDBizException(new ErrorCode("0", (ex.getMessage())));
        }
    }


    /**
     * Inserts one t_perm_log_diff_oprexrole row per entry of the list returned by
     * LogOprExRole.logCompare. It returns false, with no insert, when that list is null or empty.
     */
    private boolean saveDiffDetail_exroleList(Long fid, List<LogOprExRole> preList, List<LogOprExRole> afterList) {
        try {
            List<LogOprExRole> list = LogOprExRole.logCompare(preList, afterList);
            if (CollectionUtils.isEmpty(list)) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_oprexrole");
            sb.append(
                    "(fid, fperm_logid, frole_id, frole_number, frole_name, frole_remark, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            // Ids are generated in one batch of size entries, so ids[i] pairs with list.get(i);
            // every row of this call shares the same fid and curTime.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogOprExRole one = list.get(i);
                String roleId = StrUtil.nullAbleStr(one.getRoleId());
                String roleNumber = StrUtil.nullAbleStr(one.getRoleNumber());
                String roleName = StrUtil.nullAbleStr(one.getRoleName());
                String roleRemark = StrUtil.nullAbleStr(one.getRoleRemark());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                // The ten values follow the column list in the same order. A null data change type
                // throws NullPointerException here, and that error is reported as a
                // KDBizException.
                obj = new Object[] {ids[i], fid, roleId, roleNumber, roleName, roleRemark, opDesc, curTime,
                        one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            // Rows are inserted on the log route, batched by
            // PermHelperConst.SQL_INSERT_BATCH_NUM_5000.
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            return true;
        } catch (Exception e) {
            log.warn("OprLogDiffHandler.saveDiffDetail_exroleList error,", e);
            throw new KDBizException(new ErrorCode("0", (e.getMessage())));
        }
    }

    /**
     * Follows the same pattern as the exrole helper, writing t_perm_log_diff_oprexusgr rows from
     * the list returned by LogOprExUsrGrp.logCompare.
     */
    private boolean saveDiffDetail_exusrgrpList(Long fid, List<LogOprExUsrGrp> preList, List<LogOprExUsrGrp> afterList) {
        try {
            List<LogOprExUsrGrp> list = LogOprExUsrGrp.logCompare(preList, afterList);
            if (CollectionUtils.isEmpty(list)) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_oprexusgr");
            sb.append(
                    "(fid, fperm_logid, fusrgrp_id, fusrgrp_number, fusrgrp_name, fusrgrp_desc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogOprExUsrGrp one = list.get(i);
                String usrGrpNumber = StrUtil.nullAbleStr(one.getUsrGrpNumber());
                String usrGrpName = StrUtil.nullAbleStr(one.getUsrGrpName());
                String usrGrpDesc = StrUtil.nullAbleStr(one.getUsrGrpDesc());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                // The group id is passed unchanged, while each text field first goes through
                // StrUtil.nullAbleStr.
                obj = new Object[] {ids[i], fid, one.getUsrGrpId(), usrGrpNumber, usrGrpName, usrGrpDesc, opDesc,
                        curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            return true;
        } catch (Exception e) {
            log.warn("OprLogDiffHandler.saveDiffDetail_exusrgrpList error,", e);
            throw new KDBizException(new ErrorCode("0", (e.getMessage())));
        }
    }

    /**
     * Writes t_perm_log_diff_oprexusr rows, fifteen columns per compared entry, in the same way as
     * the other list helpers.
     */
    private boolean saveDiffDetail_exusrList(Long fid, List<LogOprExUsr> preList, List<LogOprExUsr> afterList) {
        try {
            List<LogOprExUsr> list = LogOprExUsr.logCompare(preList, afterList);
            if (CollectionUtils.isEmpty(list)) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_oprexusr");
            sb.append(
                    "(fid, fperm_logid, fuser_id, fname, fnumber, fuser_name, fphone, femail, fposition, forgid, forg_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogOprExUsr one = list.get(i);
                String userTrueName = StrUtil.nullAbleStr(one.getTrueName());
                String userNumber = StrUtil.nullAbleStr(one.getUserNumber());
                String userName = StrUtil.nullAbleStr(one.getUserName());
                String phone = StrUtil.nullAbleStr(one.getPhone());
                String email = StrUtil.nullAbleStr(one.getEmail());
                String position = StrUtil.nullAbleStr(one.getPosition());
                String orgName = StrUtil.nullAbleStr(one.getOrgName());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                // A missing org id is stored as 0, not null, in this table; for example,
                // getOrgId() returning null gives forgid 0. Unboxing the null directly into a long
                // would throw.
                long orgId = (null == one.getOrgId()) ? 0L : one.getOrgId();
                obj = new Object[] {ids[i], fid, one.getUserId(), userTrueName, userNumber, userName, phone, email,
                        position, orgId, orgName, opDesc, curTime, one.getDataChangeType().getType(),
                        one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            return true;
        } catch (Exception e) {
            log.warn("OprLogDiffHandler.saveDiffDetail_exusrList error,", e);
            throw new KDBizException(new ErrorCode("0", (e.getMessage())));
        }
    }


    /**
     * Writes t_perm_log_diff_oprdirect rows, filling the director columns from the same user-style
     * getters (true name, user number, user name) that the exusr helper uses.
     */
    private boolean saveDiffDetail_directorList(Long fid, List<LogOprDirector> preList,
        List<LogOprDirector> afterList) {
        try {
            List<LogOprDirector> list = LogOprDirector.logCompare(preList, afterList);
            if (CollectionUtils.isEmpty(list)) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_oprdirect");
            sb.append(
                    "(fid, fperm_logid, fdirector_id, fdirector_name, fdirector_number, fdirector_username, fphone, femail, fposition, forgid, forg_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            int size = list.size();
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogOprDirector one = list.get(i);
                String directorName = StrUtil.nullAbleStr(one.getTrueName());
                String directorNumber = StrUtil.nullAbleStr(one.getUserNumber());
                String directorUsername = StrUtil.nullAbleStr(one.getUserName());
                String phone = StrUtil.nullAbleStr(one.getPhone());
                String email = StrUtil.nullAbleStr(one.getEmail());
                String position = StrUtil.nullAbleStr(one.getPosition());
                String orgName = StrUtil.nullAbleStr(one.getOrgName());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());

                // Unlike the exusr helper, this passes getOrgId() as it is, so a null org id
                // reaches the insert as null.
                obj = new Object[] {ids[i], fid, one.getUserId(), directorName, directorNumber, directorUsername, phone,
                        email, position, one.getOrgId(), orgName, opDesc, curTime, one.getDataChangeType().getType(),
                        one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            return true;
        } catch (Exception e) {
            log.warn("OprLogDiffHandler.saveDiffDetail_directorList error,", e);
            throw new KDBizException(new ErrorCode("0", (e.getMessage())));
        }
    }

    /**
     * Writes at most one t_perm_log_diff_oprinfo row, which holds the pre and after sides of the
     * base info next to each other in 27 columns.
     */
    private boolean saveDiffDetail_baseInfo(Long fid, LogOprInfo pre, LogOprInfo after) {
        try {
            // Both null counts as equal and writes nothing; only one of them null is written empty.
            if (Objects.equals(pre, after)) {
                return false;
            }
            // A null side is replaced by a default-constructed LogOprInfo so that the getters
            // below can run; that side's columns then hold whatever the defaults give.
            pre = null == pre ? new LogOprInfo() : pre;
            after = null == after ? new LogOprInfo() : after;
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_oprinfo");
            sb.append(
                    "(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, fname, foperation, foperation_key, foperation_type, fispublic, fispreset, frule, foperationrule_objid, fobjenabled, ");
            sb.append(
                    "fname_after, foperation_after, foperation_key_after, foperation_type_after, fispublic_after, fispreset_after, frule_after, foperationrule_objid_after, fobjenabled_after, fcreate_time)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            List<Object[]> paramList = new ArrayList<>(1);
            LocalDateTime curTime = LocalDateTime.now();
            String preCloudId = StrUtil.nullAbleStr(pre.getCloudId());
            String preCloudName = StrUtil.nullAbleStr(pre.getCloudName());
            String preAppId = StrUtil.nullAbleStr(pre.getAppId());
            String preAppName = StrUtil.nullAbleStr(pre.getAppName());
            String preEntityId = StrUtil.nullAbleStr(pre.getEntityId());
            String preEntityName = StrUtil.nullAbleStr(pre.getEntityName());

            String afterCloudId = StrUtil.nullAbleStr(after.getCloudId());
            String afterCloudName = StrUtil.nullAbleStr(after.getCloudName());
            String afterAppId = StrUtil.nullAbleStr(after.getAppId());
            String afterAppName = StrUtil.nullAbleStr(after.getAppName());
            String afterEntityId = StrUtil.nullAbleStr(after.getEntityId());
            String afterEntityName = StrUtil.nullAbleStr(after.getEntityName());


            // Cloud, app and entity are stored once, not once per side. The pre value is used
            // unless StringUtils.isEmpty flags it, in which case the after value is used, so the
            // row falls back to the after side wherever the pre side lacks these values.
            String cloudId = StrUtil.nullAbleStr(StringUtils.isEmpty(preCloudId) ? afterCloudId : preCloudId);
            String cloudName = StrUtil.nullAbleStr(StringUtils.isEmpty(preCloudName) ? afterCloudName : preCloudName);
            String appId = StrUtil.nullAbleStr(StringUtils.isEmpty(preAppId) ? afterAppId : preAppId);
            String appName = StrUtil.nullAbleStr(StringUtils.isEmpty(preAppName) ? afterAppName : preAppName);
            String entityId = StrUtil.nullAbleStr(StringUtils.isEmpty(preEntityId) ? afterEntityId : preEntityId);
            String entityName = StrUtil.nullAbleStr(StringUtils.isEmpty(preEntityName) ? afterEntityName : preEntityName);

            //前镜像
            String name = StrUtil.nullAbleStr(pre.getName());
            String operation = StrUtil.nullAbleStr(pre.getOperation());
            String operationKey = StrUtil.nullAbleStr(pre.getOperationKey());
            String operationType = StrUtil.nullAbleStr(pre.getOperationType());
            String publicYesOrNo = StrUtil.nullAbleStr(pre.getPublicYesOrNo());
            String presetYesOrNo = StrUtil.nullAbleStr(pre.getPresetYesOrNo());
            String ruleText = StrUtil.nullAbleStr(pre.getRuleText());
            String operationRuleObjId = StrUtil.nullAbleStr(pre.getOperationRuleObjId());
            String objenabled = StrUtil.nullAbleStr(pre.getObjenabled());
            //后镜像
            String afterName = StrUtil.nullAbleStr(after.getName());
            String afterOperation = StrUtil.nullAbleStr(after.getOperation());
            String afterOperationKey = StrUtil.nullAbleStr(after.getOperationKey());
            String afterOperationType = StrUtil.nullAbleStr(after.getOperationType());
            String afterPublicYesOrNo = StrUtil.nullAbleStr(after.getPublicYesOrNo());
            String afterPresetYesOrNo = StrUtil.nullAbleStr(after.getPresetYesOrNo());
            String afterRuleText = StrUtil.nullAbleStr(after.getRuleText());
            String afterOperationRuleObjId = StrUtil.nullAbleStr(after.getOperationRuleObjId());
            String afterObjenabled = StrUtil.nullAbleStr(after.getObjenabled());
            // Value order is the new row id, the log id, six shared values, nine pre values, nine
            // after values (each matching its _after column) and then the creation time, 27 in all
            // to match the placeholders.
            Object[] obj = new Object[] {ID.genLongId(), fid, cloudId, cloudName, appId, appName, entityId, entityName,
                    name, operation, operationKey, operationType, publicYesOrNo, presetYesOrNo, ruleText,
                    operationRuleObjId, objenabled, afterName, afterOperation, afterOperationKey, afterOperationType,
                    afterPublicYesOrNo, afterPresetYesOrNo, afterRuleText, afterOperationRuleObjId, afterObjenabled,curTime};
            paramList.add(obj);
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            return true;
        } catch (Exception e) {
            log.warn("OprLogDiffHandler.saveDiffDetail_baseInfo error,", e);
            throw new KDBizException(new ErrorCode("0", (e.getMessage())));
        }
    }
}
