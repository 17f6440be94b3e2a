/*
 * Handles log entries from a global permission clear, and computes no diff. genLogDiff reads the
 * affected users from the after image and records them, marks the log as successful, then passes
 * both images as a JSON map to the extension hook. saveLogDiff does nothing, and exceptions in
 * genLogDiff are logged and stored as the status.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.log.model.LogUserClearPermSave;
import kd.bos.permission.log.service.GenDiffService;

/**
 * 全局清理时，日志上报需要记录数据差异处理器
 */
public class UserClearPermSaveLogHandler implements PermLogDiffHandler{

    private static Log log = LogFactory.getLog(UserClearPermSaveLogHandler.class);

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        // 全局清理不计算差异
        try{
            // 保存受影响的人员
            LogUserClearPermSave after = new ObjectMapper().readValue(afterImage, LogUserClearPermSave.class);
            saveInfluenceUser(fid, after.getAffectUserList());
            // 及时更新日志状态
            GenDiffService.updateHasGenDiff(fid, "success");
            // 拓展接口，变更信息预留（使用前后镜像，不使用差异）
            Map<String,String> map = new HashMap<>(2);
            map.put("preImage", preImage);
            map.put("afterImage", afterImage);
            permChangedExt("perm_clearallcache", SerializationUtils.toJsonString(map), fid);
        } catch (Exception e) {
            log.error("UserClearPermSaveLogHandler.genLogDiff error", e);
            // 更新日志状态为失败
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        // 全局清理由 genLogDiff 处理，此处不处理
    }


}
