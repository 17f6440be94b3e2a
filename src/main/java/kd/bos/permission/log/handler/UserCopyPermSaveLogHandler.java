/*
 * Turns the after-image of a copy-permissions-from-a-user operation into log detail. genLogDiff
 * parses the JSON into LogUserCopyPermSave, and saveDetail writes one row per target user to
 * t_perm_log_copytaruser on the log route. The affected users and a success status are then stored
 * on the main log record, and both images are passed to permChangedExt. A failure at any step is
 * logged, and its message is stored as the status. saveLogDiff is empty, so all work here goes
 * through genLogDiff.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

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
import kd.bos.permission.log.model.LogCopyTarUser;
import kd.bos.permission.log.model.LogUserCopyPermSave;
import kd.bos.permission.log.service.GenDiffService;

/**
 * 按指定人复制权限落盘后的日志处理器
 *
 */
public class UserCopyPermSaveLogHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(UserCopyPermSaveLogHandler.class);

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        // The steps run in order, and an exception skips the rest. The success status is written
        // before permChangedExt, so a failure while sending overwrites it with the error message
        // in the catch.
        try {
            // 1.生成变化详情并保存
            LogUserCopyPermSave after = new ObjectMapper().readValue(afterImage, LogUserCopyPermSave.class);
            saveDetail(fid,  after);

            // 3.保存主表affectuserlist字段
            saveInfluenceUser(fid,  after.getAffectUserList());

            // 4.更新主表的状态
            GenDiffService.updateHasGenDiff(fid, "success");

            // 5. 发送消息
            Map<String, String> map = new HashMap<>(2);
            // Both images go out unchanged under fixed keys, serialized together as one JSON
            // object.
            map.put("preImage", preImage);
            map.put("afterImage", afterImage);
            permChangedExt("bos_copyperm", SerializationUtils.toJsonString(map), fid);
        } catch (Exception e) {
            log.error("UserCopyPermSaveLogHandler.genLogDiff error", e);
            // The exception message becomes the stored status, which tells a failed run apart from
            // "success".
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
    }

    /**
     * @param fid 主键
     * @param after 变更后的数据值
     */
    private void saveDetail(Long fid, LogUserCopyPermSave after) {
        List<LogCopyTarUser> tarUserList = after.getTarUserList();
        // A null or empty target list writes nothing, but genLogDiff still records affected users
        // and success.
        if (CollectionUtils.isEmpty(tarUserList)) {
            return;
        }

        try {
            // 3.保存按指定人复制目标人员表
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_copytaruser");
            sb.append("(fid, fperm_logid, fuser_id, fname, fnumber, fuser_name, fop_desc, fcreate_time)");
            sb.append(" values(?,?,?,?,?,?,?,?)");
            int size = tarUserList.size();
            // Ids are generated in one batch of the list size, so ids[i] pairs with row i. For
            // example, three target users give three ids and three eight-value rows matching the
            // eight placeholders.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            // One timestamp is taken before the loop, so every row from this call shares the same
            // create time.
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0;  i< size; i++) {
                LogCopyTarUser one = tarUserList.get(i);
                String trueName = StrUtil.nullAbleStr(one.getTrueName());
                String userNumber = StrUtil.nullAbleStr(one.getUserNumber());
                String userName = StrUtil.nullAbleStr(one.getUserName());
                String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
                obj = new Object[] {ids[i], fid, one.getUserId(), trueName, userNumber, userName, opDesc, curTime};
                paramList.add(obj);
            }
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
        } catch (Exception e) {
            log.error("UserCopyPermSaveLogHandler.saveDetail error,", e);
            // Rethrowing stops genLogDiff before it marks the record success after a failed
            // insert; its catch stores the failure instead.
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }
}
