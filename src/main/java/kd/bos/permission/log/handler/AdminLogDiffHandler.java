/*
 * Turns a compressed diff payload for an administrator-group permission change into log records.
 * saveLogDiff decompresses the payload, parses it as JSON, resolves the affected user ids into
 * users in the payload's language and stores them against log fid. If storing them returns false,
 * the log entry itself is deleted; otherwise the entry is marked success and the raw JSON is
 * handed to permChangedExt. Any failure is logged and its message written as the entry's diff
 * status.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;

public class AdminLogDiffHandler implements PermLogDiffHandler {
    private static Log log = LogFactory.getLog(AdminLogDiffHandler.class);

    @Override
    public void delChildTab(String fidStr) {
        PermLogService.delChildTab("t_perm_log_user", fidStr);
    }

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        // do nothing
    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        try {
            String uncompress = StrUtil.uncompress(diffContent);
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);
            String langStr = (String) diffMap.get("langStr");
            // The value is re-serialized and read back so that Jackson converts whatever it parsed
            // into a List<String>. A missing key reads as null, which the next step turns into an
            // empty set.
            List<String> influenUserIdSet = new ObjectMapper().readValue(
                    new ObjectMapper().writeValueAsString(diffMap.get("influenUserIdSet")),
                    TypeFactory.defaultInstance().constructParametricType(List.class, String.class));

            // 受影响的用户
            Set<Long> influenUser =
                    (null != influenUserIdSet && !influenUserIdSet.isEmpty()) ? influenUserIdSet.stream().map(Long::valueOf).collect(Collectors.toSet()) : Collections.emptySet();

            List<User> userList = UserHelper.getUserListBySet(influenUser, langStr);

            // 保存受影响的用户
            boolean existsDiff = saveInfluenceUser(fid, userList);

            // Returning here skips both the success mark and the permChangedExt call.
            if (!existsDiff) {
                // 没有变动删除日志
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }

            GenDiffService.updateHasGenDiff(fid, "success");

            permChangedExt("perm_useradmingroup", uncompress, fid);
        } catch (Exception e) {
            log.warn("AdminLogDiffHandler.saveLogDiff error", e);
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

}
