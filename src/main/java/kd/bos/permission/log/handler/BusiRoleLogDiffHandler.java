/*
 * Turns a compressed JSON change record for a business role into rows in per-section difference
 * tables of the log database, or deletes the log entry when nothing changed. saveLogDiff unpacks
 * the record and hands the parsed map to saveDiffDetailDirect. That method compares base info and
 * runs one writer each for common roles, dimension members, bc function permissions and dis
 * function permissions. Each writer reads a delete, add and update list from the map, turns every
 * item into a log model with display names from lookup maps, and batch-inserts the rows under the
 * log id. Only after that does saveLogDiff record the affected users, mark the diff as generated
 * and call permChangedExt; any exception instead stores its message as the generation flag.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.enums.EnumsEnable;
import kd.bos.permission.log.model.LogCommonRole;
import kd.bos.permission.log.model.LogDimRange;
import kd.bos.permission.log.model.LogPermBc;
import kd.bos.permission.log.model.LogPermDis;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.BusiRole;
import kd.bos.permission.model.perm.Dim;
import kd.bos.permission.model.perm.busirole.BusiRoleBcFuncPerm;
import kd.bos.permission.model.perm.busirole.BusiRoleComRole;
import kd.bos.permission.model.perm.busirole.BusiRoleDimObj;
import kd.bos.permission.model.perm.busirole.BusiRoleDisFuncPerm;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * Holds no instance fields; every method works from its arguments, the shared logger and static
 * helper lookups, so one handler can process any log id.
 */
public class BusiRoleLogDiffHandler implements PermLogDiffHandler {
    /**
     * Shared by all methods for warnings; each catch block logs here before rethrowing or
     * recording the failure.
     */
    private static Log log = LogFactory.getLog(BusiRoleLogDiffHandler.class);

    /**
     * Empty body: a call leaves the log and the diff tables untouched, so callers must use
     * saveLogDiff to produce any diff rows.
     */
    @Deprecated
    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {

    }

    /**
     * Entry point for one log record: diffContent must be the compressed JSON built for this log
     * id. Nothing is returned; the outcome shows only as a deleted log, a success flag, or an
     * exception message stored through GenDiffService.updateHasGenDiff.
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        try {
            // The decompressed text is kept because it is parsed here and also passed whole to
            // permChangedExt at the end.
            String uncompress = StrUtil.uncompress(diffContent);
            ObjectMapper mapper = new ObjectMapper();
            // Parsed as an untyped map, so nested sections arrive as generic lists and maps; each
            // section writer converts its own keys to typed objects.
            Map<String, Object> diffMap = mapper.readValue(uncompress, Map.class);
            // Writes all section rows first; false means either the log row is missing or no
            // section found a change.
            boolean existsDiff = saveDiffDetailDirect(fid, diffMap);
            if (!existsDiff) {// 没有差异，则删除日志
                // Removes the log entry itself when it carries no change, and returns before the
                // success flag is set, so this path writes no generation flag.
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }

            // 4、保存相关用户
            String langStr = (String)diffMap.get("langStr");

            // Round-trips the raw value through JSON to get a typed List<String>; when the key is
            // absent the value serializes as null and reads back as null, which the next statement
            // handles.
            ObjectMapper influenUserIdSetMapper = new ObjectMapper();
            List<String> influenUserIdSet = influenUserIdSetMapper.readValue(
                    influenUserIdSetMapper.writeValueAsString(diffMap.get("influenUserIdSet")),
                    influenUserIdSetMapper.getTypeFactory().constructParametricType(List.class, String.class));

            // User ids arrive as strings and are parsed with Long.valueOf, so ["101","102"] gives
            // {101L, 102L}; a non-numeric entry throws NumberFormatException, which the outer
            // catch stores as the failure message. A null or empty list becomes the empty set.
            Set<Long> influenUser = null != influenUserIdSet && !influenUserIdSet.isEmpty()
                    ? influenUserIdSet.stream().map(x -> Long.valueOf(x)).collect(Collectors.toSet())
                    : Collections.EMPTY_SET;
            // Resolves the ids to users in the language named by langStr from the diff record,
            // then records them against this log id.
            List<User> userList = UserHelper.getUserListBySet(influenUser, langStr);
            saveInfluenceUser(fid, userList);


            // 5、更新已经差异生成标志
            GenDiffService.updateHasGenDiff(fid, "success");

            // Runs after the success flag is written, so if it throws, the catch overwrites that
            // flag with the exception message. It receives the fixed string "perm_busirole", the
            // whole decompressed record and the log id.
            permChangedExt("perm_busirole",uncompress,fid);

        } catch (Exception e) {
            // Failures from parsing, from any section writer (arriving as KDBizException) or from
            // user saving end here; nothing in this method removes rows that earlier sections
            // already inserted.
            log.warn("BusiRoleLogDiffHandler.saveLogDiff error", e);
            // 6、更新异常标志
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }
    }

    /**
     * 保存diffMap中的差异
     *
     * @param fid     日志主表id
     * @param diffMap 差异内容
     * @return 是否存在差异
     */
    private boolean saveDiffDetailDirect(Long fid, Map<String, Object> diffMap) {
        // Each section writer runs in its own statement before the results are combined, so every
        // section inserts its rows even after an earlier one found a change. Any failure inside is
        // logged and rethrown as KDBizException with error code "0", which saveLogDiff catches.
        try {
            // 1、根据日志id查询日志记录的相关信息
            Map<String, String> selectField = new HashMap<>(8);
            // Only the fbusi_type column is requested; its value is not used beyond proving that
            // the log row exists.
            selectField.put("fbusi_type", "fbusi_type");
            Map<String, String> results = PermLogService.selectSingleFromPermLog(selectField, fid);
            // A missing log row yields false, which makes saveLogDiff delete the log id and skip
            // every section write.
            if (null == results || results.isEmpty()) { // 日志表记录不存在
                return false;
            }

            // 4、获取diffMap中的参数
            String langStr = (String)diffMap.get("langStr");
            // These four lookup maps are loaded once and shared by both permission writers, so
            // each row gets its display names without a query per item.
            Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();
            // Entity names are read in the language from the diff record and keyed by entity
            // number.
            Map<String, String> entityNameMap = FormHelper.getEntityNameMap(null, langStr);
            // Keyed by app id; each value is read for bizcloud.id and bizcloud.name when the cloud
            // columns are filled.
            Map<String, DynamicObject> cloudMap = AppHelper.getCloudMap(null);
            Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();

            // The pre and after images become BusiRole objects by JSON round-trip; an absent key
            // becomes null, and two nulls compare as equal in saveDiffDetail_baseInfo.
            ObjectMapper baseInfoDB_preMapper = new ObjectMapper();
            BusiRole baseInfoDB_pre = baseInfoDB_preMapper.readValue(
                    baseInfoDB_preMapper.writeValueAsString(diffMap.get("baseInfoDB_pre")), BusiRole.class);

            ObjectMapper baseInfoDB_afterMapper = new ObjectMapper();
            BusiRole baseInfoDB_after = baseInfoDB_afterMapper.readValue(
                    baseInfoDB_afterMapper.writeValueAsString(diffMap.get("baseInfoDB_after")), BusiRole.class);

            // 5、比较基本信息差异
            boolean baseInfoDiff = saveDiffDetail_baseInfo(fid, baseInfoDB_pre, baseInfoDB_after);

            // 6、保存常规角色差异
            boolean comRoleDiff = saveDiffDetail_comRole(fid, diffMap);

            // 7、保存维度成员差异
            boolean dimObjDiff = saveDiffDetail_dimObj(fid, diffMap);

            // 8、保存基础功能权限差异
            boolean bcFuncPermDiff = saveDiffDetail_bcFuncPermDiff(fid, diffMap, cloudMap, appIdNameMap, entityNameMap, allPermitemMap);

            // 9、保存业务功能权限差异
            boolean disFuncPermDiff = saveDiffDetail_disFuncPermDiff(fid, diffMap, cloudMap, appIdNameMap, entityNameMap, allPermitemMap);

            // 任一部分有差异即视为存在差异
            return baseInfoDiff || comRoleDiff || dimObjDiff || bcFuncPermDiff || disFuncPermDiff;
        } catch (Exception ex) {
            // Keeps the thrown type uniform for the caller; section writers already throw
            // KDBizException, and those are wrapped again here.
            log.warn("BusiRoleLogDiffHandler.saveDiffDetailDirect error,", ex);
            throw new KDBizException(new ErrorCode("0", ex.getMessage()));
        }
    }

    /**
     * Writes the dis function permission changes to t_perm_log_diff_disperm: it reads
     * delDisFuncPerm, addDisFuncPerm and updateDisFuncPerm, builds one LogPermDis per item, and
     * returns whether any row was inserted. Rows are added in delete, add, update order.
     */
    private boolean saveDiffDetail_disFuncPermDiff(Long fid, Map<String, Object> diffMap, Map<String, DynamicObject> cloudMap, Map<String, String> appIdNameMap, Map<String, String> entityNameMap, Map<String, String> allPermitemMap) throws Exception {
        try {
            // Collects the rows from all three lists; its final size fixes how many ids are
            // generated later.
            List<LogPermDis> all = new ArrayList<>(10);

            ObjectMapper delMapper = new ObjectMapper();
            // A JSON round-trip turns the generic list into BusiRoleDisFuncPerm objects; a missing
            // key reads back as null.
            List<BusiRoleDisFuncPerm> delList = delMapper.readValue(
                    delMapper.writeValueAsString(diffMap.get("delDisFuncPerm")),
                    delMapper.getTypeFactory().constructParametricType(List.class, BusiRoleDisFuncPerm.class));
            // Substitutes an empty list so the emptiness checks below treat a missing key like an
            // empty one.
            delList = null == delList ? new ArrayList<>(0) : delList;

            ObjectMapper addMapper = new ObjectMapper();
            List<BusiRoleDisFuncPerm> addList = addMapper.readValue(
                    addMapper.writeValueAsString(diffMap.get("addDisFuncPerm")),
                    addMapper.getTypeFactory().constructParametricType(List.class, BusiRoleDisFuncPerm.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            ObjectMapper updateMapper = new ObjectMapper();
            List<BusiRoleDisFuncPerm> updateList = updateMapper.readValue(
                    updateMapper.writeValueAsString(diffMap.get("updateDisFuncPerm")),
                    updateMapper.getTypeFactory().constructParametricType(List.class, BusiRoleDisFuncPerm.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // Labels are fetched once and reused for every row; each label also prefixes the
            // operation text.
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;

            // 后缀
            String opDesc = ConstantsHelper.getForbidPerm();

            // 接口数据转换
            if (CollectionUtils.isNotEmpty(delList)) {
                // Each deleted item becomes one row; the three loops differ only in change type
                // and label.
                delList.stream().forEach(x -> {
                    String appId = x.getAppId();
                    String entityNumber = x.getEntityNumber();
                    String permItemId = x.getPermItemId();

                    LogPermDis one = new LogPermDis();
                    // The item's own cloud id is the fallback; when cloudMap has an entry for the
                    // app, both cloud id and cloud name come from that entry instead, otherwise
                    // the cloud name stays unset.
                    one.setCloudId(x.getCloudId());
                    DynamicObject cloud = cloudMap.get(appId);
                    if (null != cloud) {
                        one.setCloudId(cloud.getString("bizcloud.id"));
                        one.setCloudName(cloud.getString("bizcloud.name"));
                    }
                    one.setAppId(appId);
                    // Names are looked up by id; an id missing from a map leaves the name null,
                    // which is later passed through StrUtil.nullAbleStr before the insert.
                    one.setAppName(appIdNameMap.get(appId));

                    one.setEntityId(entityNumber);
                    one.setEntityName(entityNameMap.get(entityNumber));

                    one.setPermItemId(permItemId);
                    one.setPermItemName(allPermitemMap.get(permItemId));

                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);

                    // Operation text is the change label followed by the getForbidPerm suffix, for
                    // example the delete label then that suffix.
                    one.setOpDesc(delDescConst + opDesc);
                    all.add(one);
                });

            }

            if (CollectionUtils.isNotEmpty(addList)) {
                // Same mapping as the delete loop, tagged ADD with the add label.
                addList.stream().forEach(x -> {
                    String appId = x.getAppId();
                    String entityNumber = x.getEntityNumber();
                    String permItemId = x.getPermItemId();

                    LogPermDis one = new LogPermDis();
                    one.setCloudId(x.getCloudId());
                    DynamicObject cloud = cloudMap.get(appId);
                    if (null != cloud) {
                        one.setCloudId(cloud.getString("bizcloud.id"));
                        one.setCloudName(cloud.getString("bizcloud.name"));
                    }
                    one.setAppId(appId);
                    one.setAppName(appIdNameMap.get(appId));

                    one.setEntityId(entityNumber);
                    one.setEntityName(entityNameMap.get(entityNumber));

                    one.setPermItemId(permItemId);
                    one.setPermItemName(allPermitemMap.get(permItemId));

                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);

                    one.setOpDesc(addDescConst + opDesc);
                    all.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                // Same mapping, tagged UPDATE; no old or new values are stored, only the item and
                // its change type.
                updateList.stream().forEach(x -> {
                    String appId = x.getAppId();
                    String entityNumber = x.getEntityNumber();
                    String permItemId = x.getPermItemId();

                    LogPermDis one = new LogPermDis();
                    one.setCloudId(x.getCloudId());
                    DynamicObject cloud = cloudMap.get(appId);
                    if (null != cloud) {
                        one.setCloudId(cloud.getString("bizcloud.id"));
                        one.setCloudName(cloud.getString("bizcloud.name"));
                    }
                    one.setAppId(appId);
                    one.setAppName(appIdNameMap.get(appId));

                    one.setEntityId(entityNumber);
                    one.setEntityName(entityNameMap.get(entityNumber));

                    one.setPermItemId(permItemId);
                    one.setPermItemName(allPermitemMap.get(permItemId));

                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);

                    one.setOpDesc(updateDescConst + opDesc);
                    all.add(one);
                });
            }

            // No items in any list means nothing to insert and a false result, so this section
            // alone does not keep the log.
            if (null == all || all.isEmpty()) {
                return false;
            }

            // 写入数据库
            StringBuilder sb = new StringBuilder();
            // Fourteen columns, matching the fourteen values built per row below; fid gets a fresh
            // id and fperm_logid links the row back to the log entry.
            sb.append("insert into ").append("t_perm_log_diff_disperm");
            sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, fperm_item_id, fperm_item_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            int size = all.size();
            // One id per row, generated in one call; ids[i] is paired with all.get(i), so the
            // array length must equal size.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            // A single timestamp is shared by every row of this section.
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogPermDis one = all.get(i);
                // Text columns pass through StrUtil.nullAbleStr, so null names or ids from missed
                // lookups reach the statement in the form that helper gives them.
                String cloudId = StrUtil.nullAbleStr(one.getCloudId());
                String cloudName = StrUtil.nullAbleStr(one.getCloudName());
                String appId = StrUtil.nullAbleStr(one.getAppId());
                String appName = StrUtil.nullAbleStr(one.getAppName());
                String entityId = StrUtil.nullAbleStr(one.getEntityId());
                String entityName = StrUtil.nullAbleStr(one.getEntityName());
                String permItemId = StrUtil.nullAbleStr(one.getPermItemId());
                String permItemName = StrUtil.nullAbleStr(one.getPermItemName());
                String opDesc_ = StrUtil.nullAbleStr(one.getOpDesc());

                // Value order must follow the column list: the change type is stored as its
                // getType code and the label as text.
                obj = new Object[]{ids[i], fid, cloudId, cloudName, appId, appName, entityId, entityName,
                        permItemId, permItemName, opDesc_, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            // 2. 批量写入
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // Reached only after the insert call returns; an insert failure goes to the catch
            // below instead.
            return true;
        } catch (Exception e) {
            // Logs and rethrows as KDBizException so saveDiffDetailDirect, and then saveLogDiff,
            // see the failure.
            log.warn("BusiRoleLogDiffHandler.saveDiffDetail_disFuncPermDiff error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Same procedure as the dis writer but with the bcFuncPerm keys, LogPermBc rows, the getBcPerm
     * suffix and table t_perm_log_diff_bcperm; returns true when rows were inserted.
     */
    private boolean saveDiffDetail_bcFuncPermDiff(Long fid, Map<String, Object> diffMap, Map<String, DynamicObject> cloudMap, Map<String, String> appIdNameMap, Map<String, String> entityNameMap, Map<String, String> allPermitemMap) throws Exception {
        try {
            List<LogPermBc> all = new ArrayList<>(10);

            ObjectMapper delMapper = new ObjectMapper();
            // Reads delBcFuncPerm by JSON round-trip; an absent key gives null, which the next
            // line replaces with an empty list.
            List<BusiRoleBcFuncPerm> delList = delMapper.readValue(
                    delMapper.writeValueAsString(diffMap.get("delBcFuncPerm")),
                    delMapper.getTypeFactory().constructParametricType(List.class, BusiRoleBcFuncPerm.class));
            delList = null == delList ? new ArrayList<>(0) : delList;

            ObjectMapper addMapper = new ObjectMapper();
            List<BusiRoleBcFuncPerm> addList = addMapper.readValue(
                    addMapper.writeValueAsString(diffMap.get("addBcFuncPerm")),
                    addMapper.getTypeFactory().constructParametricType(List.class, BusiRoleBcFuncPerm.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            ObjectMapper updateMapper = new ObjectMapper();
            List<BusiRoleBcFuncPerm> updateList = updateMapper.readValue(
                    updateMapper.writeValueAsString(diffMap.get("updateBcFuncPerm")),
                    updateMapper.getTypeFactory().constructParametricType(List.class, BusiRoleBcFuncPerm.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // Labels shared by every row of the matching change type, also used as the operation
            // text prefix.
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;

            // 后缀
            String opDesc = ConstantsHelper.getBcPerm();

            // 接口数据转换
            if (CollectionUtils.isNotEmpty(delList)) {
                // One LogPermBc per deleted item, built the same way as in the add and update
                // loops.
                delList.stream().forEach(x -> {
                    String appId = x.getAppId();
                    String entityNumber = x.getEntityNumber();
                    String permItemId = x.getPermItemId();

                    LogPermBc one = new LogPermBc();
                    // The cloud id falls back to the item's own value unless cloudMap has the app,
                    // in which case both id and name come from the bizcloud fields.
                    one.setCloudId(x.getCloudId());
                    DynamicObject cloud = cloudMap.get(appId);
                    if (null != cloud) {
                        one.setCloudId(cloud.getString("bizcloud.id"));
                        one.setCloudName(cloud.getString("bizcloud.name"));
                    }
                    one.setAppId(appId);
                    one.setAppName(appIdNameMap.get(appId));

                    one.setEntityId(entityNumber);
                    one.setEntityName(entityNameMap.get(entityNumber));

                    one.setPermItemId(permItemId);
                    one.setPermItemName(allPermitemMap.get(permItemId));

                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);

                    // For example, a deleted item yields the delete label followed by the
                    // getBcPerm label.
                    one.setOpDesc(delDescConst + opDesc);
                    all.add(one);
                });

            }

            if (CollectionUtils.isNotEmpty(addList)) {
                addList.stream().forEach(x -> {
                    String appId = x.getAppId();
                    String entityNumber = x.getEntityNumber();
                    String permItemId = x.getPermItemId();

                    LogPermBc one = new LogPermBc();
                    one.setCloudId(x.getCloudId());
                    DynamicObject cloud = cloudMap.get(appId);
                    if (null != cloud) {
                        one.setCloudId(cloud.getString("bizcloud.id"));
                        one.setCloudName(cloud.getString("bizcloud.name"));
                    }
                    one.setAppId(appId);
                    one.setAppName(appIdNameMap.get(appId));

                    one.setEntityId(entityNumber);
                    one.setEntityName(entityNameMap.get(entityNumber));

                    one.setPermItemId(permItemId);
                    one.setPermItemName(allPermitemMap.get(permItemId));

                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);

                    one.setOpDesc(addDescConst + opDesc);
                    all.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                updateList.stream().forEach(x -> {
                    String appId = x.getAppId();
                    String entityNumber = x.getEntityNumber();
                    String permItemId = x.getPermItemId();

                    LogPermBc one = new LogPermBc();
                    one.setCloudId(x.getCloudId());
                    DynamicObject cloud = cloudMap.get(appId);
                    if (null != cloud) {
                        one.setCloudId(cloud.getString("bizcloud.id"));
                        one.setCloudName(cloud.getString("bizcloud.name"));
                    }
                    one.setAppId(appId);
                    one.setAppName(appIdNameMap.get(appId));

                    one.setEntityId(entityNumber);
                    one.setEntityName(entityNameMap.get(entityNumber));

                    one.setPermItemId(permItemId);
                    one.setPermItemName(allPermitemMap.get(permItemId));

                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);

                    one.setOpDesc(updateDescConst + opDesc);
                    all.add(one);
                });
            }

            // All three lists empty: no insert, and false is returned.
            if (null == all || all.isEmpty()) {
                return false;
            }

            // 写入数据库
            StringBuilder sb = new StringBuilder();
            // Same fourteen-column layout as the dis table, so the parameter array below keeps the
            // same order.
            sb.append("insert into ").append("t_perm_log_diff_bcperm");
            sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, fperm_item_id, fperm_item_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            int size = all.size();
            // Ids are generated per call, so this section's rows get ids apart from those of the
            // other sections.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogPermBc one = all.get(i);
                String cloudId = StrUtil.nullAbleStr(one.getCloudId());
                String cloudName = StrUtil.nullAbleStr(one.getCloudName());
                String appId = StrUtil.nullAbleStr(one.getAppId());
                String appName = StrUtil.nullAbleStr(one.getAppName());
                String entityId = StrUtil.nullAbleStr(one.getEntityId());
                String entityName = StrUtil.nullAbleStr(one.getEntityName());
                String permItemId = StrUtil.nullAbleStr(one.getPermItemId());
                String permItemName = StrUtil.nullAbleStr(one.getPermItemName());
                String opDesc_ = StrUtil.nullAbleStr(one.getOpDesc());

                obj = new Object[]{ids[i], fid, cloudId, cloudName, appId, appName, entityId, entityName,
                        permItemId, permItemName, opDesc_, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            // 2. 批量写入
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // True signals that at least one bc row was written.
            return true;
        } catch (Exception e) {
            log.warn("BusiRoleLogDiffHandler.saveDiffDetail_bcFuncPermDiff error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Writes dimension member changes to t_perm_log_diff_dimrange. It first groups every dim id
     * from the delete, add and update lists by dimTypeSmall, resolves each group with one
     * IsoDimHelper.getDimSetMap call and one type-name lookup, then builds one LogDimRange per
     * item from those maps and batch-inserts them.
     */
    private boolean saveDiffDetail_dimObj(Long fid, Map<String, Object> diffMap) {
        try {
            List<LogDimRange> all = new ArrayList<>(10);

            ObjectMapper delDimObjMapper = new ObjectMapper();
            // Reads delDimObj by JSON round-trip; an absent key gives null, replaced by an empty
            // list on the next line.
            List<BusiRoleDimObj> delList = delDimObjMapper.readValue(
                    delDimObjMapper.writeValueAsString(diffMap.get("delDimObj")),
                    delDimObjMapper.getTypeFactory().constructParametricType(List.class, BusiRoleDimObj.class));
            delList = null == delList ? new ArrayList<>(0) : delList;

            ObjectMapper addDimObjMapper = new ObjectMapper();
            List<BusiRoleDimObj> addList = addDimObjMapper.readValue(
                    addDimObjMapper.writeValueAsString(diffMap.get("addDimObj")),
                    addDimObjMapper.getTypeFactory().constructParametricType(List.class, BusiRoleDimObj.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            ObjectMapper updateDimObjMapper = new ObjectMapper();
            List<BusiRoleDimObj> updateList = updateDimObjMapper.readValue(
                    updateDimObjMapper.writeValueAsString(diffMap.get("updateDimObj")),
                    updateDimObjMapper.getTypeFactory().constructParametricType(List.class, BusiRoleDimObj.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            // The change labels are shared by all rows; here the operation text uses the dimension
            // type name as its suffix instead of a fixed label.
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;

            // 包含或不包含描述
            String includeDesc = ConstantsHelper.getInclude();
            // Labels for the include-sub flag, chosen per row from includeSub.
            String notIncludeDesc = ConstantsHelper.getNotInclude();

            // Dim type to set of dim ids, built from all three lists; the set drops duplicates, so
            // an id in both the delete and add lists is queried once.
            Map<String, Set<Long>> dimTypeDimIdSetMap = new HashMap(8);
            if (CollectionUtils.isNotEmpty(delList)) {
                delList.stream().forEach(x -> {
                    // Items with the same dimTypeSmall share one set; for example ids 5 and 7 of
                    // one type plus 5 again give one entry holding {5, 7}.
                    dimTypeDimIdSetMap.computeIfAbsent(x.getDimTypeSmall(), k -> new HashSet(8)).add(x.getDimId());
                });
            }
            if (CollectionUtils.isNotEmpty(addList)) {
                addList.stream().forEach(x -> {
                    dimTypeDimIdSetMap.computeIfAbsent(x.getDimTypeSmall(), k -> new HashSet(8)).add(x.getDimId());
                });
            }
            if (CollectionUtils.isNotEmpty(updateList)) {
                updateList.stream().forEach(x -> {
                    dimTypeDimIdSetMap.computeIfAbsent(x.getDimTypeSmall(), k -> new HashSet(8)).add(x.getDimId());
                });
            }
            // Type metadata is read in the current request's language, not in the langStr of the
            // diff record; each entry's fname value is the type's display name.
            Map<String, Map<String, Object>> permCtrlTypeMap = IsoDimHelper.getPermCtrlTypeMap(RequestContext.get().getLang().name());
            Map<String, String> dimTypeNameMap = new HashMap(8);
            Map<String, Map<String, Set<Dim>>> dimTypeDimIdDimSetMap = new HashMap(8);
            // One helper call per dim type; its result is keyed by the id as a string, so rows
            // later look it up with String.valueOf(dimId).
            for (Map.Entry<String, Set<Long>> dimTypeDimIdSet : dimTypeDimIdSetMap.entrySet()) {
                String key = dimTypeDimIdSet.getKey();
                Set<Long> ldrdimIdSet = dimTypeDimIdSet.getValue();
                Map<String, Set<Dim>> dimIdDimSetMap = IsoDimHelper.getDimSetMap(ldrdimIdSet.stream().map(String::valueOf).collect(Collectors.toSet()), "id", key);
                // Each type key occurs once in the source map, so this creates the inner map and
                // fills it in one step.
                dimTypeDimIdDimSetMap.computeIfAbsent(key, k -> new HashMap(8)).putAll(dimIdDimSetMap);

                Map<String, Object> dimTypeMap = permCtrlTypeMap.get(key);
                // A type without metadata gets no display name, so rows of that type carry a null
                // dimTypeDesc.
                if (null == dimTypeMap || dimTypeMap.isEmpty()) {
                    continue;
                }
                String dimTypeName = (String) dimTypeMap.get("fname");
                dimTypeNameMap.put(key, dimTypeName);
            }

            if (CollectionUtils.isNotEmpty(delList)) {
                delList.stream().forEach(x -> {
                    // includeSub is a Boolean; a null value throws on unboxing at the ternaries
                    // below, and the catch turns that into KDBizException.
                    Boolean includeSub = x.getIncludeSub();
                    String dimTypeSmall = x.getDimTypeSmall();
                    Long dimId = x.getDimId();
                    String dimTypeDesc = dimTypeNameMap.get(dimTypeSmall);

                    LogDimRange one = new LogDimRange();
                    // Number and name are filled only when both the type map and the id entry
                    // exist; otherwise the row keeps just the id.
                    Map<String, Set<Dim>> dimIdDimSetMap = dimTypeDimIdDimSetMap.get(dimTypeSmall);
                    if (null != dimIdDimSetMap && !dimIdDimSetMap.isEmpty()) {
                        Set<Dim> dims = dimIdDimSetMap.get(String.valueOf(dimId));
                        if (null != dims && !dims.isEmpty()) {
                            // 应该只有一个，只取第一个
                            Dim dim = dims.stream().findFirst().orElse(null);
                            // If the helper returns several dims for one id, whichever one the set
                            // yields first is used.
                            if (null != dim) {
                                one.setDimNumber(dim.getDimNumber());
                                one.setDimName(dim.getDimName());
                            }
                        }
                    }
                    one.setDimId(dimId);
                    // The flag is stored as "1" or "0" with a matching label, for example true
                    // gives "1" and the include label.
                    one.setIncludesuborg(includeSub ? "1" : "0");

                    one.setIncludesuborgDesc(includeSub ? includeDesc : notIncludeDesc);
                    one.setDimType(dimTypeSmall);
                    one.setDimTypeDesc(dimTypeDesc);

                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);

                    // Operation text is the change label followed by the dimension type name.
                    one.setOpDesc(delDescConst + dimTypeDesc);
                    all.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(addList)) {
                // Same row mapping as the delete loop, tagged ADD.
                addList.stream().forEach(x -> {
                    Boolean includeSub = x.getIncludeSub();
                    String dimTypeSmall = x.getDimTypeSmall();
                    Long dimId = x.getDimId();
                    String dimTypeDesc = dimTypeNameMap.get(dimTypeSmall);

                    LogDimRange one = new LogDimRange();
                    Map<String, Set<Dim>> dimIdDimSetMap = dimTypeDimIdDimSetMap.get(dimTypeSmall);
                    if (null != dimIdDimSetMap && !dimIdDimSetMap.isEmpty()) {
                        Set<Dim> dims = dimIdDimSetMap.get(String.valueOf(dimId));
                        if (null != dims && !dims.isEmpty()) {
                            // 应该只有一个，只取第一个
                            Dim dim = dims.stream().findFirst().orElse(null);
                            if (null != dim) {
                                one.setDimNumber(dim.getDimNumber());
                                one.setDimName(dim.getDimName());
                            }
                        }
                    }

                    one.setDimId(dimId);
                    one.setIncludesuborg(includeSub ? "1" : "0");
                    one.setIncludesuborgDesc(includeSub ? includeDesc : notIncludeDesc);
                    one.setDimType(dimTypeSmall);
                    one.setDimTypeDesc(dimTypeDesc);

                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);

                    one.setOpDesc(addDescConst + dimTypeDesc);
                    all.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                // Same row mapping, tagged UPDATE.
                updateList.stream().forEach(x -> {
                    Boolean includeSub = x.getIncludeSub();
                    String dimTypeSmall = x.getDimTypeSmall();
                    Long dimId = x.getDimId();
                    String dimTypeDesc = dimTypeNameMap.get(dimTypeSmall);

                    LogDimRange one = new LogDimRange();

                    Map<String, Set<Dim>> dimIdDimSetMap = dimTypeDimIdDimSetMap.get(dimTypeSmall);
                    if (null != dimIdDimSetMap && !dimIdDimSetMap.isEmpty()) {
                        Set<Dim> dims = dimIdDimSetMap.get(String.valueOf(dimId));
                        if (null != dims && !dims.isEmpty()) {
                            // 应该只有一个，只取第一个
                            Dim dim = dims.stream().findFirst().orElse(null);
                            if (null != dim) {
                                one.setDimNumber(dim.getDimNumber());
                                one.setDimName(dim.getDimName());
                            }
                        }
                    }
                    one.setDimId(dimId);
                    one.setIncludesuborg(includeSub ? "1" : "0");
                    one.setIncludesuborgDesc(includeSub ? includeDesc : notIncludeDesc);
                    one.setDimType(dimTypeSmall);
                    one.setDimTypeDesc(dimTypeDesc);

                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);

                    one.setOpDesc(updateDescConst + dimTypeDesc);
                    all.add(one);
                });
            }

            // All three lists empty: nothing inserted, false returned.
            if (null == all || all.isEmpty()) {
                return false;
            }
            // 写入数据库
            StringBuilder sb = new StringBuilder();
            // Thirteen columns and thirteen placeholders; the dim type description is the last
            // column, so it is the last value in each parameter array.
            sb.append("insert into ").append("t_perm_log_diff_dimrange");
            sb.append("(fid, fperm_logid, fdim_id, fdim_number, fdim_name, finclude_suborg, finclude_suborg_desc, fdimtype, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc, fdimtypedesc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?)");

            int size = all.size();
            // One id per row; ids[i] belongs to all.get(i).
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogDimRange one = all.get(i);
                // dimId is passed as a Long without StrUtil.nullAbleStr, unlike the text columns.
                Long dimId = one.getDimId();
                String dimNumber = StrUtil.nullAbleStr(one.getDimNumber());
                String dimName = StrUtil.nullAbleStr(one.getDimName());
                String includesuborg = StrUtil.nullAbleStr(one.getIncludesuborg());
                String includesuborgDesc = StrUtil.nullAbleStr(one.getIncludesuborgDesc());
                String dimType = StrUtil.nullAbleStr(one.getDimType());
                String opDesc_ = StrUtil.nullAbleStr(one.getOpDesc());

                String dimTypeDesc = StrUtil.nullAbleStr(one.getDimTypeDesc());

                // Value order must match the column list above, with the change type stored as its
                // getType code.
                obj = new Object[]{ids[i], fid, dimId, dimNumber, dimName, includesuborg, includesuborgDesc, dimType, opDesc_, curTime,
                        one.getDataChangeType().getType(), one.getDataChangeTypeDesc(), dimTypeDesc};
                paramList.add(obj);
            }
            // 2. 批量写入
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // True means at least one dimension row was written.
            return true;
        } catch (Exception e) {
            // Logs and rethrows as KDBizException for saveDiffDetailDirect to pass on.
            log.warn("BusiRoleLogDiffHandler.saveDiffDetail_dimObj error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Writes common role changes to t_perm_log_diff_commrole from delComRole, addComRole and
     * updateComRole, one LogCommonRole per item with an enable label, and returns whether any row
     * was inserted.
     */
    private boolean saveDiffDetail_comRole(Long fid, Map<String, Object> diffMap) {
        try {
            List<LogCommonRole> all = new ArrayList<>(10);

            ObjectMapper delComRoleMapper = new ObjectMapper();
            // Reads delComRole by JSON round-trip; an absent key gives null, replaced by an empty
            // list on the next line.
            List<BusiRoleComRole> delList = delComRoleMapper.readValue(
                    delComRoleMapper.writeValueAsString(diffMap.get("delComRole")),
                    delComRoleMapper.getTypeFactory().constructParametricType(List.class, BusiRoleComRole.class));
            delList = null == delList ? new ArrayList<>(0) : delList;

            ObjectMapper addComRoleMapper = new ObjectMapper();
            List<BusiRoleComRole> addList = addComRoleMapper.readValue(
                    addComRoleMapper.writeValueAsString(diffMap.get("addComRole")),
                    addComRoleMapper.getTypeFactory().constructParametricType(List.class, BusiRoleComRole.class));
            addList = null == addList ? new ArrayList<>(0) : addList;

            ObjectMapper updateComRoleMapper = new ObjectMapper();
            List<BusiRoleComRole> updateList = updateComRoleMapper.readValue(
                    updateComRoleMapper.writeValueAsString(diffMap.get("updateComRole")),
                    updateComRoleMapper.getTypeFactory().constructParametricType(List.class, BusiRoleComRole.class));
            updateList = null == updateList ? new ArrayList<>(0) : updateList;

            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();
            String updateDescConst = ConstantsHelper.getUpdate();
            EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
            EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
            EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;

            // 后缀
            String opDesc = ConstantsHelper.getCommonRole();

            // 接口数据转换
            if (CollectionUtils.isNotEmpty(delList)) {
                // Each deleted role becomes one row; the add and update loops repeat this mapping
                // with their own type and label.
                delList.stream().forEach(x -> {
                    LogCommonRole one = new LogCommonRole();
                    one.setRoleId(x.getComRoleId());// 角色id
                    one.setRoleNumber(x.getComRoleNumber());// 角色编号
                    one.setRoleName(x.getComRoleName());// 角色名称
                    String comRoleEnable = x.getComRoleEnable();
                    // Enable rule: null, empty or "0" counts as disabled and any other value as
                    // enabled, so "1" gives the enable label and "0" the disable label.
                    boolean isEnable = StringUtils.isEmpty(comRoleEnable) || Objects.equals("0", comRoleEnable) ? false : true;

                    one.setEnableDesc(isEnable ? EnumsEnable.ENABLE.getDesc() : EnumsEnable.DISABLE.getDesc());
                    // The raw flag text is kept unchanged for the fenable column, next to its
                    // label.
                    one.setEnable(comRoleEnable);

                    one.setDataChangeType(delDCTEnum);
                    one.setDataChangeTypeDesc(delDescConst);

                    // Operation text is the change label followed by the getCommonRole label.
                    one.setOpDesc(delDescConst + opDesc);
                    all.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(addList)) {
                // Same mapping as the delete loop, tagged ADD.
                addList.stream().forEach(x -> {
                    LogCommonRole one = new LogCommonRole();
                    one.setRoleId(x.getComRoleId());// 角色id
                    one.setRoleNumber(x.getComRoleNumber());// 角色编号
                    one.setRoleName(x.getComRoleName());// 角色名称

                    String comRoleEnable = x.getComRoleEnable();
                    boolean isEnable = StringUtils.isEmpty(comRoleEnable) || Objects.equals("0", comRoleEnable) ? false : true;

                    one.setEnableDesc(isEnable ? EnumsEnable.ENABLE.getDesc() : EnumsEnable.DISABLE.getDesc());
                    one.setEnable(comRoleEnable);

                    one.setDataChangeType(addDCTEnum);
                    one.setDataChangeTypeDesc(addDescConst);

                    one.setOpDesc(addDescConst + opDesc);
                    all.add(one);
                });
            }

            if (CollectionUtils.isNotEmpty(updateList)) {
                // Same mapping, tagged UPDATE.
                updateList.stream().forEach(x -> {
                    LogCommonRole one = new LogCommonRole();
                    one.setRoleId(x.getComRoleId());// 角色id
                    one.setRoleNumber(x.getComRoleNumber());// 角色编号
                    one.setRoleName(x.getComRoleName());// 角色名称

                    String comRoleEnable = x.getComRoleEnable();
                    boolean isEnable = StringUtils.isEmpty(comRoleEnable) || Objects.equals("0", comRoleEnable) ? false : true;

                    one.setEnableDesc(isEnable ? EnumsEnable.ENABLE.getDesc() : EnumsEnable.DISABLE.getDesc());
                    one.setEnable(comRoleEnable);

                    one.setDataChangeType(updateDCTEnum);
                    one.setDataChangeTypeDesc(updateDescConst);

                    one.setOpDesc(updateDescConst + opDesc);
                    all.add(one);
                });
            }

            // All three lists empty: nothing inserted, false returned.
            if (null == all || all.isEmpty()) {
                return false;
            }

            // 写入数据库
            StringBuilder sb = new StringBuilder();
            // Ten columns matching the ten values per row below; roles are recorded by number and
            // name.
            sb.append("insert into ").append("t_perm_log_diff_commrole");
            sb.append("(fid, fperm_logid, frole_number, frole_name, fenable, fop_enable_desc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
            sb.append(" values(?,?,?,?,?,?,?,?,?,?)");

            int size = all.size();
            // One id per row, paired by index with all.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;
            for (int i = 0; i < size; i++) {
                LogCommonRole one = all.get(i);
                String roleNumber = StrUtil.nullAbleStr(one.getRoleNumber());
                String roleName = StrUtil.nullAbleStr(one.getRoleName());
                String enable = StrUtil.nullAbleStr(one.getEnable());
                String enableDesc = StrUtil.nullAbleStr(one.getEnableDesc());
                String opDesc_ = StrUtil.nullAbleStr(one.getOpDesc());

                // Value order follows the column list; the change type is stored as its getType
                // code.
                obj = new Object[]{ids[i], fid, roleNumber, roleName, enable, enableDesc,
                        opDesc_, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
                paramList.add(obj);
            }
            // 2. 批量写入
            SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
            // True means at least one role row was written.
            return true;
        } catch (Exception e) {
            // Logs and rethrows as KDBizException for saveDiffDetailDirect to pass on.
            log.warn("BusiRoleLogDiffHandler.saveDiffDetail_comRole error,", e);
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

    /**
     * Reports only whether the pre and after base info differ, using BusiRole's equals; it writes
     * no rows, yet a true result alone keeps the log in saveLogDiff. Two nulls count as equal, so
     * a record missing both images adds no difference.
     */
    private boolean saveDiffDetail_baseInfo(Long fid, BusiRole baseInfoDB_pre, BusiRole baseInfoDB_after) {
        // 不相等，保存差异
        // 相等，不保存差异
        if (Objects.equals(baseInfoDB_pre, baseInfoDB_after)) {
            return false;
        }
        return true;
    }
}
