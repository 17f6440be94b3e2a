/*
 * Stand-in for the permission system's rows of the user data-rule diffs, shared by the stand-ins DimNewDrPermHelper
 * and DimNewDrPrPermHelper: their tables (t_perm_log_diff_dimnewdr, t_perm_log_diff_dimnewdrp) share the user, app,
 * entity, dimension and rule columns, each id named through the caller's preloaded maps and the user, dimension and
 * data rule tables.
 */
package kd.bos.permission.cache.helper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.model.perm.DataChangeType;
import kd.bos.permission.model.perm.PermCtrlType;

final class DimDrDiffRows {

    private static final String HEAD = "fid, fperm_logid, fuser_id, fuser_name, fuser_number, fuser_username, fcloud_id, fcloud_name, "
            + "fapp_id, fapp_name, fentity_id, fentity_name, ";
    private static final String TAIL = ", fdim_id, fdim_number, fdim_name, fdimtype, fdimtypedesc, finclude_suborg, finclude_suborg_desc, "
            + "fpre_data_ruleid, fpre_data_rulename, fafter_data_ruleid, fafter_data_rulename, fop_desc, fcreate_time, fdatachange_type, "
            + "fdatachange_type_desc";

    private final Long permLogId;
    private final Map<String, Object> paraMap;
    private final String lang;
    private final LocalDateTime now = LocalDateTime.now();
    private final List<Object[]> params = new ArrayList<>();

    DimDrDiffRows(Long permLogId, Map<String, Object> paraMap, String lang) {
        this.permLogId = permLogId;
        this.paraMap = paraMap;
        this.lang = lang;
    }

    /**
     * One row; middle holds the values of the table's own columns. A deleted row had its rule before, an added one
     * has it after, an update had preDataRuleId and has dataRuleId.
     */
    @SuppressWarnings("unchecked")
    void add(DataChangeType one, Long userId, String appId, String entityNumber, List<Object> middle, Long dimId, String dimType,
            String includeSub, Long dataRuleId, Long preDataRuleId) {
        User user = userId == null ? null : UserHelper.getUserInfoMapByIds(Set.of(userId), lang).get(userId);
        DynamicObject cloud = ((Map<String, DynamicObject>) paraMap.get("allCloudMap")).get(appId);
        Dim dim = dimId == null ? null : IsoDimHelper.getDimMap(List.of(dimId), dimType).get(dimId);
        PermCtrlType ctrlType = ((Map<String, PermCtrlType>) paraMap.get("entPermCtrlTypeMap")).get(dimType);
        String includeDesc = StrUtil.nullAbleStr(includeSub).isEmpty() ? "" : (String) paraMap.get("1".equals(includeSub) ? "includeDesc" : "notIncludeDesc");
        EnumsDataChangeType type = one.getDataChangeType();
        Long pre = type == EnumsDataChangeType.ADD ? null : type == EnumsDataChangeType.DEL ? dataRuleId : preDataRuleId;
        Long after = type == EnumsDataChangeType.DEL ? null : dataRuleId;
        List<Object> row = new ArrayList<>(Arrays.asList(ID.genLongId(), permLogId, userId,
                user == null ? "" : StrUtil.nullAbleStr(user.getFtruename()), user == null ? "" : StrUtil.nullAbleStr(user.getFnumber()),
                user == null ? "" : StrUtil.nullAbleStr(user.getFusername()),
                cloud == null ? "" : cloud.getString("bizcloud.id"), cloud == null ? "" : cloud.getString("bizcloud.name"),
                appId, StrUtil.nullAbleStr(((Map<String, String>) paraMap.get("allAppIdNameMap")).get(appId)),
                entityNumber, StrUtil.nullAbleStr(((Map<String, String>) paraMap.get("entityNameMap")).get(entityNumber))));
        row.addAll(middle);
        row.addAll(Arrays.asList(dimId, dim == null ? "" : dim.getDimNumber(), dim == null ? "" : dim.getDimName(), dimType,
                ctrlType == null ? "" : ctrlType.getName(), includeSub, includeDesc, pre, ruleName(pre), after,
                ruleName(after), StrUtil.nullAbleStr(one.getOpDesc()), now, type.getType(), one.getDataChangeTypeDesc()));
        params.add(row.toArray());
    }

    void insert(String table, String middleColumns) {
        int count = params.isEmpty() ? 0 : params.get(0).length;
        SqlUtil.syncInsert(params, "insert into " + table + " (" + HEAD + middleColumns + TAIL + ") values ("
                + String.join(",", Collections.nCopies(count, "?")) + ")", PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
    }

    private String ruleName(Long ruleId) {
        if (ruleId == null) {
            return "";
        }
        Map<String, Object> rule = DrHelper.getDataRuleMap(List.of(ruleId)).get(ruleId);
        return rule == null ? "" : StrUtil.nullAbleStr((String) rule.get("fname"));
    }
}
