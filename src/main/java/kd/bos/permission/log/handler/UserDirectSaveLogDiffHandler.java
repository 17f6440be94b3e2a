/*
 * Stores a precomputed, compressed permission diff for a user's direct permission save.
 * saveLogDiff decompresses and parses the JSON, then saveDiffDetail passes each category
 * (function, field, Fps, and the Dr/DrPr pair) to its saver along with one shared lookup map. Each
 * saver re-reads its raw del, add and update entries as typed lists, merges them and writes them
 * through a model or helper class. If no category reports a change, the main log record is
 * deleted. Otherwise, the affected users and a success status are stored, and the decompressed
 * diff is passed to permChangedExt. genLogDiff is empty.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.DimNewDrPermHelper;
import kd.bos.permission.cache.helper.DimNewDrPrPermHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.log.model.LogDimField;
import kd.bos.permission.log.model.LogDimFps;
import kd.bos.permission.log.model.LogDimFunc;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.DimNewDrPerm;
import kd.bos.permission.model.perm.DimNewDrPrPerm;

public class UserDirectSaveLogDiffHandler implements PermLogDiffHandler {

    private static Log log = LogFactory.getLog(UserDirectSaveLogDiffHandler.class);

    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {

    }

    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        // Any exception lands in the catch, which logs it and stores its message as the record's
        // status. This includes parse errors, cast failures on the expected map shapes and a
        // missing influenceUsers list.
        try {

            // 1.解析数据
            String uncompress = StrUtil.uncompress(diffContent);
            Map<String, Object> diffMap = new ObjectMapper().readValue(uncompress, Map.class);
            // The parser returns plain Maps and Lists, so each category stays untyped until its
            // saver re-reads it.
            Map<String, Object> diffDimFuncMap = (Map<String, Object>) diffMap.get("diffDimFuncMap");
            Map<String, Object> diffDimFieldMap = (Map<String, Object>) diffMap.get("diffDimFieldMap");
            Map<String, Object> diffDimFpsMap = (Map<String, Object>) diffMap.get("diffDimFpsMap");
            Map<String, Object> diffDrAndPrMap = (Map<String, Object>) diffMap.get("diffDrAndPrMap");
            // User ids arrive as strings and are converted to Long below.
            List<String> influenceUsers = (List<String>) diffMap.get("influenceUsers");
            String langStr = (String) diffMap.get("langStr");

            // 2.保存变化详情
            boolean existsDiff = saveDiffDetail(fid, diffDimFuncMap, diffDimFieldMap, diffDimFpsMap, diffDrAndPrMap,
                    langStr);
            // When no category changed, the log record is removed entirely and no status is
            // written, so an empty save leaves no log entry.
            if (!existsDiff) {
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }

            // 3.保存主表affectuserlist字段
            Set<Long> influenceUserIdSet = influenceUsers.stream().map(x -> Long.valueOf(x)).collect(Collectors.toSet());
            List<User> userList = UserHelper.getUserListBySet(influenceUserIdSet, langStr);
            saveInfluenceUser(fid, userList);

            // 4.更新主表的状态
            GenDiffService.updateHasGenDiff(fid, "success");

            // 5. 发送消息
            permChangedExt("perm_userpermdetail", uncompress, fid);

        } catch (Exception e) {
            // A failure here leaves no success status; the exception message is stored in its
            // place.
            log.error("UserDirectSaveLogDiffHandler.saveLogDiff error", e);
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    /**
     * 保存变化详情
     * 
     * @param fid 主键
     * @param diffDimFuncMap 功能权限变化
     * @param diffDimFieldMap 字段权限变化
     * @param diffDimFpsMap 属性字段变化
     * @return true表示有变化
     */
    private boolean saveDiffDetail(Long fid, Map<String, Object> diffDimFuncMap, Map<String, Object> diffDimFieldMap,
            Map<String, Object> diffDimFpsMap, Map<String, Object> diffDrAndPrMap, String langStr) throws Exception {

        // Lookup data is fetched once and passed to every saver as paraMap, so no category has to
        // reload it. Entity names are loaded in the request context's language rather than in
        // langStr.
        Map<String, Object> paraMap = new HashMap<>(8);
        paraMap.put("allCloudMap", AppHelper.getAllCloudMap());
        paraMap.put("allAppIdNameMap", AppHelper.getAllAppIdNameMap());
        paraMap.put("entityNameMap", FormHelper.getAllEntityNameMap(RequestContext.get().getLang().name()));
        paraMap.put("allPermItemMap", PermItemHelper.getAllPermItemIdNameMap());
        paraMap.put("entPermCtrlTypeMap", IsoDimHelper.getEntPermCtrlTypeMap(null));
        paraMap.put("includeDesc", ConstantsHelper.getInclude());
        paraMap.put("notIncludeDesc", ConstantsHelper.getNotInclude());

        // 1.保存功能权限变更信息
        boolean dimFuncPermDiff = saveDimFuncDiff(fid, diffDimFuncMap, langStr, paraMap);

        // 2.保存字段权限变更信息
        boolean dimFieldDiff = saveDimFieldDiff(fid, diffDimFieldMap, langStr, paraMap);

        // 3.保存属性字段变更信息
        boolean dimFpsDiff = LogDimFps.saveDimFpsDiff(fid, diffDimFpsMap, langStr, paraMap);

        // 4.保存基础设置对象、业务对象变更信息
        boolean dimDrAndPrDiff = saveDrAndPrDiff(fid, diffDrAndPrMap, langStr, paraMap);

        // Every saver has already run at this point, so each category is written even when an
        // earlier one reported a change. Folding the four calls into one || expression would skip
        // the later savers.
        return dimFuncPermDiff || dimFieldDiff || dimFpsDiff || dimDrAndPrDiff;
    }

    private boolean saveDrAndPrDiff(Long fid, Map<String, Object> diffDrAndPrMap, String langStr,
            Map<String, Object> paraMap) throws Exception {
        // A missing or empty map means this category has no change.
        if (CollectionUtils.isEmpty(diffDrAndPrMap)) {
            return false;
        }

        // The Dr and DrPr sub-maps are saved independently, and a change in either one counts.
        Map<String, Object> newDrMap = (Map<String, Object>) diffDrAndPrMap.get("newDrMap");
        boolean drDiff = saveDrDiff(fid, newDrMap, langStr, paraMap);

        Map<String, Object> newDrPrMap = (Map<String, Object>) diffDrAndPrMap.get("newDrPrMap");
        boolean drprDiff = saveDrPrDiff(fid, newDrPrMap, langStr, paraMap);

        // Both savers run before their results are combined, for the same reason as in
        // saveDiffDetail.
        return drDiff || drprDiff;
    }

    private boolean saveDrPrDiff(Long fid, Map<String, Object> newDrPrMap, String langStr, Map<String, Object> paraMap)
            throws Exception {
        // A missing or empty map means no DrPr change.
        if (CollectionUtils.isEmpty(newDrPrMap)) {
            return false;
        }

        // 1.转换删除的prperm
        ObjectMapper delDrPrObjMapper = new ObjectMapper();
        // The nested value is still a generic list of maps, so it is written back to JSON and read
        // again as List<DimNewDrPrPerm>. An absent key gives null, which serializes to "null",
        // reads back as null and is replaced by an empty list below.
        List<DimNewDrPrPerm> delDrPrList =
                delDrPrObjMapper
                        .readValue(delDrPrObjMapper.writeValueAsString(newDrPrMap.get("delDrPr")),
                                delDrPrObjMapper.getTypeFactory().constructParametricType(List.class,
                                        DimNewDrPrPerm.class));
        delDrPrList = null == delDrPrList ? new ArrayList<DimNewDrPrPerm>(0) : delDrPrList;

        // 2.转换新增的prperm
        ObjectMapper addDrPrObjMapper = new ObjectMapper();
        List<DimNewDrPrPerm> addDrPrList =
                addDrPrObjMapper
                        .readValue(addDrPrObjMapper.writeValueAsString(newDrPrMap.get("addDrPr")),
                                addDrPrObjMapper.getTypeFactory().constructParametricType(List.class,
                                        DimNewDrPrPerm.class));
        addDrPrList = null == addDrPrList ? new ArrayList<DimNewDrPrPerm>(0) : addDrPrList;

        // 3.转换更新的prperm
        ObjectMapper updateDrPrObjMapper = new ObjectMapper();
        List<DimNewDrPrPerm> updateDrPrList =
                updateDrPrObjMapper.readValue(updateDrPrObjMapper.writeValueAsString(newDrPrMap.get("updateDrPr")),
                        updateDrPrObjMapper.getTypeFactory().constructParametricType(List.class,
                                DimNewDrPrPerm.class));
        updateDrPrList = null == updateDrPrList ? new ArrayList<DimNewDrPrPerm>(0) : updateDrPrList;

        // This category reports no change only when all three lists are empty.
        if (CollectionUtils.isEmpty(delDrPrList) && CollectionUtils.isEmpty(addDrPrList)
                && CollectionUtils.isEmpty(updateDrPrList)) {
            return false;
        }

        // The lists are appended into the delete list in the order delete, add, update and saved
        // in one call. The merged list does not keep the groups apart, so the helper receives them
        // as a single sequence in that order.
        delDrPrList.addAll(addDrPrList);
        delDrPrList.addAll(updateDrPrList);
        DimNewDrPrPermHelper.saveLogDiff2DB(delDrPrList, fid, langStr, paraMap);

        return true;
    }

    private boolean saveDrDiff(Long fid, Map<String, Object> newDrMap, String langStr, Map<String, Object> paraMap)
            throws Exception {
        if (CollectionUtils.isEmpty(newDrMap)) {
            return false;
        }

        // 1.转换删除的drperm
        ObjectMapper delDrObjMapper = new ObjectMapper();
        // This uses the same re-read as saveDrPrDiff, here into DimNewDrPerm under the keys delDr,
        // addDr and updateDr.
        List<DimNewDrPerm> delDrList =
                delDrObjMapper.readValue(delDrObjMapper.writeValueAsString(newDrMap.get("delDr")),
                        delDrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPerm.class));
        delDrList = null == delDrList ? new ArrayList<DimNewDrPerm>(0) : delDrList;

        // 2.转换新增的drperm
        ObjectMapper addDrObjMapper = new ObjectMapper();
        List<DimNewDrPerm> addDrList =
                addDrObjMapper.readValue(addDrObjMapper.writeValueAsString(newDrMap.get("addDr")),
                        addDrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPerm.class));
        addDrList = null == addDrList ? new ArrayList<DimNewDrPerm>(0) : addDrList;

        // 3.转换更新的drperm
        ObjectMapper updateDrObjMapper = new ObjectMapper();
        List<DimNewDrPerm> updateDrList =
                updateDrObjMapper.readValue(updateDrObjMapper.writeValueAsString(newDrMap.get("updateDr")),
                        updateDrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPerm.class));
        updateDrList = null == updateDrList ? new ArrayList<DimNewDrPerm>(0) : updateDrList;

        // This category reports no change only when all three lists are empty.
        if (CollectionUtils.isEmpty(delDrList) && CollectionUtils.isEmpty(addDrList)
                && CollectionUtils.isEmpty(updateDrList)) {
            return false;
        }

        // The merged order is delete, add, update. delDrList is a list freshly built by the reader
        // or the empty default, so appending to it leaves newDrMap untouched.
        delDrList.addAll(addDrList);
        delDrList.addAll(updateDrList);
        DimNewDrPermHelper.saveLogDiff2DB(delDrList, fid, langStr, paraMap);

        return true;
    }

    private boolean saveDimFieldDiff(Long fid, Map<String, Object> diffDimFieldMap, String langStr,
            Map<String, Object> paraMap) throws Exception {
        // A missing or empty map means no field change.
        if (CollectionUtils.isEmpty(diffDimFieldMap)) {
            return false;
        }

        // 1.转换删除的字段权限变更结果
        ObjectMapper delDimFieldObjMapper = new ObjectMapper();
        // Field diffs use only the del and add keys; no update list is read for this category.
        List<LogDimField> delDimFieldList =
                delDimFieldObjMapper
                        .readValue(delDimFieldObjMapper.writeValueAsString(diffDimFieldMap.get("del")),
                                delDimFieldObjMapper.getTypeFactory().constructParametricType(List.class,
                                        LogDimField.class));
        delDimFieldList = null == delDimFieldList ? new ArrayList<LogDimField>(0) : delDimFieldList;

        // 2.转换新增的字段权限变更结果
        ObjectMapper addDimFieldObjMapper = new ObjectMapper();
        List<LogDimField> addDimFieldList =
                addDimFieldObjMapper
                        .readValue(addDimFieldObjMapper.writeValueAsString(diffDimFieldMap.get("add")),
                                addDimFieldObjMapper.getTypeFactory().constructParametricType(List.class,
                                        LogDimField.class));
        addDimFieldList = null == addDimFieldList ? new ArrayList<LogDimField>(0) : addDimFieldList;

        // This category reports no change only when both lists are empty.
        if (CollectionUtils.isEmpty(delDimFieldList) && CollectionUtils.isEmpty(addDimFieldList)) {
            return false;
        }

        delDimFieldList.addAll(addDimFieldList);
        // Unlike the Dr savers, LogDimField.save2DB gets only fid and the shared paraMap, not
        // langStr.
        LogDimField.save2DB(delDimFieldList, fid, paraMap);

        return true;
    }

    private boolean saveDimFuncDiff(Long fid, Map<String, Object> diffDimFuncMap, String langStr,
            Map<String, Object> paraMap) throws Exception {
        // A missing or empty map means no function change.
        if (CollectionUtils.isEmpty(diffDimFuncMap)) {
            return false;
        }

        // 1.转换删除的功能权限变更结果
        ObjectMapper delDimFuncObjMapper = new ObjectMapper();
        // Function diffs use the del, add and update keys, each converted by re-reading it as a
        // typed list.
        List<LogDimFunc> delDimFuncList =
                delDimFuncObjMapper
                        .readValue(delDimFuncObjMapper.writeValueAsString(diffDimFuncMap.get("del")),
                                delDimFuncObjMapper.getTypeFactory().constructParametricType(List.class,
                                        LogDimFunc.class));
        delDimFuncList = null == delDimFuncList ? new ArrayList<LogDimFunc>(0) : delDimFuncList;

        // 2.转换新增的功能权限变更结果
        ObjectMapper addDimFuncObjMapper = new ObjectMapper();
        List<LogDimFunc> addDimFuncList =
                addDimFuncObjMapper
                        .readValue(addDimFuncObjMapper.writeValueAsString(diffDimFuncMap.get("add")),
                                addDimFuncObjMapper.getTypeFactory().constructParametricType(List.class,
                                        LogDimFunc.class));
        addDimFuncList = null == addDimFuncList ? new ArrayList<LogDimFunc>(0) : addDimFuncList;

        // 3.转换更新的功能权限变更结果
        ObjectMapper updateDimFuncObjMapper = new ObjectMapper();
        List<LogDimFunc> updateDimFuncList =
                updateDimFuncObjMapper
                        .readValue(updateDimFuncObjMapper.writeValueAsString(diffDimFuncMap.get("update")),
                                updateDimFuncObjMapper.getTypeFactory().constructParametricType(List.class,
                                        LogDimFunc.class));
        updateDimFuncList = null == updateDimFuncList ? new ArrayList<LogDimFunc>(0) : updateDimFuncList;

        // This category reports no change only when all three lists are empty.
        if (CollectionUtils.isEmpty(delDimFuncList) && CollectionUtils.isEmpty(addDimFuncList)
                && CollectionUtils.isEmpty(updateDimFuncList)) {
            return false;
        }

        if (null != addDimFuncList) {
            delDimFuncList.addAll(addDimFuncList);
        }
        if (null != updateDimFuncList) {
            delDimFuncList.addAll(updateDimFuncList);
        }
        // A single save call receives all three groups in the order delete, add, update.
        LogDimFunc.save2DB(delDimFuncList, fid, paraMap);

        return true;
    }

}
