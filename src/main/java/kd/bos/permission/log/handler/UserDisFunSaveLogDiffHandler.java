/*
 * Stores a compressed diff for the LogDimDis category. saveLogDiff decompresses and parses it, and
 * saveDimDisDiff re-reads the del, add and update entries as LogDimDis. It stamps each entry with
 * its change type and descriptions and saves them in one call with a shared lookup map. If nothing
 * changed, the main log record is deleted. Otherwise, the affected users and a success status are
 * stored, and the decompressed diff is passed to permChangedExt. genLogDiff is empty.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.LogDimDis;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;

public class UserDisFunSaveLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(UserDisFunSaveLogDiffHandler.class);

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {

    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        // Parse errors, wrong map shapes and a missing influenceUsers list all end in the catch
        // below; a missing list makes the HashSet constructor throw.
        try {

            // 1.解析数据
            String uncompress = StrUtil.uncompress(diffContent);
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);
            Map<String, Object> diffDimDisMap = (Map<String, Object>) diffMap.get("diffDimDisMap");
            List<Long> influenceUsers = (List<Long>) diffMap.get("influenceUsers");
            String langStr = (String) diffMap.get("langStr");

            // 2.保存变化详情
            boolean existsDiff = saveDiffDetail(fid, diffDimDisMap, langStr);
            // With no LogDimDis change, the log record is deleted and no status is written.
            if (!existsDiff) {
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }

            // 3.保存主表affectuserlist字段
            List<User> userList = UserHelper.getUserListBySet(new HashSet<>(influenceUsers), langStr);
            saveInfluenceUser(fid, userList);

            // 4.更新主表的状态
            GenDiffService.updateHasGenDiff(fid, "success");

            // 5. 发送消息
            permChangedExt("perm_direct_disperm", uncompress, fid);

        } catch (Exception e) {
            // The exception message replaces the success status, which marks the record as failed.
            log.error("UserDirectDisFunSaveLogDiffHandler.saveLogDiff error", e);
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    private boolean saveDiffDetail(Long fid, Map<String, Object> diffDimDisMap, String langStr) throws Exception {

        // Lookup data is loaded once and handed to LogDimDis.save2DB. Entity names use the request
        // context's language rather than langStr.
        Map<String, Object> paraMap = new HashMap<>(8);
        paraMap.put("allCloudMap", AppHelper.getAllCloudMap());
        paraMap.put("allAppIdNameMap", AppHelper.getAllAppIdNameMap());
        paraMap.put("entityNameMap", FormHelper.getAllEntityNameMap(RequestContext.get().getLang().name()));
        paraMap.put("allPermItemMap", PermItemHelper.getAllPermItemIdNameMap());
        paraMap.put("entPermCtrlTypeMap", IsoDimHelper.getEntPermCtrlTypeMap(null));
        paraMap.put("includeDesc", ConstantsHelper.getInclude());
        paraMap.put("notIncludeDesc", ConstantsHelper.getNotInclude());

        return saveDimDisDiff(fid, diffDimDisMap, langStr, paraMap);
    }

    private boolean saveDimDisDiff(Long fid, Map<String, Object> diffDimDisMap, String langStr,
            Map<String, Object> paraMap) throws Exception {
        // A missing or empty map means no change.
        if (CollectionUtils.isEmpty(diffDimDisMap)) {
            return false;
        }

        // 1.转换删除的变更结果
        ObjectMapper delDimDisObjMapper = new ObjectMapper();
        // Each raw value is written back to JSON and read again as List<LogDimDis>. An absent key
        // reads back as null and becomes an empty list.
        List<LogDimDis> delDimDisList =
                delDimDisObjMapper.readValue(delDimDisObjMapper.writeValueAsString(diffDimDisMap.get("del")),
                        delDimDisObjMapper.getTypeFactory().constructParametricType(List.class, LogDimDis.class));
        delDimDisList = null == delDimDisList ? new ArrayList<LogDimDis>(0) : delDimDisList;

        // 2.转换新增的变更结果
        ObjectMapper addDimDisObjMapper = new ObjectMapper();
        List<LogDimDis> addDimDisList =
                addDimDisObjMapper.readValue(addDimDisObjMapper.writeValueAsString(diffDimDisMap.get("add")),
                        addDimDisObjMapper.getTypeFactory().constructParametricType(List.class, LogDimDis.class));
        addDimDisList = null == addDimDisList ? new ArrayList<LogDimDis>(0) : addDimDisList;

        // 3.转换更新的变更结果
        ObjectMapper updateDimDisObjMapper = new ObjectMapper();
        List<LogDimDis> updateDimDisList =
                updateDimDisObjMapper.readValue(updateDimDisObjMapper.writeValueAsString(diffDimDisMap.get("update")),
                        updateDimDisObjMapper.getTypeFactory().constructParametricType(List.class, LogDimDis.class));
        updateDimDisList = null == updateDimDisList ? new ArrayList<LogDimDis>(0) : updateDimDisList;

        // This category reports no change only when all three lists are empty.
        if (CollectionUtils.isEmpty(delDimDisList) && CollectionUtils.isEmpty(addDimDisList)
                && CollectionUtils.isEmpty(updateDimDisList)) {
            return false;
        }

        // Each group is labelled with its change-type text followed by this function-permission
        // text. For example, a deleted entry gets opDesc = getDel() + getFuncPerm(), type DEL and
        // type description getDel(); added and updated entries follow the same pattern with ADD
        // and UPDATE.
        String funcPermDesc = ConstantsHelper.getFuncPerm();

        if (!CollectionUtils.isEmpty(delDimDisList)) {
            EnumsDataChangeType delDCT = EnumsDataChangeType.DEL;
            String delDesc = ConstantsHelper.getDel();
            String delOpDesc = delDesc + funcPermDesc;
            delDimDisList.stream().forEach(ldd -> {
                ldd.setOpDesc(delOpDesc);
                ldd.setDataChangeType(delDCT);
                ldd.setDataChangeTypeDesc(delDesc);
            });
        }

        if (!CollectionUtils.isEmpty(addDimDisList)) {
            EnumsDataChangeType addDCT = EnumsDataChangeType.ADD;
            String addDesc = ConstantsHelper.getAdd();
            String addOpDesc = addDesc + funcPermDesc;
            addDimDisList.stream().forEach(ldd -> {
                ldd.setOpDesc(addOpDesc);
                ldd.setDataChangeType(addDCT);
                ldd.setDataChangeTypeDesc(addDesc);
            });
        }

        if (!CollectionUtils.isEmpty(updateDimDisList)) {
            EnumsDataChangeType updateDCT = EnumsDataChangeType.UPDATE;
            String updateDesc = ConstantsHelper.getUpdate();
            String updateOpDesc = updateDesc + funcPermDesc;
            updateDimDisList.stream().forEach(ldd -> {
                ldd.setOpDesc(updateOpDesc);
                ldd.setDataChangeType(updateDCT);
                ldd.setDataChangeTypeDesc(updateDesc);
            });

        }

        // The lists are merged in the order delete, add, update after labelling, so each entry
        // carries its own labels into the single save call.
        if (null != addDimDisList) {
            delDimDisList.addAll(addDimDisList);
        }
        if (null != updateDimDisList) {
            delDimDisList.addAll(updateDimDisList);
        }
        LogDimDis.save2DB(delDimDisList, fid, paraMap);

        return true;
    }
}
