/*
 * Builds the diff log for a user's business-role assignment by comparing the role lists of the
 * before and after JSON snapshots with LogBusiRole.logCompare. If nothing changed, the log record
 * itself is deleted and processing stops. Otherwise one row per change is batch-inserted, the
 * snapshot's affected users are saved as influenced, the status is set to success and a change
 * extension is fired with both images. Exceptions are logged and their message is stored as the
 * status; saveLogDiff is a no-op here.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.bos.permission.log.model.LogBusiRole;
import kd.bos.permission.log.model.LogUserAsignBusiRole;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;

public class UserAssignBusiRoleSaveLogDiffHandler implements PermLogDiffHandler {
    /**
     * Records failures from genLogDiff and the detail-saving helpers.
     */
    private static Log log= LogFactory.getLog(UserAssignBusiRoleSaveLogDiffHandler.class);
    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        try{
            // Both images must parse as LogUserAsignBusiRole; a parse failure goes to the catch
            // block and becomes the status text.
            LogUserAsignBusiRole pre = new ObjectMapper().readValue(preImage, LogUserAsignBusiRole.class);
            LogUserAsignBusiRole after = new ObjectMapper().readValue(afterImage, LogUserAsignBusiRole.class);
            boolean existsDiff = saveDiffDetail(fid,pre,after);
            if(!existsDiff){
                // With no role changes, the whole log entry is removed, so no status update,
                // influenced users or extension event follow.
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }
            saveInfluenceUser(fid,after.getAffectUserList());

            //update has_genDiff status
            GenDiffService.updateHasGenDiff(fid,"success");
            //trigger diff change event
            Map<String,String> map = new HashMap<>(2);
            // The extension payload is a JSON object carrying both raw image strings unchanged.
            map.put("preImage",preImage);
            map.put("afterImage",afterImage);
            permChangedExt("perm_userbizrole_snapshot", SerializationUtils.toJsonString(map), fid);
        }catch (Exception e){
            log.error("UserAssignBusiRoleSaveLogDiffHandler.genLogDiff error", e);
            //update has_genDiff status
            GenDiffService.updateHasGenDiff(fid,e.getMessage());
        }
    }

    /**
     * No-op: this log type is built from images in genLogDiff.
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {

    }


    /**
     * A snapshot without a role list is compared as having no roles; any failure is rethrown as
     * KDBizException with code "0", which genLogDiff catches.
     */
    private boolean saveDiffDetail(Long fid, LogUserAsignBusiRole pre, LogUserAsignBusiRole after) {
        try{
            List<LogBusiRole> preBusiRoleList = pre.getBusiRoleList();
            preBusiRoleList = null == preBusiRoleList ? new ArrayList<>(0) : preBusiRoleList;
            
            List<LogBusiRole> afterBusiRoleList = after.getBusiRoleList();
            afterBusiRoleList = null == afterBusiRoleList ? new ArrayList<>(0) : afterBusiRoleList;
            
            return saveDiffDetail_busiRole(fid,preBusiRoleList,afterBusiRoleList);
        }catch (Exception ex){
            log.error("UserAssignBusiRoleSaveLogDiffHandler.saveDiffDetail error,",ex);
            throw new KDBizException(new ErrorCode("0", ex.getMessage()));
        }
    }

    private boolean saveDiffDetail_busiRole(Long fid, List<LogBusiRole> preList, List<LogBusiRole> afterList) {
        try{
            // A null or empty comparison result returns false without touching the database.
            List<LogBusiRole> list = LogBusiRole.logCompare(preList, afterList);
            if(CollectionUtils.isEmpty(list)){
                return false;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_busirole");
            // Ten columns match the ten placeholders; the values array must keep this order.
            sb.append("(fid, fperm_logid, frole_number, frole_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc, fstarttime, fendtime)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?)");

            int size = list.size();
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            // prebatch
            LocalDateTime curTime = LocalDateTime.now();            
            Object[] obj = null;
            for(int i = 0 ; i < size; i++){
                LogBusiRole one = list.get(i);
                // Number, name and operation text are made null-tolerant, while start and end
                // times are passed unchanged.
                String roleNumber = StrUtil.nullAbleStr(one.getRoleNumber());
                String roleName = StrUtil.nullAbleStr(one.getRoleName());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                obj = new Object[]{
                        ids[i],fid,
                        roleNumber,roleName,opDesc,curTime,
                        one.getDataChangeType().getType(),one.getDataChangeTypeDesc(),
                        one.getStarTime(), one.getEndTime()
                };
                paramList.add(obj);
            }
            SqlUtil.syncInsert(paramList,sb.toString(),PermHelperConst.SQL_INSERT_BATCH_NUM_5000,DBRoute.log,true);
            // True only after the batch insert call has returned.
            return true;
        }catch (Exception e){
            log.error("UserAssignBusiRoleSaveLogDiffHandler.saveDiffDetail_busiRole error,",e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }
}
