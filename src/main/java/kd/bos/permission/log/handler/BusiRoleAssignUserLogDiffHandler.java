/*
 * Records which users were added to or removed from business roles, with their validity periods.
 * saveLogDiff decompresses and parses the diff JSON, collects the user ids from both the del and
 * add lists, and looks those users up once in the payload language. saveDiffDetail then writes one
 * t_perm_log_diff_user row per change, and the looked-up users are stored as affected users. Only
 * after both writes is the log entry marked success and permChangedExt called. A failure anywhere,
 * including the one rethrown from saveDiffDetail, stops the remaining steps and records the
 * exception message as the status.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.BizRoleUser;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.LogUser;
import kd.bos.permission.log.service.GenDiffService;

public class BusiRoleAssignUserLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(BusiRoleAssignUserLogDiffHandler.class);

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        // 此处不需要处理
    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        try {
            String uncompress = StrUtil.uncompress(diffContent);
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);

            String langStr = (String) diffMap.get("langStr");

            // Round-tripping through a JSON string lets Jackson map the generic parsed value to
            // BizRoleUser objects. An absent key yields null, which is replaced by an empty list
            // so the loops below need no null checks.
            List<BizRoleUser> delList = new ObjectMapper().readValue(
                    new ObjectMapper().writeValueAsString(diffMap.get("del")),
                    TypeFactory.defaultInstance().constructParametricType(List.class, BizRoleUser.class));
            delList = (null == delList) ? new ArrayList<>(0) : delList;
            List<BizRoleUser> addList = new ObjectMapper().readValue(
                    new ObjectMapper().writeValueAsString(diffMap.get("add")),
                    TypeFactory.defaultInstance().constructParametricType(List.class, BizRoleUser.class));
            addList = (null == addList) ? new ArrayList<>(0) : addList;

            // 组装数据，便于日志内容展示的用户信息
            Set<Long> userIdSet = new HashSet<>(8);
            // The HashSet keeps each user id once even when the same user appears in both lists,
            // so each user is looked up once and appears once among the affected users taken from
            // userInfoMap.values().
            for (BizRoleUser bizRoleUser : delList) {
                userIdSet.add(bizRoleUser.getFuserid());
            }
            for (BizRoleUser bizRoleUser : addList) {
                userIdSet.add(bizRoleUser.getFuserid());
            }
            Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(userIdSet, langStr);

            // 新增、删除的差异，写入数据库
            saveDiffDetail(fid, delList, addList, userInfoMap);

            // 受影响的用户
            saveInfluenceUser(fid, userInfoMap.values().stream().collect(Collectors.toList()));

            // This is reached only if the detail insert did not throw; if permChangedExt fails
            // afterwards, the catch overwrites this status with the error message.
            GenDiffService.updateHasGenDiff(fid, "success");

            permChangedExt("perm_bizroleuser", uncompress, fid);
        } catch (Exception e) {
            log.error("BusiRoleAssignUserLogDiffHandler.genLogDiff error", e);

            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    // 角色 - 用户 - 有效期限差异，写入日志表
    private void saveDiffDetail(Long fid, List<BizRoleUser> delList, List<BizRoleUser> addList,
                                Map<Long, User> userInfoMap){
        try {
            EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;

            String userConst = ConstantsHelper.getUser();
            String delDesc = ConstantsHelper.getDel();
            String delOpDesc = delDesc + userConst;
            String addDesc = ConstantsHelper.getAdd();
            String addOpDesc = addDesc + userConst;

            // Deletions are mapped first and the additions appended to them, so for 2 removed
            // users and 1 added user the batch holds rows in the order del, del, add.
            List<LogUser> del = delList.stream().map(bizru ->
                    trans2LogUser(bizru, userInfoMap, delEnum, delDesc, delOpDesc)
            ).collect(Collectors.toList());
            List<LogUser> add = addList.stream().map(bizru ->
                    trans2LogUser(bizru, userInfoMap, addEnum, addDesc, addOpDesc)
            ).collect(Collectors.toList());
            del.addAll(add);

            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_user");
            sb.append("(fid, fperm_logid, fuser_id, fuser_name, fuser_number, fuser_username, fphone, femail, " +
                    "fstarttime, fendtime, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // 批量插入
            int size = del.size();
            // One generated id is needed per row, because ids[i] pairs with del.get(i); the id
            // count must stay equal to the row count.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            // All rows written in one call share this single creation time.
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogUser one = del.get(i);
                // The values follow the column list above position by position, 14 in all,
                // matching the 14 placeholders; adding a column means changing all three.
                obj = new Object[]{ids[i], fid, one.getUserId(), StrUtil.nullAbleStr(one.getTrueName()),
                        StrUtil.nullAbleStr(one.getUserNumber()), StrUtil.nullAbleStr(one.getUserName()),
                        StrUtil.nullAbleStr(one.getPhone()), StrUtil.nullAbleStr(one.getEmail()),
                        one.getFstarttime(), one.getFendtime(), StrUtil.nullAbleStr(one.getOpDesc()),
                        curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
        } catch (Exception e) {
            log.error("BusiRoleAssignUserLogDiffHandler.saveDiffDetail error,", e);
            // Wrapping and rethrowing makes saveLogDiff's catch record the failure instead of
            // going on to mark success.
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Builds a display row for one role-user change. If the user id is not in userInfoMap, the
     * number, names, phone and email stay unset, and only the id, validity period and change type
     * are filled.
     */
    private LogUser trans2LogUser(BizRoleUser bizru, Map<Long, User> userInfoMap,
                                  EnumsDataChangeType dataChangeType, String dataChangeTypeDesc, String opDesc) {
        LogUser logUser = new LogUser();
        // 初始化基本信息
        Long fuserid = bizru.getFuserid();
        logUser.setUserId(fuserid);

        // 处理用户信息
        User user = userInfoMap.get(fuserid);
        if (null != user) {
            logUser.setUserNumber(user.getFnumber());
            logUser.setUserName(user.getFusername());
            logUser.setTrueName(user.getFtruename());
            logUser.setPhone(user.getFphone());
            logUser.setEmail(user.getFemail());
        }
        logUser.setFstarttime(bizru.getFstarttime());
        logUser.setFendtime(bizru.getFendtime());

        // 设置变动类型及描述
        logUser.setDataChangeType(dataChangeType);
        logUser.setDataChangeTypeDesc(dataChangeTypeDesc);
        logUser.setOpDesc(opDesc);

        return logUser;
    }
}
