/*
 * Records the function-permission changes of a role batch assignment. saveLogDiff uncompresses the
 * diff and reads its "del" and "add" lists of PermItem. It then reads the operation item id from
 * the log record fid and takes the users linked to that id as the affected users. saveDiffDetail
 * maps each item to a LogFuncPerm and saves deletions followed by additions in one call.
 * Afterwards the status is set to "success" and permChangedExt runs with "perm_role"; any
 * exception instead stores its message as the status.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.model.permbase.PermItem;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.LogFuncPerm;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;

public class CommonRoleBatchAssignPermLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(CommonRoleBatchAssignPermLogDiffHandler.class);



    /**
     * Left empty: this handler works only from the diff content given to saveLogDiff.
     */
    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {}

    /**
     * 保存差异日志
     *
     * @param fid id
     * @param diffContent 差异内容
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {

        try {

            // 解压缩
            String uncompress = StrUtil.uncompress(diffContent);
            // 转为map
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);
            // 获取语言
            String langStr = (String) diffMap.get("langStr");

            // 删除
            ObjectMapper delObjMapper = new ObjectMapper();
            // The list is round-tripped through JSON to turn the plain maps into typed PermItem
            // objects. A missing key gives null, which is then replaced by an empty list.
            List<PermItem> delList = delObjMapper.readValue(delObjMapper.writeValueAsString(diffMap.get("del")),
                    delObjMapper.getTypeFactory().constructParametricType(List.class, PermItem.class));
            delList = null == delList ? new ArrayList<>(0) : delList;

            // 新增
            ObjectMapper addObjMapper = new ObjectMapper();
            List<PermItem> addList = addObjMapper.readValue(addObjMapper.writeValueAsString(diffMap.get("add")),
                    addObjMapper.getTypeFactory().constructParametricType(List.class, PermItem.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            // 操作项
            Map<String, String> selectField = new HashMap<>(8);
            // Asks for column fop_item_id of log record fid and returns it under the alias
            // "itemId".
            selectField.put("itemId", "fop_item_id");
            Map<String, String> results = PermLogService.selectSingleFromPermLog(selectField, fid);
            // If the log record is not found, the method returns without saving any rows and
            // without updating the diff status.
            if (null == results || results.isEmpty()) {
                return;
            }
            String opItemId = results.get("itemId");
            // 关联用户
            Map<String, Set<Long>> roleUserIdSetMap = PermRoleHelper.getRoleUserIdSetMap(Collections.singleton(opItemId));
            // The item id serves as the key for both lookup and result. If the map has no entry
            // for it, null is passed on as the user set.
            Set<Long> userIds = roleUserIdSetMap.get(opItemId);

            // 保存明细
            saveDiffDetail(fid, delList, addList);

            // 保存受影响人明细
            List<User> userList = UserHelper.getUserListBySet(userIds, langStr);
            saveInfluenceUser(fid, userList);

            // 更新成功状态
            GenDiffService.updateHasGenDiff(fid, "success");

            permChangedExt("perm_role", uncompress, fid);

        } catch (Exception e) {
            log.error("CommonRoleBatchAssignPermLogDiffHandler.saveLogDiff error", e);
            // 更新异常状态
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }

    }

    /**
     * 保存差异日志明细
     *
     * @param fid 业务id
     * @param delList 删除权限列表
     * @param addList 新增权限监理
     */
    private void saveDiffDetail(Long fid, List<PermItem> delList, List<PermItem> addList) {

        // 操作类型
        EnumsDataChangeType delEnum = EnumsDataChangeType.DEL;
        EnumsDataChangeType addEnum = EnumsDataChangeType.ADD;
        EnumsDataChangeType updateEnum = EnumsDataChangeType.UPDATE;

        // 操作类型描述
        String constDesc = ConstantsHelper.getFuncPerm();

        String delDesc = ConstantsHelper.getDel();
        String delOpDesc = delDesc + constDesc;
        String addDesc = ConstantsHelper.getAdd();
        String addOpDesc = addDesc + constDesc;
        List<LogFuncPerm> del = delList.stream()
                .map(permItem -> permItem2LogFuncPerm(permItem, delEnum, delDesc, delOpDesc))
                .collect(Collectors.toList());
        List<LogFuncPerm> add = addList.stream()
                .map(permItem -> permItem2LogFuncPerm(permItem, addEnum, addDesc, addOpDesc))
                .collect(Collectors.toList());
        // The additions are appended to the deletion list, so a single save stores deletions first
        // and then additions.
        del.addAll(add);
        LogFuncPerm.save2DB(del, fid);
    }

    /**
     * Copies the item's permission, entity, cloud and app ids and names into a log row, together
     * with its change type and texts.
     */
    private LogFuncPerm permItem2LogFuncPerm(PermItem permItem, EnumsDataChangeType dataChangeType,
            String dataChangeTypeDesc, String opDesc) {
        LogFuncPerm logFuncPerm = new LogFuncPerm();
        logFuncPerm.setPermItemId(permItem.getPermItemId());
        logFuncPerm.setPermItemName(permItem.getPermItemName());
        logFuncPerm.setEntityId(permItem.getEntityId());
        logFuncPerm.setEntityName(permItem.getEntityName());
        logFuncPerm.setCloudId(permItem.getCloudId());
        logFuncPerm.setCloudName(permItem.getCloudName());
        logFuncPerm.setAppId(permItem.getAppId());
        logFuncPerm.setAppName(permItem.getAppName());
        logFuncPerm.setDataChangeType(dataChangeType);
        logFuncPerm.setDataChangeTypeDesc(dataChangeTypeDesc);
        logFuncPerm.setOpDesc(opDesc);
        return logFuncPerm;
    }
}
