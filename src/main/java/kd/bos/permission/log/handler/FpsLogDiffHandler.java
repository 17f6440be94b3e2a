/*
 * Turns before and after JSON snapshots of a field permission scheme into diff rows in the log
 * database. genLogDiff parses both images and asks saveDiffDetail whether anything changed. If
 * nothing did, it deletes the log entry; otherwise it records affected users, marks the diff as
 * generated and hands the raw images to permChangedExt. saveDiffDetail compares the whole schemes,
 * then splits the field permissions into removed and added lists. saveDiffDetail_fieldperm
 * enriches each entry with cloud, app, entity and field names and batch-inserts them into
 * t_perm_log_diff_fpsd. Inner failures are rethrown as KDBizException, and genLogDiff catches them
 * and stores the message as the diff status.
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
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.enums.EnumsFieldPermCtrlMode;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.FieldPerm;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.util.StringUtils;

public class FpsLogDiffHandler implements PermLogDiffHandler{

    private static Log log = LogFactory.getLog(FpsLogDiffHandler.class);

    /**
     * Any exception, from parsing through the insert and the later calls, is logged. Its message
     * is then written as the generation status in place of "success", so the error is not
     * propagated.
     */
    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        try{
            // A null or empty image becomes a blank scheme. With no pre image, for example, every
            // field permission in the after image counts as added.
            FieldPermScheme pre = StringUtils.isEmpty(preImage) ? new FieldPermScheme() :new ObjectMapper().readValue(preImage, FieldPermScheme.class);
            FieldPermScheme after = StringUtils.isEmpty(afterImage) ? new FieldPermScheme() : new ObjectMapper().readValue(afterImage, FieldPermScheme.class);
            boolean existsDiff = saveDiffDetail(fid, pre, after);
            // With no difference in either base info or field permissions, the log record itself
            // is removed, and no users, status or extension call are written.
            if (!existsDiff){
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }
            // Affected users are read from the after image only.
            saveInfluenceUserByUserId(fid, after.getInfluenceUserIdSet());
            GenDiffService.updateHasGenDiff(fid, "success");
            // The map holds the two raw image strings, not the parsed schemes, and is serialized
            // to JSON with the keys preImage and afterImage.
            Map<String, String> map = new HashMap<>(2);
            map.put("preImage", preImage);
            map.put("afterImage", afterImage);
            permChangedExt("perm_fieldscheme", SerializationUtils.toJsonString(map), fid);
        }catch (Exception e){
            log.error("FpsLogDiffHandler.genLogDiff error", e);
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }

    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {

    }

    @Override
    public void delChildTab(String fidStr) {
        // Clears rows for the given ids from the diff table this handler inserts into and from the
        // log user table.
        PermLogService.delChildTab("t_perm_log_diff_fpsd", fidStr);
        PermLogService.delChildTab("t_perm_log_user", fidStr);
    }

    /**
     * 保存差异
     * @param fid 日志id
     * @param pre 字段权限方案修改前的内容
     * @param after 字段权限方案修改后的内容
     * @return 是否存在差异
     */
    private boolean saveDiffDetail(Long fid, FieldPermScheme pre, FieldPermScheme after) {
        try{
            boolean baseInfoDiff = saveDiffDetail_baseInfo(fid, pre, after);
            // A null or empty list is normalised to a new empty list, so both ListUtil.removeAll
            // calls receive non-null lists.
            List<FieldPerm> preFieldPermList = null == pre.getFieldPermList() || pre.getFieldPermList().isEmpty() ? new ArrayList<>(1) : pre.getFieldPermList();
            List<FieldPerm> afterFieldPermList = null == after.getFieldPermList() || after.getFieldPermList().isEmpty() ? new ArrayList<>(1) : after.getFieldPermList();
            // Deletions and additions are each computed as one list minus the other, so an entry
            // found in both snapshots produces no row.
            List<FieldPerm> delList = ListUtil.removeAll(preFieldPermList, afterFieldPermList);
            List<FieldPerm> addList = ListUtil.removeAll(afterFieldPermList, preFieldPermList);
            // The scheme-level app and entity come from pre, falling back to after when pre lacks
            // them, as for a newly created scheme whose pre image was empty.
            String appId = StringUtils.isEmpty(pre.getAppId()) ? after.getAppId() : pre.getAppId();
            String entityNumber = StringUtils.isEmpty(pre.getEntityNumber()) ? after.getEntityNumber() : pre.getEntityNumber();
            boolean diff_fieldPerm = saveDiffDetail_fieldperm(fid, delList, addList, appId, entityNumber);
            return baseInfoDiff || diff_fieldPerm;
        }catch (Exception ex){
            log.error("FpsLogDiffHandler.saveDiffDetail error,", ex);
            // The cause is wrapped with error code "0" and its original message.
            throw new KDBizException(new ErrorCode("0",ex.getMessage()));
        }
    }

    /**
     * 判断字段权限方案修改前后是否有差异
     * @param fid 日志id
     * @param pre 修改前的内容
     * @param after 修改后的内容
     * @return 是否存在差异
     */
    private boolean saveDiffDetail_baseInfo(Long fid, FieldPermScheme pre, FieldPermScheme after) {
        // Uses FieldPermScheme equality over the whole scheme, so this decides whether anything
        // changed; nothing is written here.
        if (Objects.equals(pre, after)){
            return false;
        }
        return true;
    }

    /**
     * 保存字段权限方案差异-字段隐藏权限
     * @param fid 日志id
     * @param delList 删除的字段权限
     * @param addList 新增的字段权限
     * @return 是否存在差异
     */
    private boolean saveDiffDetail_fieldperm(Long fid, List<FieldPerm> delList, List<FieldPerm> addList, String appId, String entityNumber) {
        try{
            // Returns before any lookup maps are loaded when there is nothing to record.
            if(delList.isEmpty() && (null == addList || addList.isEmpty())){
                return false;
            }
            // These lookups run once per call and are shared by both mappings below; entity names
            // are resolved in the current request language.
            Map<String, DynamicObject> cloudMap = AppHelper.getCloudMap(null);
            Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();
            Map<String, String> entityNameMap = FormHelper.getEntityNameMap(null, RequestContext.get().getLang().name());
            // This map is passed into every getEntityFieldNameMultiEnt call in both mappings, so
            // anything it holds carries over between fields.
            Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(8);
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            String fieldPermDesc = ConstantsHelper.getFieldPerm();
            List<FieldPerm> del = delList.stream().map(x -> {
                FieldPerm lfp = new FieldPerm();
                String controlMode = x.getControlMode();
                String fieldName = x.getFieldName();
                lfp.setCloudId(x.getCloudId());
                // The cloud is looked up by the scheme-level appId. The entry's own cloudId
                // survives only when that app has no cloud entry, and then the cloud name stays
                // unset.
                DynamicObject cloud = cloudMap.get(appId);
                if (null != cloud){
                    lfp.setCloudId(cloud.getString("bizcloud.id"));
                    lfp.setCloudName(cloud.getString("bizcloud.name"));
                }
                // Every row takes the same app and entity from the scheme-level values, not from
                // the source entry.
                lfp.setAppId(appId);
                lfp.setAppName(appIdNameMap.get(appId));
                lfp.setEntityId(entityNumber);
                lfp.setEntityName(entityNameMap.get(entityNumber));
                lfp.setFieldName(fieldName);
                String filedComment = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityNumber, fieldName);
                lfp.setFieldComment(filedComment);
                lfp.setControlMode(controlMode);
                lfp.setControlModeDesc(EnumsFieldPermCtrlMode.getDesc(controlMode));
                lfp.setDataChangeType(delDCTEnum);
                lfp.setDataChangeTypeDesc(delDescConst);
                // The operation text joins the delete label with the field permission label.
                lfp.setOpDesc(delDescConst + fieldPermDesc);
                return lfp;
            }).collect(Collectors.toList());
            List<FieldPerm> add = addList.stream().map(x -> {
                FieldPerm lfp = new FieldPerm();
                String controlMode = x.getControlMode();
                String fieldName = x.getFieldName();
                lfp.setCloudId(x.getCloudId());
                DynamicObject cloud = cloudMap.get(appId);
                if (null != cloud){
                    lfp.setCloudId(cloud.getString("bizcloud.id"));
                    lfp.setCloudName(cloud.getString("bizcloud.name"));
                }
                lfp.setAppId(appId);
                lfp.setAppName(appIdNameMap.get(appId));
                lfp.setEntityId(entityNumber);
                lfp.setEntityName(entityNameMap.get(entityNumber));
                lfp.setFieldName(fieldName);
                String filedComment = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityNumber, fieldName);
                lfp.setFieldComment(filedComment);
                lfp.setControlMode(controlMode);
                lfp.setControlModeDesc(ConstantsHelper.getControlModelDesc(controlMode));
                lfp.setDataChangeType(addDCTEnum);
                lfp.setDataChangeTypeDesc(addDescConst);
                lfp.setOpDesc(addDescConst + fieldPermDesc);
                return lfp;
            }).collect(Collectors.toList());
            // Deletions come first, then additions, in one list; this order fixes both the insert
            // order and which generated id each row receives.
            del.addAll(add);
            if (null == del || del.isEmpty()){
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_fpsd");
            // The 16 columns here must match the 16 placeholders and the element order of each
            // parameter array below.
            sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, "
                + "ffieldname, ffieldcomment, fcontrolmode, fcontrolmodedesc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            int size = del.size();
            // One id is generated per row; ids[i] becomes the primary key of row i.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            // All rows from one call share a single creation timestamp.
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                FieldPerm one = del.get(i);
                // Each string field passes through StrUtil.nullAbleStr before binding. The change
                // type and its description are bound as they are.
                String cloudId = StrUtil.nullAbleStr(one.getCloudId());
                String cloudName = StrUtil.nullAbleStr(one.getCloudName());
                String appIdStr = StrUtil.nullAbleStr(one.getAppId());
                String appName = StrUtil.nullAbleStr(one.getAppName());
                String entityId = StrUtil.nullAbleStr(one.getEntityId());
                String entityName = StrUtil.nullAbleStr(one.getEntityName());
                String fieldName = StrUtil.nullAbleStr(one.getFieldName());
                String fieldComment = StrUtil.nullAbleStr(one.getFieldComment());
                String controlMode = StrUtil.nullAbleStr(one.getControlMode());
                String controlModeDesc = StrUtil.nullAbleStr(one.getControlModeDesc());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                obj = new Object[]{ids[i], fid, cloudId, cloudName, appIdStr, appName, entityId, entityName,
                    fieldName, fieldComment, controlMode, controlModeDesc, opDesc, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            // All rows go to the log database route in a single syncInsert call.
            SqlUtil.syncInsert(paramList, sb.toString(), null, DBRoute.log, true);
            return true;
        }catch (Exception e){
            log.error("FpsLogDiffHandler.saveDiffDetail_fieldperm error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }
}
