/*
 * Compares the before and after JSON images of a data rule and records what changed. genLogDiff
 * parses both images into LogDrEvent, and saveDiffDetail compares only their base info. If the two
 * are equal, the log record itself is deleted and nothing more happens. Otherwise
 * saveDiffDetail_baseInfo writes one row to t_perm_log_diff_drinfo, the after image's affected
 * users are saved, the status becomes "success", and permChangedExt receives both images as JSON.
 * The helpers wrap their failures in KDBizException, and genLogDiff catches these, logs them and
 * stores the message as the status.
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

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.model.log.LogDrEvent;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.LogDrInfo;
import kd.bos.util.StringUtils;

public class DrLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(DrLogDiffHandler.class);

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {

        try {

            // A parse failure on either image goes straight to the catch below and becomes the
            // status message.
            LogDrEvent pre = new ObjectMapper().readValue(preImage, LogDrEvent.class);
            LogDrEvent after = new ObjectMapper().readValue(afterImage, LogDrEvent.class);

            boolean existsDiff = saveDiffDetail(fid, pre, after);
            if (!existsDiff) {
                // 无差异就删除
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }

            // 保存受影响人明细
            saveInfluenceUser(fid, after.getAffectUserList());

            // 更新差异表成功状态
            GenDiffService.updateHasGenDiff(fid, "success");

            // 保存记录信息
            Map<String, String> map = new HashMap<>(2);
            // Both raw images are passed on together under these two keys.
            map.put("preImage", preImage);
            map.put("afterImage", afterImage);

            permChangedExt("perm_datarule", SerializationUtils.toJsonString(map), fid);

        } catch (Exception e) {

            log.error("DrLogDiffHandler.genLogDiff error", e);
            // 更新差异表异常状态
            GenDiffService.updateHasGenDiff(fid, e.getMessage());

        }

    }

    /**
     * Left empty: this handler computes its diff from the images in genLogDiff.
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {


    }

    /**
     * 数据规则记录
     *
     * @param fid 日志id
     * @param pre 变更前记录
     * @param after 变更后记录
     * @return 是否存在差异
     */
    private boolean saveDiffDetail(Long fid, LogDrEvent pre, LogDrEvent after) {
        try {
            // 规则基本信息
            LogDrInfo preBaseInfo = pre.getBaseInfo();
            LogDrInfo afterBaseInfo = after.getBaseInfo();
            // Objects.equals treats two nulls as equal and otherwise uses LogDrInfo.equals. Parts
            // of the event other than base info play no part in the decision.
            if (Objects.equals(preBaseInfo, afterBaseInfo)) {
                // 对比无差异
                return false;
            }
            // 保存基本信息变化
            saveDiffDetail_baseInfo(fid, preBaseInfo, afterBaseInfo);

            return true;
        } catch (Exception ex) {
            log.error("DrLogDiffHandler.saveDiffDetail error,", ex);
            // Rethrown with code "0" and the cause's message, so genLogDiff's catch records it as
            // the diff status.
            throw new KDBizException(new ErrorCode("0", ex.getMessage()));
        }
    }

    /**
     * 保存基本信息变化记录
     *
     * @param fid 日志id
     * @param pre 变更前记录
     * @param after 变更后记录
     */
    private void saveDiffDetail_baseInfo(Long fid, LogDrInfo pre, LogDrInfo after) {
        try {
            // A created or removed rule has no base info on one side; that side is written empty.
            pre = null == pre ? new LogDrInfo() : pre;
            after = null == after ? new LogDrInfo() : after;
            StringBuilder sb = new StringBuilder();
            // The 13 columns match the 13 placeholders and the element order of obj below.
            sb.append("insert into ").append("t_perm_log_diff_drinfo");
            sb.append("(fid, fperm_logid, fentity_id, fentity_name, fdr_number, fdr_name, frule, fenable, fdr_number_after, fdr_name_after, frule_after, fenable_after, fcreate_time)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // Entity names are resolved in the language of the current request.
            Map<String, String> entityNameMap = FormHelper.getAllEntityNameMap(RequestContext.get().getLang().name());
            List<Object[]> paramList = new ArrayList<>(1);
            LocalDateTime curTime = LocalDateTime.now();
            // 实体
            String preEntityId = StrUtil.nullAbleStr(pre.getEntityId());
            String preEntityName = StrUtil.nullAbleStr(entityNameMap.get(preEntityId));
            String afterEntityId = StrUtil.nullAbleStr(after.getEntityId());
            String afterEntityName = StrUtil.nullAbleStr(entityNameMap.get(afterEntityId));
            // Only one entity pair is stored, taken from the before side unless it is empty. For a
            // newly created rule the before side is empty, so the after side's entity id and name
            // are used.
            String entityId = StrUtil.nullAbleStr(StringUtils.isEmpty(preEntityId) ? afterEntityId : preEntityId);
            String entityName = StrUtil.nullAbleStr(StringUtils.isEmpty(preEntityName) ? afterEntityName : preEntityName);
            // 变更前
            String drNumber = StrUtil.nullAbleStr(pre.getDrNumber());
            String drName = StrUtil.nullAbleStr(pre.getDrName());
            String ruleText = StrUtil.nullAbleStr(pre.getRuleText());
            String drEnable = StrUtil.nullAbleStr(pre.getDrEnable());
            // 变更后
            String afterDrNumber = StrUtil.nullAbleStr(after.getDrNumber());
            String afterDrName = StrUtil.nullAbleStr(after.getDrName());
            String afterRuleText = StrUtil.nullAbleStr(after.getRuleText());
            String afterDrEnable = StrUtil.nullAbleStr(after.getDrEnable());

            // Each row gets a fresh id from ID.genLongId, fid fills fperm_logid, and curTime fills
            // fcreate_time.
            Object[] obj = {ID.genLongId(), fid, entityId, entityName, drNumber, drName, ruleText, drEnable,
                    afterDrNumber, afterDrName, afterRuleText, afterDrEnable, curTime};
            paramList.add(obj);
            // The single row goes through the batch insert helper on the log database route.
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
        } catch (Exception e) {
            log.error("DrLogDiffHandler.saveDiffDetail_baseInfo error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }
}
