/*
 * Records business roles granted to or removed from user groups, with their validity periods, and
 * the users those changes reach. saveLogDiff decompresses and parses the diff JSON, gathers the
 * distinct user group and role ids across both lists, and fetches group details and role names
 * once. saveDiffDetail enriches every change through full and batch-inserts it into
 * t_perm_log_diff_ugbizrole. The members of the affected groups are then resolved and stored as
 * influenced users, the entry is marked success, and permChangedExt receives the raw JSON. Any
 * exception, including the one saveDiffDetail rethrows, skips the remaining steps and stores its
 * message as the status.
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
import kd.bos.permission.cache.helper.PermBusiRoleHelper;
import kd.bos.permission.cache.helper.UserGroupHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.BizRoleUg;
import kd.bos.permission.cache.model.log.UsrGrpUser;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.service.GenDiffService;

public class BusiRoleUgLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(BusiRoleUgLogDiffHandler.class);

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

            // Serializing the parsed value and reading it back converts it to BizRoleUg objects. A
            // missing del or add key produces null, which is replaced by an empty list.
            List<BizRoleUg> delList = new ObjectMapper().readValue(
                    new ObjectMapper().writeValueAsString(diffMap.get("del")),
                    TypeFactory.defaultInstance().constructParametricType(List.class, BizRoleUg.class));
            delList = (null == delList) ? new ArrayList<>(0) : delList;

            List<BizRoleUg> addList = new ObjectMapper().readValue(
                    new ObjectMapper().writeValueAsString(diffMap.get("add")),
                    TypeFactory.defaultInstance().constructParametricType(List.class, BizRoleUg.class));
            addList = (null == addList) ? new ArrayList<>(0) : addList;

            // 组装数据，便于日志内容展示的用户组信息
            Set<Long> ugIdSet = new HashSet<>(8);
            Set<Long> busiRoleIdSet = new HashSet<>(8);
            // The sets remove repeats, so a group or role that occurs in several changes is
            // fetched only once. For example, three changes on group 7 with roles 1, 1 and 2 give
            // ugIdSet {7} and busiRoleIdSet {1, 2}.
            for (BizRoleUg bizRoleUg : delList) {
                ugIdSet.add(bizRoleUg.getUsrGrpId());
                busiRoleIdSet.add(bizRoleUg.getBusiRoleId());
            }
            for (BizRoleUg bizRoleUg : addList) {
                ugIdSet.add(bizRoleUg.getUsrGrpId());
                busiRoleIdSet.add(bizRoleUg.getBusiRoleId());
            }
            Map<Long, UsrGrpUser> usrGrpInfoMap = UserGroupHelper.getUsrGrpInfoMapByIds(ugIdSet);
            Map<Long, Map<String, Object>> roleMap =
                    PermBusiRoleHelper.getRoleMap(new ArrayList<>(busiRoleIdSet), langStr);

            // 保存差异记录
            saveDiffDetail(fid, delList, addList, usrGrpInfoMap, roleMap);

            // 保存受变更影响的用户
            Set<Long> changeUserIds = UserGroupHelper.getUserListBySet(ugIdSet);
            // Affected users come from the members of every group touched by either list, resolved
            // to full user records in the payload language.
            saveInfluenceUser(fid, UserHelper.getUserListBySet(changeUserIds, langStr));

            // This is reached only when both writes above succeed; if permChangedExt then throws,
            // the catch replaces this status with the error message.
            GenDiffService.updateHasGenDiff(fid, "success");

            permChangedExt("perm_usrgrpbusirole", uncompress, fid);
        } catch (Exception e) {
            log.error("BusiRoleUgLogDiffHandler.genLogDiff error", e);

            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    // 角色 - 用户组 - 有效期限差异，写入日志表
    private void saveDiffDetail(Long fid, List<BizRoleUg> delList, List<BizRoleUg> addList,
                                Map<Long, UsrGrpUser> usrGrpInfoMap, Map<Long, Map<String, Object>> roleMap){
        try {
            EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;

            String descConst = ConstantsHelper.getUserGroupBusiRoleRelate();
            String delDesc = ConstantsHelper.getDel();
            String delOpDesc = delDesc + descConst;
            String addDesc = ConstantsHelper.getAdd();
            String addOpDesc = addDesc + descConst;

            // full changes each BizRoleUg in place and returns it, so these lists hold the same
            // objects as delList and addList, now carrying names, numbers, change type and
            // descriptions. Deletions come first in the combined batch.
            List<BizRoleUg> del = delList.stream().map(bru ->
                    full(bru, usrGrpInfoMap, roleMap, delEnum, delDesc, delOpDesc)
            ).collect(Collectors.toList());
            List<BizRoleUg> add = addList.stream().map(bru ->
                    full(bru, usrGrpInfoMap, roleMap, addEnum, addDesc, addOpDesc)
            ).collect(Collectors.toList());
            del.addAll(add);

            StringBuilder sb = new StringBuilder();
            sb.append("insert into ").append("t_perm_log_diff_ugbizrole");
            sb.append("(fid, fperm_logid, fusrgrp_id, fusrgrp_name, fusrgrp_number, fusrgrpstdid, fusrgrpstd_desc, " +
                    "fbusirole_id, fbusirole_number, fbusirole_name, fstarttime, fendtime, fop_desc, fcreate_time, " +
                    "fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // 批量插入
            int size = del.size();
            // ids[i] is the primary key of row i, so exactly one id is generated per combined
            // change.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                BizRoleUg one = del.get(i);
                // Sixteen values are given in column order, matching the sixteen placeholders; the
                // start and end times come straight from the parsed change.
                obj = new Object[]{ids[i], fid, one.getUsrGrpId(), StrUtil.nullAbleStr(one.getUsrGrpName()),
                        StrUtil.nullAbleStr(one.getUsrGrpNumber()),  one.getUsrGrpStdId(),
                        StrUtil.nullAbleStr(one.getUsrGrpStdDesc()), one.getBusiRoleId(),
                        StrUtil.nullAbleStr(one.getBusiRoleNumber()), StrUtil.nullAbleStr(one.getBusiRoleName()),
                        one.getStartTime(), one.getEndTime(), StrUtil.nullAbleStr(one.getOpDesc()),
                        curTime,  one.getDataChangeType().getType(), one.getDataChangeTypeDesc()
                };
                paramList.add(obj);
            }
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log,
                    true);
        } catch (Exception e) {
            log.error("BusiRoleUgLogDiffHandler.saveDiffDetail error,", e);
            // Rethrowing as KDBizException lets saveLogDiff record the failure and skip the
            // influenced-user save and the success mark.
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Fills display fields on the change object itself. Group name, number, UsrGrpStdId and
     * UsrGrpStdDesc are set when the group is found. Role name and number are set from the fname
     * and fnumber entries when the role map has a non-empty entry. Otherwise those fields keep
     * whatever the parsed JSON carried.
     */
    private BizRoleUg full(BizRoleUg bru, Map<Long, UsrGrpUser> usrGrpInfoMap, Map<Long, Map<String, Object>> roleMap,
                           EnumsDataChangeType dataChangeType, String dataChangeTypeDesc, String opDesc) {
        // 初始化基本信息
        Long ugId = bru.getUsrGrpId();
        UsrGrpUser usrGrpUser = usrGrpInfoMap.get(ugId);
        if (null != usrGrpUser) {
            bru.setUsrGrpName(usrGrpUser.getUsrGrpName());
            bru.setUsrGrpNumber(usrGrpUser.getUsrGrpNumber());
            bru.setUsrGrpStdId(usrGrpUser.getUsrGrpStdId());
            bru.setUsrGrpStdDesc(usrGrpUser.getUsrGrpStdDesc());
        }
        Map<String, Object> roleInfoMap = roleMap.get(bru.getBusiRoleId());
        if (null != roleInfoMap && !roleInfoMap.isEmpty()) {
            bru.setBusiRoleName((String)roleInfoMap.get("fname"));
            bru.setBusiRoleNumber((String)roleInfoMap.get("fnumber"));
        }

        bru.setDataChangeType(dataChangeType);
        bru.setDataChangeTypeDesc(dataChangeTypeDesc);
        bru.setOpDesc(opDesc);
        return bru;
    }
}
