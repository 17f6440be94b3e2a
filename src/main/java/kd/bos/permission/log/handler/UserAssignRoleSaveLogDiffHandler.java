/*
 * Turns a compressed diff from a user-role assignment save into log rows. saveLogDiff decompresses
 * the payload, parses it as JSON and reads two optional maps. One holds deleted, added and updated
 * user-role rows, which saveDimRoleDiff groups by dimension type and builds into LogDimRole rows
 * with pur2ldr. The other holds deleted and added dimension-disable rows, which saveDimDisDiff
 * saves. Both steps add to one shared set of affected user ids, which is then resolved to users
 * and recorded, before the log status is set and the extension hook runs. Any exception is caught
 * and its message is stored as the log status.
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
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.PermUserRole;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.LogDimDis;
import kd.bos.permission.log.model.LogDimRole;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.util.StringUtils;

/**
 * 人员分配角色上报，日志差异化处理
 */
public class UserAssignRoleSaveLogDiffHandler implements PermLogDiffHandler{

    private static Log log = LogFactory.getLog(UserAssignRoleSaveLogDiffHandler.class);

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
        // 差异由 saveLogDiff 处理，此处不生成
    }

    /**
     * The diff arrives compressed and is expected to decode to a JSON object with the keys
     * diffPURMap, diffDimDisMap and langStr. Rows saved before an exception stay in place; the
     * catch block only logs the error and changes the status.
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        try{
            String uncompress = StrUtil.uncompress(diffContent);
            ObjectMapper objectMapper = new ObjectMapper();
            // Parsing with the raw Map.class yields nested maps and lists, so the casts below
            // depend on the payload's shape. A value of the wrong type throws ClassCastException,
            // which the catch below records as a failed status.
            Map<String,Object> diffMap = objectMapper.readValue(uncompress, Map.class);
            Map<String, Object> diffPURMap = (Map<String, Object>) diffMap.get("diffPURMap");
            Map<String, Object> diffDimDisMap = (Map<String, Object>) diffMap.get("diffDimDisMap");
            String langStr = (String) diffMap.get("langStr");

            // 收集受影响的人员
            Set<Long> influenceUserIdSet = new HashSet<>(8);
            // Role diffs are handled only when diffPURMap has entries, so a payload carrying only
            // disable changes skips this block.
            if(!CollectionUtils.isEmpty(diffPURMap)){
                // ------------------------
                //--- 维度角色的差异化处理 ---
                // ------------------------
                // 反序列化，提取对象
                ObjectMapper delPURObjMapper = new ObjectMapper();
                // Each list is round-tripped through a JSON string so the untyped nested list
                // becomes a typed List<PermUserRole>. A missing key serializes to "null" and reads
                // back as null, which the next line replaces.
                List<PermUserRole> delPURList = delPURObjMapper.readValue(delPURObjMapper.writeValueAsString(diffPURMap.get("del")), delPURObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
                // Swapping null for an empty list lets saveDimRoleDiff loop over and stream every
                // list without its own null checks.
                delPURList = (null == delPURList) ? new ArrayList<>(0): delPURList;
                ObjectMapper addPURObjMapper = new ObjectMapper();
                List<PermUserRole> addPURList = addPURObjMapper.readValue(addPURObjMapper.writeValueAsString(diffPURMap.get("add")), addPURObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
                addPURList = (null == addPURList) ? new ArrayList<>(0): addPURList;
                ObjectMapper updatePURObjMapper = new ObjectMapper();
                List<PermUserRole> updatePURList = updatePURObjMapper.readValue(updatePURObjMapper.writeValueAsString(diffPURMap.get("update")), updatePURObjMapper.getTypeFactory().constructParametricType(List.class, PermUserRole.class));
                updatePURList = (null == updatePURList) ? new ArrayList<>(0): updatePURList;
                // 保存
                saveDimRoleDiff(fid, delPURList, addPURList, updatePURList, langStr, influenceUserIdSet);
            }

            // Disable diffs carry only del and add lists; there is no update list for them.
            if(!CollectionUtils.isEmpty(diffDimDisMap)){
                // ------------------------
                //--- 维度屏蔽的差异化处理 ---
                // ------------------------
                // 反序列化，提取对象
                ObjectMapper delDimDisObjMapper = new ObjectMapper();
                List<LogDimDis> delDimDisList = delDimDisObjMapper.readValue(delDimDisObjMapper.writeValueAsString(diffDimDisMap.get("del")), delDimDisObjMapper.getTypeFactory().constructParametricType(List.class, LogDimDis.class));
                delDimDisList = (null == delDimDisList) ? new ArrayList<>(0): delDimDisList;
                ObjectMapper addDimDisObjMapper = new ObjectMapper();
                List<LogDimDis> addDimDisList = addDimDisObjMapper.readValue(addDimDisObjMapper.writeValueAsString(diffDimDisMap.get("add")), addDimDisObjMapper.getTypeFactory().constructParametricType(List.class, LogDimDis.class));
                addDimDisList = (null == addDimDisList) ? new ArrayList<>(0): addDimDisList;
                // 保存
                saveDimDisDiff(fid, delDimDisList, addDimDisList, langStr, influenceUserIdSet);
            }

            // 保存受影响的人员
            List<User> userList = UserHelper.getUserListBySet(influenceUserIdSet, langStr);
            // This runs even when both maps were empty, in which case the affected-user set is
            // empty.
            saveInfluenceUser(fid, userList);

            // 及时更新日志状态
            GenDiffService.updateHasGenDiff(fid, "success");
            // 拓展接口，变更信息预留
            permChangedExt("perm_userrole_save", uncompress, fid);

        } catch (Exception e) {
            // The stored status is the exception message, which is null for exceptions created
            // without one.
            log.error("UserAssignRoleSaveLogDiffHandler.saveLogDiff error", e);
            // 更新日志状态为失败
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    /**
     * 维度屏蔽，差异处理
     */
    private void saveDimDisDiff(Long fid, List<LogDimDis> delDimDisList, List<LogDimDis> addDimDisList, String langStr, Set<Long> influenceUserIdSet){
        // Returns without saving when there is nothing to record. Otherwise the next line appends
        // the add entries to the caller's del list in place, and one save writes del entries
        // first, then add entries.
        if(CollectionUtils.isEmpty(delDimDisList) && CollectionUtils.isEmpty(addDimDisList)){
            return;
        }
        delDimDisList.addAll(addDimDisList);
        // Affected users are the distinct user ids across both merged lists.
        Set<Long> delDimDisUserIdSet = delDimDisList.stream().map(LogDimDis::getUserId).collect(Collectors.toSet());
        influenceUserIdSet.addAll(delDimDisUserIdSet);
        // 保存
        LogDimDis.save2DB(delDimDisList, fid);
    }

    /**
     * 维度角色，差异处理
     */
    private void saveDimRoleDiff(Long fid, List<PermUserRole> delPURList, List<PermUserRole> addPURList, List<PermUserRole> updatePURList, String langStr, Set<Long> influenceUserIdSet){
        // Returns without saving or adding affected users when all three lists are empty.
        if(CollectionUtils.isEmpty(delPURList) && CollectionUtils.isEmpty(addPURList) && CollectionUtils.isEmpty(updatePURList)){
            return;
        }
        Set<String> changedRoleIdSet = new HashSet<>(8);
        // KEY-维度控制类型，VALUE-有变化的维度id集合
        Map<String,Set<Long>> dimTypeDimIdMap = new HashMap<>(8);
        // 每个维度可能都有删除、新增、及修改的情况
        for(PermUserRole pur : delPURList){
            // Groups org ids by dimension type across all three lists, so an org that appears in
            // several lists is fetched only once. For example, del {type A, org 1}, add {type A,
            // org 1} and update {type B, org 2} give {A: [1], B: [2]}.
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(),k -> new HashSet<>(8)).add(pur.getForgid());
            influenceUserIdSet.add(pur.getFuserid());
            changedRoleIdSet.add(pur.getFroleid());
        }
        for(PermUserRole pur : addPURList){
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(),k -> new HashSet<>(8)).add(pur.getForgid());
            influenceUserIdSet.add(pur.getFuserid());
            changedRoleIdSet.add(pur.getFroleid());
        }
        for(PermUserRole pur : updatePURList){
            dimTypeDimIdMap.computeIfAbsent(pur.getFdimtype(),k -> new HashSet<>(8)).add(pur.getForgid());
            influenceUserIdSet.add(pur.getFuserid());
            changedRoleIdSet.add(pur.getFroleid());
        }
        if(null == dimTypeDimIdMap || dimTypeDimIdMap.isEmpty()){
            return;
        }
        List<LogDimRole> list = new ArrayList<>(10);
        // The control-type names and role details are looked up once, before the loop. roleMap is
        // keyed by the same string role ids that pur2ldr reads.
        Map<String, Map<String, Object>> permCtrlTypeMap = IsoDimHelper.getPermCtrlTypeMap(langStr);
        Map<String, Map<String, Object>> roleMap = PermRoleHelper.getRoleMap(new LinkedList<>(changedRoleIdSet), langStr);
        // 附加操作描述
        EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
        EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;
        EnumsDataChangeType updateEnum = EnumsDataChangeType.UPDATE;
        String delDesc = ConstantsHelper.getDel();
        String addDesc = ConstantsHelper.getAdd();
        String updateDesc = ConstantsHelper.getUpdate();
        String includeDesc = ConstantsHelper.getInclude();
        String notIncludeDesc = ConstantsHelper.getNotInclude();
        // 每个有变化的维度
        for(Map.Entry<String,Set<Long>> dimTypeDimId : dimTypeDimIdMap.entrySet()){
            String key = dimTypeDimId.getKey();
            Set<Long> value = dimTypeDimId.getValue();
            if(null == value || value.isEmpty()){
                continue;
            }
            // Dimension details are fetched per type, using only the org ids gathered for that
            // type.
            Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(new LinkedList<>(value), key);
            // Every dimension type in the diff must be present in permCtrlTypeMap. Otherwise
            // reading fname on the next line throws, and saveLogDiff records the failure.
            Map<String, Object> dimTypeMap = permCtrlTypeMap.get(key);
            String dimTypeName = (String) dimTypeMap.get("fname");
            String dimTypeNameDesc = ConstantsHelper.getOrgUser(dimTypeName);
            // The operation text is the change word followed by the type-specific description, so
            // a deletion under one type reads differently from a deletion under another.
            String delOpDesc = delDesc + dimTypeNameDesc;
            String addOpDesc = addDesc + dimTypeNameDesc;
            String updateOpDesc = updateDesc + dimTypeNameDesc;
            // Filtering on the current type means each row is converted exactly once, using its
            // own type's dimension map and descriptions.
            List<LogDimRole> del = delPURList.stream().filter(x -> Objects.equals(x.getFdimtype(), key)).map(pur -> pur2ldr(dimMap, roleMap, pur, delEnum, delDesc, delOpDesc, dimTypeName, includeDesc, notIncludeDesc)).collect(Collectors.toList());
            List<LogDimRole> add = addPURList.stream().filter(x -> Objects.equals(x.getFdimtype(), key)).map(pur -> pur2ldr(dimMap, roleMap, pur, addEnum, addDesc, addOpDesc, dimTypeName, includeDesc, notIncludeDesc)).collect(Collectors.toList());
            List<LogDimRole> update = updatePURList.stream().filter(x -> Objects.equals(x.getFdimtype(), key)).map(pur -> pur2ldr(dimMap, roleMap, pur, updateEnum, updateDesc, updateOpDesc, dimTypeName, includeDesc, notIncludeDesc)).collect(Collectors.toList());
            // Within each type, rows come in del, add, update order. The order of the types
            // follows HashMap iteration and is therefore unspecified.
            list.addAll(del);
            list.addAll(add);
            list.addAll(update);
        }
        // All converted rows for every type are written in a single save for this log id.
        LogDimRole.save2DB(list, fid);
    }

    /**
     * 补全维度角色信息
     */
    private LogDimRole pur2ldr(Map<Long, Dim> dimMap, Map<String, Map<String,Object>> roleMap,
        PermUserRole pur, EnumsDataChangeType dataChangeType, String dataChangeTypeDesc, String opDesc,
        String dimTypeName, String includeDesc, String notIncludeDesc){
        LogDimRole ldr = new LogDimRole();
        String froleid = pur.getFroleid();
        ldr.setRoleId(froleid);
        // When the role is not in roleMap, the role number and name stay unset and only the role
        // id is logged.
        Map<String, Object> role = roleMap.get(froleid);
        if(!CollectionUtils.isEmpty(role)){
            ldr.setRoleNumber((String)role.get("fnumber"));
            ldr.setRoleName((String)role.get("fname"));
        }
        Long dimId = pur.getForgid();
        ldr.setDimId(dimId);
        // When the dimension lookup has no entry for the org id, the dimension number and name
        // stay unset.
        Dim dim = dimMap.get(dimId);
        if(null != dim){
            ldr.setDimNumber(dim.getDimNumber());
            ldr.setDimName(dim.getDimName());
        }
        String fisincludesuborg = pur.getFisincludesuborg();
        ldr.setIncludesuborg(fisincludesuborg);
        // The value "1" maps to the include text, any other non-empty value such as "0" maps to
        // the not-include text, and an empty value gives an empty description.
        String fisincludesuborgDesc = StringUtils.isEmpty(fisincludesuborg) ? "" :
                "1".equals(fisincludesuborg) ? includeDesc : notIncludeDesc;
        ldr.setIncludesuborgDesc(fisincludesuborgDesc);
        ldr.setDimType(pur.getFdimtype());
        ldr.setDimTypeDesc(dimTypeName);
        ldr.setFstarttime(pur.getFstarttime());
        ldr.setFendtime(pur.getFendtime());
        // 附加操作描述
        ldr.setDataChangeType(dataChangeType);
        ldr.setDataChangeTypeDesc(dataChangeTypeDesc);
        ldr.setOpDesc(opDesc);
        return ldr;
    }
}
