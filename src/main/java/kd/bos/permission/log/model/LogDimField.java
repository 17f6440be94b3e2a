/*
 * Compares and stores field-permission diffs, one per entity field under one dimension. save2DB
 * groups the diff rows by dimension type and fills in cloud, app, entity, field, control mode and
 * dimension names from lookup maps. It then batch-inserts one row per record with a shared
 * timestamp. equals defines which records count as the same when diffs are built.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.log.model.common.DimPermItem;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.util.StringUtils;

/**
 * 权限-日志-日志对比-单个维度下单个实体字段的字段权限控制-记录
 */
public class LogDimField extends DimPermItem implements Serializable {

    /**
     * Both name fields and controlModeDesc are display values; save2DB derives its own field
     * comment and control-mode text instead of reading them.
     */
    private static final long serialVersionUID = 1L;

    /**字段标识*/
    private String fieldName;

    /**字段名称*/
    private String fieldComment;

    /**控制方式*/
    private String controlMode;

    /**控制方式描述*/
    private String controlModeDesc;

    /**
     * 按值比较：父类字段、fieldName、controlMode，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        // Delegates to DimPermItem first, so dimension and entity identity must match before
        // fieldName and controlMode are compared.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        LogDimField that = (LogDimField) o;
        return Objects.equals(fieldName, that.fieldName) && Objects.equals(controlMode, that.controlMode);
    }

    @Override
    public int hashCode() {
        // Folds in the superclass hash so it agrees with the equality chain above.
        return Objects.hash(super.hashCode(), fieldName, controlMode);
    }

    /**
     * @param diffList 差异数据（已带变更类型）
     * @param fid      权限日志id
     * @param paraMap  预加载数据，为空时自行加载
     * @description 存入到db库中，云、应用、实体、字段、控制方式、维度的名称按id补全
     */
    public static void save2DB(List<LogDimField> diffList, Long fid, Map<String, Object> paraMap) {
        // 控制维度-记录
        Map<String, List<LogDimField>> dimTypeRecordMap = new HashMap<>(8);
        // Groups records by dimension type so each group's dimensions can be loaded with one
        // lookup; a null type is kept under a null key.
        for (LogDimField one : diffList) {
            dimTypeRecordMap.computeIfAbsent(one.getDimType(), k -> new ArrayList<>(10)).add(one);
        }
        // An empty diff list returns here, before any lookup maps are loaded or SQL is built.
        if (dimTypeRecordMap.isEmpty()) {
            return;
        }
        // When the caller passes no preloaded data, every lookup map is built here. Callers that
        // pass a map must supply the same keys, or the casts below yield null and later reads
        // fail.
        if (null == paraMap) {
            paraMap = new HashMap<>(8);
            paraMap.put("allCloudMap", AppHelper.getAllCloudMap());
            paraMap.put("allAppIdNameMap", AppHelper.getAllAppIdNameMap());
            paraMap.put("entityNameMap", FormHelper.getAllEntityNameMap(RequestContext.get().getLang().name()));
            paraMap.put("allPermItemMap", PermItemHelper.getAllPermItemIdNameMap());
            paraMap.put("entPermCtrlTypeMap", IsoDimHelper.getEntPermCtrlTypeMap(null));
            paraMap.put("includeDesc", ConstantsHelper.getInclude());
            paraMap.put("notIncludeDesc", ConstantsHelper.getNotInclude());
        }
        // Unchecked casts; the value types must match what the loading block above puts in.
        Map<String, DynamicObject> allCloudMap = (Map<String, DynamicObject>) paraMap.get("allCloudMap");
        Map<String, String> allAppIdNameMap = (Map<String, String>) paraMap.get("allAppIdNameMap");
        Map<String, String> entityNameMap = (Map<String, String>) paraMap.get("entityNameMap");
        Map<String, PermCtrlType> entPermCtrlTypeMap = (Map<String, PermCtrlType>) paraMap.get("entPermCtrlTypeMap");
        String includeDesc = (String) paraMap.get("includeDesc");
        String notIncludeDesc = (String) paraMap.get("notIncludeDesc");
        // 实体字段名称缓存
        Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(8);

        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("t_perm_log_diff_dimfield");
        sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, " +
                "ffield_name, ffield_comment, fcontrol_mode, fcontrol_mode_desc, fdim_id, fdim_number, fdim_name, " +
                "finclude_suborg, finclude_suborg_desc, fdimtype, fdimtypedesc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
        // & 23个字段
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // ids is sized for every diff, but i advances only for rows actually written, so skipped
        // rows leave the ids at the end untaken.
        int size = diffList.size();
        long[] ids = ID.genLongIds(size);
        List<Object[]> paramList = new ArrayList<>(size);
        // One timestamp for the whole batch, so all rows of this save share fcreate_time.
        LocalDateTime curTime = LocalDateTime.now();
        int i = 0;
        for (Map.Entry<String, List<LogDimField>> dimTypeRecord : dimTypeRecordMap.entrySet()) {
            String dimType = dimTypeRecord.getKey();
            List<LogDimField> recordList = dimTypeRecord.getValue();
            // 维度类型为空的记录不写入
            if (StringUtils.isEmpty(dimType)) {
                // Records whose dimension type is null or empty are dropped without a database
                // row.
                continue;
            }
            // Deduplicates the dimension ids so each dimension is fetched once per type.
            Set<Long> dimIdSet = recordList.stream().map(DimPermItem::getDimId).collect(Collectors.toSet());
            Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(new ArrayList<>(dimIdSet), dimType);
            PermCtrlType permCtrlType = entPermCtrlTypeMap.get(dimType);
            // Falls back to a single space when the type has no control-type entry.
            String dimTypeDesc = null == permCtrlType ? " " : permCtrlType.getName();
            for (LogDimField one : recordList) {
                String appId = one.getAppId();
                String entityId = one.getEntityId();
                // 每行重新取值，查不到时不沿用上一行
                DynamicObject cloudObj = allCloudMap.get(appId);
                String cloudId = null == cloudObj ? "" : cloudObj.getString("bizcloud.id");
                String cloudName = null == cloudObj ? "" : cloudObj.getString("bizcloud.name");
                String fieldComment = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityId, one.getFieldName());
                String controlModeDesc = ConstantsHelper.getControlModelDesc(one.getControlMode());
                String includesuborg = one.getIncludesuborg();
                // For example "1" gives the include text, "0" or any other non-empty value gives
                // the not-include text, and null or "" gives "".
                String includesuborgDesc = StringUtils.isEmpty(includesuborg) ? "" : "1".equals(includesuborg) ? includeDesc : notIncludeDesc;
                Dim dim = dimMap.get(one.getDimId());
                // The array order must match the 23 columns of the insert above. Missing names
                // become strings via nullAbleStr, while dimId stays as given.
                paramList.add(new Object[]{
                        ids[i],
                        fid,
                        StrUtil.nullAbleStr(cloudId),
                        StrUtil.nullAbleStr(cloudName),
                        StrUtil.nullAbleStr(appId),
                        StrUtil.nullAbleStr(allAppIdNameMap.get(appId)),
                        StrUtil.nullAbleStr(entityId),
                        StrUtil.nullAbleStr(entityNameMap.get(entityId)),
                        StrUtil.nullAbleStr(one.getFieldName()),
                        StrUtil.nullAbleStr(fieldComment),
                        StrUtil.nullAbleStr(one.getControlMode()),
                        StrUtil.nullAbleStr(controlModeDesc),
                        one.getDimId(),
                        null == dim ? "" : StrUtil.nullAbleStr(dim.getDimNumber()),
                        null == dim ? "" : StrUtil.nullAbleStr(dim.getDimName()),
                        StrUtil.nullAbleStr(includesuborg),
                        includesuborgDesc,
                        dimType,
                        dimTypeDesc,
                        StrUtil.nullAbleStr(one.getOpDesc()),
                        curTime,
                        one.getDataChangeType().getType(),
                        one.getDataChangeTypeDesc()
                });
                i++;
            }
        }
        // Inserts in batches of up to 5000 rows on the log database route.
        SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldComment() {
        return fieldComment;
    }

    public void setFieldComment(String fieldComment) {
        this.fieldComment = fieldComment;
    }

    public String getControlMode() {
        return controlMode;
    }

    public void setControlMode(String controlMode) {
        this.controlMode = controlMode;
    }

    public String getControlModeDesc() {
        return controlModeDesc;
    }

    public void setControlModeDesc(String controlModeDesc) {
        this.controlModeDesc = controlModeDesc;
    }
}
