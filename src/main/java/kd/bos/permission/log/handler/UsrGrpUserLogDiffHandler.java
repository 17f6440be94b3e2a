/*
 * Records user-group membership changes for one permission log id. saveLogDiff decompresses the
 * diff JSON, rebuilds the del and add lists of UsrGrpUser and collects the user and group ids.
 * When neither list yields an id, it deletes the log entry itself and stops. Otherwise it loads
 * user and group display data, fills each entry through fullugu inside saveDiffDetail,
 * bulk-inserts the rows with save2DB and records the affected users. It then marks the diff status
 * "success" and calls permChangedExt; any exception stores its message as the status instead.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.UserGroupHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.model.log.UsrGrpUser;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.enums.GrpUsrFromTypeEnum;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;

public class UsrGrpUserLogDiffHandler implements PermLogDiffHandler {
    private static Log log = LogFactory.getLog(UsrGrpUserLogDiffHandler.class);


    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {

    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        String uncompress = null;
        try {
            uncompress = StrUtil.uncompress(diffContent);
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);
            String langStr = (String) diffMap.get("langStr");
            ObjectMapper delObjMapper = new ObjectMapper();
            // The value goes through a JSON round trip to get a typed list. A missing key becomes
            // "null" and reads back as null, which the next line replaces with an empty list.
            List<UsrGrpUser> delList = delObjMapper.readValue(delObjMapper.writeValueAsString(diffMap.get("del")), delObjMapper.getTypeFactory().constructParametricType(List.class, UsrGrpUser.class));
            delList = null == delList ? new ArrayList<>(0) : delList;
            ObjectMapper addObjMapper = new ObjectMapper();
            List<UsrGrpUser> addList = addObjMapper.readValue(addObjMapper.writeValueAsString(diffMap.get("add")), addObjMapper.getTypeFactory().constructParametricType(List.class, UsrGrpUser.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            Set<Long> userIdSet = new HashSet<>(8);
            Set<Long> groupIdSet = new HashSet<>(8);
            // Only delete and add entries exist here; membership changes have no update list.
            for(UsrGrpUser usrGrpUser : delList) {
                userIdSet.add(usrGrpUser.getUserId());
                groupIdSet.add(usrGrpUser.getUsrGrpId());
            }
            for(UsrGrpUser usrGrpUser : addList) {
                userIdSet.add(usrGrpUser.getUserId());
                groupIdSet.add(usrGrpUser.getUsrGrpId());
            }

            // 当用户集合、用户组集合都为空,不产生记录
            if((null == userIdSet || userIdSet.isEmpty()) && (null == groupIdSet || groupIdSet.isEmpty())) {
                // Deletes the log record for this fid, so a change with no members leaves no log
                // entry at all.
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }

            Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(userIdSet, langStr);
            // Groups are looked up without langStr, while users use it for their display data.
            Map<Long, UsrGrpUser> usrGrpInfoMap = UserGroupHelper.getUsrGrpInfoMapByIds(groupIdSet);

            saveDiffDetail(fid, delList, addList, userInfoMap, usrGrpInfoMap);
            // Only users that getUserInfoMapByIds found are recorded, so ids with no matching user
            // are left out here.
            saveInfluenceUser(fid, userInfoMap.values().stream().collect(Collectors.toList()));
            GenDiffService.updateHasGenDiff(fid, "success");
            permChangedExt("bos_usergroupstaff", uncompress, fid);
        } catch (Exception e) {
            log.error("UsrGrpUserLogDiffHandler.saveLogDiff error", e);
            // The failure is logged and stored as the status, and nothing is rethrown to the
            // caller.
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }

    }

    private void saveDiffDetail(Long fid, List<UsrGrpUser> delList, List<UsrGrpUser> addList, Map<Long, User> userInfoMap, Map<Long, UsrGrpUser> usrGrpInfoMap) {
        EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
        EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;
        String userGroupUserRelate = ConstantsHelper.getUserGroupUserRelate();
        String delDesc = ConstantsHelper.getDel();
        // The operation text is the change word followed by the user-group/user relation text, for
        // example the delete word plus the relation text.
        String delOpDesc = delDesc + userGroupUserRelate;
        String addDesc = ConstantsHelper.getAdd();
        String addOpDesc = addDesc + userGroupUserRelate;
        List<UsrGrpUser> del = delList.stream().map(ugu -> fullugu(ugu, userInfoMap, usrGrpInfoMap, delEnum, delDesc, delOpDesc)).collect(Collectors.toList());
        List<UsrGrpUser> add = addList.stream().map(ugu -> fullugu(ugu, userInfoMap, usrGrpInfoMap, addEnum, addDesc, addOpDesc)).collect(Collectors.toList());
        // Add rows are appended to the delete list, so deletions come before additions in the
        // insert.
        del.addAll(add);
        save2DB(del, fid);
    }

    /**
     * Fills and returns the same object it receives, so the entries of delList and addList are
     * changed in place. The true name goes into userName and the login name into userUserName.
     * Missing user or group data leaves those fields unset.
     */
    private UsrGrpUser fullugu(UsrGrpUser ugu, Map<Long, User> userInfoMap, Map<Long, UsrGrpUser> usrGrpInfoMap, EnumsDataChangeType dataChangeType, String dataChangeTypeDesc, String opDesc) {
        User user = userInfoMap.get(ugu.getUserId());
        if(null != user) {
            ugu.setUserNumber(user.getFnumber());
            ugu.setUserName(user.getFtruename());
            ugu.setUserUserName(user.getFusername());
            ugu.setPhone(user.getFphone());
            ugu.setEmail(user.getFemail());
        }
        UsrGrpUser usrGrpUser = usrGrpInfoMap.get(ugu.getUsrGrpId());
        if(null != usrGrpUser) {
            ugu.setUsrGrpNumber(usrGrpUser.getUsrGrpNumber());
            ugu.setUsrGrpName(usrGrpUser.getUsrGrpName());
        }
        ugu.setDataChangeType(dataChangeType);
        ugu.setDataChangeTypeDesc(dataChangeTypeDesc);
        ugu.setOpDesc(opDesc);

        return ugu;
    }

    private void save2DB(List<UsrGrpUser> diffList, Long fid) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("t_perm_log_diff_usrgrpu");
        sb.append("(fid, fperm_logid, fusrgrp_id, fusrgrp_name, fusrgrp_number, fuser_id, fuser_name, fuser_number, fuser_username, fphone, femail, " +
                "ffrom_type, ffrom_type_desc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        int size = diffList.size();
        // One generated id per row, aligned by index with diffList.
        long[] ids = ID.genLongIds(size);

        List<Object[]> paramList = new ArrayList<>(size);
        // Every row in this call shares one creation time.
        LocalDateTime curTime = LocalDateTime.now();
        Object[] obj = null;
        for (int i = 0; i < size; i++) {
            UsrGrpUser one = diffList.get(i);
            String usrGrpName = StrUtil.nullAbleStr(one.getUsrGrpName());
            String usrGrpNumber = StrUtil.nullAbleStr(one.getUsrGrpNumber());
            String userName = StrUtil.nullAbleStr(one.getUserName());
            String userNumber = StrUtil.nullAbleStr(one.getUserNumber());
            String userUserName = StrUtil.nullAbleStr(one.getUserUserName());
            String phone = StrUtil.nullAbleStr(one.getPhone());
            String email = StrUtil.nullAbleStr(one.getEmail());
            String fromType = StrUtil.nullAbleStr(one.getFromType());
            // The from-type description is looked up from the stored from-type string. nullAbleStr
            // also covers a null result from that lookup.
            String fromTypeDesc = StrUtil.nullAbleStr(GrpUsrFromTypeEnum.getDesc(fromType));
            String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
            // The order must match the 17 columns listed in the insert statement. The change type
            // is stored as its getType() code.
            obj = new Object[]{
                    ids[i], fid, one.getUsrGrpId(), usrGrpName, usrGrpNumber, one.getUserId(),
                    userName, userNumber, userUserName, phone, email, fromType, fromTypeDesc, opDesc, curTime, one.getDataChangeType().getType(),
                    one.getDataChangeTypeDesc()
            };
            paramList.add(obj);
        }

        // Batched insert on the log database route, using the same batch-size constant as the
        // user-role handler.
        SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000,
                DBRoute.log, true);

    }


}
