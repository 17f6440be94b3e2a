/*
 * Turns a compressed diff of user to business-role assignments into log rows. saveLogDiff
 * decompresses and parses the payload, reads top-level del, add and update lists of UserBusiRole,
 * and gathers the changed user ids and business-role ids. saveDiffDetail then loads user and role
 * details for those ids, and fullUbr fills each entry in place with those details and its change
 * type. save2DB batch-inserts one row per entry, after which the affected users are recorded, the
 * status is set and the extension hook runs. delChildTab clears this handler's two child tables
 * for a log id.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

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
import kd.bos.permission.cache.helper.PermBusiRoleHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.BusiRole;
import kd.bos.permission.model.perm.userbusirole.UserBusiRole;
import kd.bos.util.CollectionUtils;

/**
 * 业务角色分配人员上报，日志差异化处理
 */
public class UserBusiRoleLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(UserBusiRoleLogDiffHandler.class);

    @Override
    public void delChildTab(String fidStr) {
        // Both child tables are cleared by the same log id string: the business-role diff table
        // written by save2DB and the affected-user table.
        PermLogService.delChildTab("t_perm_log_diff_ubizrole", fidStr);
        PermLogService.delChildTab("t_perm_log_user", fidStr);
    }

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        // 差异由 saveLogDiff 处理，此处不生成
    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        try{
            String uncompress = StrUtil.uncompress(diffContent);
            ObjectMapper objectMapper = new ObjectMapper();
            Map<String,Object> diffMap = objectMapper.readValue(uncompress, Map.class);
            String langStr = (String) diffMap.get("langStr");

            // ----------------------
            //---- 简单的差异化处理 ----
            // ----------------------
            // 反序列化，提取对象
            ObjectMapper delObjMapper = new ObjectMapper();
            // The untyped list is round-tripped through JSON to get a typed List<UserBusiRole>. A
            // missing key reads back as null and is replaced with an empty list on the next line.
            List<UserBusiRole> delList = delObjMapper.readValue(delObjMapper.writeValueAsString(diffMap.get("del")), delObjMapper.getTypeFactory().constructParametricType(List.class, UserBusiRole.class));
            delList = (null == delList) ? new ArrayList<>(0): delList;
            ObjectMapper addObjMapper = new ObjectMapper();
            List<UserBusiRole> addList = addObjMapper.readValue(addObjMapper.writeValueAsString(diffMap.get("add")), addObjMapper.getTypeFactory().constructParametricType(List.class, UserBusiRole.class));
            addList = (null == addList) ? new ArrayList<>(0): addList;
            ObjectMapper updateObjMapper = new ObjectMapper();
            List<UserBusiRole> updateList = updateObjMapper.readValue(updateObjMapper.writeValueAsString(diffMap.get("update")), updateObjMapper.getTypeFactory().constructParametricType(List.class, UserBusiRole.class));
            updateList = (null == updateList) ? new ArrayList<>(0): updateList;
            // 收集有变化的人员id和业务角色id
            Set<Long> userIdSet = new HashSet<>(8);
            // Business-role ids are collected as strings and only turned into Long values when
            // roles are looked up.
            Set<String> busiRoleIdSet = new HashSet<>(8);
            if(CollectionUtils.isNotEmpty(delList)){
                for(UserBusiRole one : delList){
                    userIdSet.add(one.getUserId());
                    busiRoleIdSet.add(one.getBusiRoleId());
                }
            }
            if(CollectionUtils.isNotEmpty(addList)){
                for(UserBusiRole one : addList){
                    userIdSet.add(one.getUserId());
                    busiRoleIdSet.add(one.getBusiRoleId());
                }
            }
            if(CollectionUtils.isNotEmpty(updateList)){
                for(UserBusiRole one : updateList){
                    userIdSet.add(one.getUserId());
                    busiRoleIdSet.add(one.getBusiRoleId());
                }
            }
            // 补全基础信息并完成保存
            saveDiffDetail(fid, delList, addList, updateList, userIdSet, busiRoleIdSet, langStr);

            // 保存受影响的人员
            List<User> userList = UserHelper.getUserListBySet(userIdSet, langStr);
            saveInfluenceUser(fid,userList);

            // 及时更新日志状态
            GenDiffService.updateHasGenDiff(fid, "success");
            // 拓展接口，变更信息预留
            permChangedExt("perm_userbizrole", uncompress, fid);

        } catch (Exception e) {
            // On failure, the status records the exception message, and rows already inserted are
            // left in place.
            log.error("UserBusiRoleLogDiffHandler.saveLogDiff error", e);
            // 更新日志状态为失败
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    /**
     * 补全业务角色信息并保存至子表
     * @param fid 日志id
     * @param delList 删除的关系集合
     * @param addList 新增的关系集合
     * @param updateList 修改的关系集合
     * @param changedUserIdSet 修改的人员id
     * @param changedBusiRoleIdSet 修改的业务角色id
     * @param langStr 语言
     */
    private void saveDiffDetail(Long fid, List<UserBusiRole> delList, List<UserBusiRole> addList, List<UserBusiRole> updateList,
        Set<Long> changedUserIdSet, Set<String> changedBusiRoleIdSet, String langStr){
        List<UserBusiRole> list = new ArrayList<>(10);
        Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(changedUserIdSet, langStr);
        // Each business-role id is parsed with Long.valueOf. A non-numeric id throws
        // NumberFormatException, which saveLogDiff catches and records as a failed status.
        Map<Long, BusiRole> busiRoleBaseMap = PermBusiRoleHelper.getBusiRoleBaseMap(changedBusiRoleIdSet.stream().map(x -> Long.valueOf(x)).collect(Collectors.toSet()), null);

        EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
        EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;
        EnumsDataChangeType updateEnum = EnumsDataChangeType.UPDATE;
        String delDesc = ConstantsHelper.getDel();
        String addDesc = ConstantsHelper.getAdd();
        String updateDesc = ConstantsHelper.getUpdate();
        // 操作描述：增删改（人员-业务角色关系）
        String userBusiRoleRelateDesc = ConstantsHelper.getUserBusiRoleRelateDesc();
        // The operation text is the change word followed by the shared user/business-role relation
        // description, and it is the same for every entry of that change type.
        String delOpDesc = delDesc + userBusiRoleRelateDesc;
        String addOpDesc = addDesc + userBusiRoleRelateDesc;
        String updateOpDesc = updateDesc + userBusiRoleRelateDesc;

        // 完善人员、业务角色信息
        delList.stream().forEach(ubr -> fullUbr(userInfoMap, busiRoleBaseMap, ubr, delEnum, delDesc, delOpDesc));
        addList.stream().forEach(ubr -> fullUbr(userInfoMap, busiRoleBaseMap, ubr, addEnum, addDesc, addOpDesc));
        updateList.stream().forEach(ubr -> fullUbr(userInfoMap, busiRoleBaseMap, ubr, updateEnum, updateDesc, updateOpDesc));

        // Rows are inserted in del, add, update order.
        list.addAll(delList);
        list.addAll(addList);
        list.addAll(updateList);
        // 保存至子表
        save2DB(list, fid);
    }

    /**
     * 保存人员分配业务角色日志差异化
     */
    private void save2DB(List<UserBusiRole> diffList, Long fid){
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("t_perm_log_diff_ubizrole");
        sb.append("(fid, fperm_logid, fuser_id, fuser_name, fuser_number, fuser_username, fphone, femail, " +
                  "frole_number, frole_name, fstarttime, fendtime, " +
                  "fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
        // There are sixteen placeholders, one per listed column. The Object[] built below must
        // keep exactly this column order.
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        int size = diffList.size();
        // One generated id is taken for each row, and row i uses ids[i].
        long[] ids = ID.genLongIds(size);
        List<Object[]> paramList = new ArrayList<>(size);
        // Every row in one save shares the same creation time.
        LocalDateTime curTime = LocalDateTime.now();
        Object[] obj = null;
        for (int i = 0; i < size; i++) {
            UserBusiRole one = diffList.get(i);
            String busiRoleNumber =   StrUtil.nullAbleStr(one.getBusiRoleNumber());
            String busiRoleName =  StrUtil.nullAbleStr(one.getBusiRoleName());
            String trueName =   StrUtil.nullAbleStr(one.getTrueName());
            String userNumber =  StrUtil.nullAbleStr(one.getUserNumber());
            String userName =  StrUtil.nullAbleStr(one.getUserName());
            String phone = StrUtil.nullAbleStr(one.getPhone());
            String email = StrUtil.nullAbleStr(one.getEmail());
            String opDesc =  StrUtil.nullAbleStr(one.getOpDesc());
            // getDataChangeType() is set by fullUbr for every entry before this call, so getType()
            // has a value here. Start and end times are passed through unchanged.
            obj = new Object[]{ids[i], fid, one.getUserId(), trueName, userNumber, userName, phone, email,
                    busiRoleNumber, busiRoleName, one.getStartTime(), one.getEndTime(),
                    opDesc, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
            paramList.add(obj);
        }
        // Rows are written in batches to the log database route.
        SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
    }

    /**
     * 补全业务角色信息
     */
    private void fullUbr(Map<Long, User> userInfoMap, Map<Long, BusiRole> busiRoleBaseMap, UserBusiRole ubr,
        EnumsDataChangeType dataChangeType, String dataChangeTypeDesc, String opDesc){
        Long fuserid = ubr.getUserId();
        // Users missing from the lookup leave the name, number, username, phone and email unset.
        User user = userInfoMap.get(fuserid);
        if(null != user){
            ubr.setTrueName(user.getFtruename());
            ubr.setUserNumber(user.getFnumber());
            ubr.setUserName(user.getFusername());
            ubr.setPhone(user.getFphone());
            ubr.setEmail(user.getFemail());
        }
        // The id is parsed again here, so the lookup key matches the Long keys built in
        // saveDiffDetail.
        BusiRole busiRole = busiRoleBaseMap.get(Long.valueOf(ubr.getBusiRoleId()));
        if(null != busiRole){
            ubr.setBusiRoleNumber(busiRole.getNumber());
            ubr.setBusiRoleName(busiRole.getName());
        }
        // 附加信息
        ubr.setDataChangeType(dataChangeType);
        ubr.setDataChangeTypeDesc(dataChangeTypeDesc);
        ubr.setOpDesc(opDesc);
    }

}
