/*
 * Turns a compressed diff of user, role and organization assignments into log detail rows and
 * affected-user rows. saveLogDiff uncompresses the content, reads the "del", "add" and "update"
 * lists of PermUserRole, and collects the user ids from all three. saveDiffDetail groups the
 * records by dimension type, looks up dimension, user and type names, and maps each record through
 * pur2ldu to a LogDimUser before a single save2DB call. After the detail rows and affected users
 * are saved, the diff status becomes "success" and permChangedExt runs; any exception instead
 * stores its message as the status.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.PermUserRole;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.LogDimUser;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.util.StringUtils;

public class CommonRoleAssignOrgUserLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(CommonRoleAssignOrgUserLogDiffHandler.class);


    /**
     * Left empty: this handler builds nothing from before and after images, and all of its output
     * comes from saveLogDiff.
     */
    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {

        // do nothing

    }

    /**
     * 保存差异日志
     *
     * @param fid id
     * @param diffContent 差异内容
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {

        // Every parsing, lookup and save step sits inside this try, so the method does not throw.
        // On failure the log's diff status receives the exception message instead of "success".
        try {

            // 解压缩
            String uncompress = StrUtil.uncompress(diffContent);
            // 转为map
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);
            // 获取语言
            String langStr = (String) diffMap.get("langStr");

            // 删除
            ObjectMapper delObjMapper = new ObjectMapper();
            // The generic map holds the list as plain maps, so it is written back to JSON and read
            // again as List<PermUserRole> to get typed objects. A missing key yields null, which
            // round-trips to a null list and is then replaced by an empty one.
            List<PermUserRole> delList = delObjMapper.readValue(delObjMapper.writeValueAsString(diffMap.get("del")),
                    delObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
            delList = null == delList ? new ArrayList<>(0) : delList;

            // 新增
            ObjectMapper addObjMapper = new ObjectMapper();
            List<PermUserRole> addList = addObjMapper.readValue(addObjMapper.writeValueAsString(diffMap.get("add")),
                    addObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            // 编辑
            ObjectMapper updateObjMapper = new ObjectMapper();
            List<PermUserRole> updateList = updateObjMapper.readValue(updateObjMapper.writeValueAsString(diffMap.get("update")),
                    updateObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // 变更权限的用户id，用于保存受影响人信息
            Set<Long> delUserIdSet = delList.stream().map(PermUserRole::getFuserid).collect(Collectors.toSet());
            Set<Long> addUserIdSet = addList.stream().map(PermUserRole::getFuserid).collect(Collectors.toSet());
            Set<Long> updateUserIdSet = updateList.stream().map(PermUserRole::getFuserid).collect(Collectors.toSet());
            delUserIdSet.addAll(addUserIdSet);
            delUserIdSet.addAll(updateUserIdSet);

            // 保存明细
            saveDiffDetail(fid, delList, addList, updateList, delUserIdSet, langStr);

            // 保存受影响人明细
            List<User> userList = UserHelper.getUserListBySet(delUserIdSet, langStr);
            // saveInfluenceUser is not declared in this class, so it comes from the
            // PermLogDiffHandler interface.
            saveInfluenceUser(fid, userList);

            // 更新成功状态
            GenDiffService.updateHasGenDiff(fid, "success");

            // This runs after the status is set to "success". An exception here is caught below
            // and overwrites that status with its message.
            permChangedExt("perm_userrole_multype", uncompress, fid);

        } catch (Exception e) {

            // The exception is logged before the status is updated.
            log.error("CommonRoleAssignOrgUserLogDiffHandler.saveLogDiff error", e);
            // 更新异常状态
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }

    }

    /**
     * 保存差异日志明细
     *
     * @param fid id
     * @param delList 删除权限列表
     * @param addList 新增权限监理
     * @param changedUserIdSet 变更权限的用户id
     */
    private void saveDiffDetail(Long fid, List<PermUserRole> delList, List<PermUserRole> addList,
            List<PermUserRole> updateList, Set<Long> changedUserIdSet, String langStr) {

        // 数据隔离维度 类型-id
        Map<String, Set<Long>> dimTypeDimIdMap = new HashMap<>(8);
        // Maps each dimension type to the set of organization ids used across all three lists, so
        // dimension names are fetched once per type. For example, records (A,10), (A,11) and
        // (B,10) give {A:{10,11}, B:{10}}.
        for (PermUserRole pur : delList) {
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(), k -> new HashSet<>(8)).add(pur.getForgid());
        }
        for (PermUserRole pur : addList) {
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(), k -> new HashSet<>(8)).add(pur.getForgid());
        }
        for (PermUserRole pur : updateList) {
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(), k -> new HashSet<>(8)).add(pur.getForgid());
        }
        // With all three lists empty, nothing is written and save2DB is not called.
        if (null == dimTypeDimIdMap || dimTypeDimIdMap.isEmpty()) {
            return;
        }
        // Collects rows for every dimension type, so the whole diff is saved in one call at the
        // end.
        List<LogDimUser> list = new ArrayList<>(10);
        // 数据隔离维度-类型-名称
        Map<String, Map<String, Object>> permCtrlTypeMap = IsoDimHelper.getPermCtrlTypeMap(langStr);
        // 维度对应的用户信息
        Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(changedUserIdSet, langStr);
        // 操作类型
        EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
        EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;
        EnumsDataChangeType updateEnum = EnumsDataChangeType.UPDATE;
        // 操作类型描述
        String delDesc = ConstantsHelper.getDel();
        String addDesc = ConstantsHelper.getAdd();
        String updateDesc = ConstantsHelper.getUpdate();
        // 范围
        String includeDesc = ConstantsHelper.getInclude();
        String notIncludeDesc = ConstantsHelper.getNotInclude();
        // For each dimension type, the dimension names are loaded for that type's ids, and its
        // display name is built into the operation texts. Each operation text is the action word
        // followed by the organization-user phrase.
        for (Map.Entry<String, Set<Long>> dimTypeDimId : dimTypeDimIdMap.entrySet()) {
            String key = dimTypeDimId.getKey();
            Set<Long> value = dimTypeDimId.getValue();
            if (null == value || value.isEmpty()) {
                continue;
            }
            // 数据隔离维度-id-名称
            Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(new LinkedList<>(value), key);
            // 数据隔离维度-类型-名称
            Map<String, Object> dimTypeMap = permCtrlTypeMap.get(key);
            String dimTypeName = (String) dimTypeMap.get("fname");
            // 操作描述
            String orgUserDesc = ConstantsHelper.getOrgUser(dimTypeName);
            String delOpDesc = delDesc + orgUserDesc;
            String addOpDesc = addDesc + orgUserDesc;
            String updateOpDesc = updateDesc + orgUserDesc;
            // Filtering by type places each record in exactly one group. Within a type, rows are
            // ordered deletions, then additions, then updates, while the order between types
            // follows HashMap iteration.
            List<LogDimUser> del = delList.stream().filter(x -> Objects.equals(x.getFdimtype(), key))
                    .map(pur -> pur2ldu(dimMap, userInfoMap, pur, delEnum, delDesc, delOpDesc, dimTypeName, includeDesc,
                            notIncludeDesc)).collect(Collectors.toList());
            List<LogDimUser> add = addList.stream().filter(x -> Objects.equals(x.getFdimtype(), key))
                    .map(pur -> pur2ldu(dimMap, userInfoMap, pur, addEnum, addDesc, addOpDesc, dimTypeName, includeDesc,
                            notIncludeDesc)).collect(Collectors.toList());
            List<LogDimUser> update = updateList.stream().filter(x -> Objects.equals(x.getFdimtype(), key))
                    .map(pur -> pur2ldu(dimMap, userInfoMap, pur, updateEnum, updateDesc, updateOpDesc, dimTypeName,
                            includeDesc, notIncludeDesc)).collect(Collectors.toList());
            list.addAll(del);
            list.addAll(add);
            list.addAll(update);
        }

        // All rows are stored against log id fid.
        LogDimUser.save2DB(list, fid);

    }

    /**
     * Copies one PermUserRole into a log row. User and dimension details stay unset when the
     * lookup maps have no entry for the record's user id or organization id.
     */
    private LogDimUser pur2ldu(Map<Long, Dim> dimMap, Map<Long, User> userInfoMap, PermUserRole pur, EnumsDataChangeType dataChangeType, String dataChangeTypeDesc, String opDesc, String dimTypeName, String includeDesc,
            String notIncludeDesc) {
        LogDimUser ldu = new LogDimUser();

        Long fuserid = pur.getFuserid();
        ldu.setUserId(fuserid);
        User user = userInfoMap.get(fuserid);
        if (null != user) {
            ldu.setTrueName(user.getFtruename());
            ldu.setUserNumber(user.getFnumber());
            ldu.setUserName(user.getFusername());
            ldu.setPhone(user.getFphone());
            ldu.setEmail(user.getFemail());
        }

        Long dimId = pur.getForgid();
        ldu.setDimId(dimId);
        Dim dim = dimMap.get(dimId);
        if (null != dim) {
            ldu.setDimNumber(dim.getDimNumber());
            ldu.setDimName(dim.getDimName());
        }

        // 范围
        String fisincludesuborg = pur.getFisincludesuborg();
        ldu.setIncludesuborg(fisincludesuborg);
        // A value of "1" maps to the include text, any other non-empty value to the not-include
        // text, and null or empty to "".
        String fisincludesuborgDesc = StringUtils.isEmpty(fisincludesuborg) ? "" :
                "1".equals(fisincludesuborg) ? includeDesc : notIncludeDesc;
        ldu.setIncludesuborgDesc(fisincludesuborgDesc);

        ldu.setDimType(pur.getFdimtype());
        // The description is the type name taken from permCtrlTypeMap, the same one used in
        // opDesc.
        ldu.setDimTypeDesc(dimTypeName);

        ldu.setStarTime(pur.getFstarttime());
        ldu.setEndTime(pur.getFendtime());

        ldu.setDataChangeType(dataChangeType);
        ldu.setDataChangeTypeDesc(dataChangeTypeDesc);
        ldu.setOpDesc(opDesc);

        return ldu;
    }


}
