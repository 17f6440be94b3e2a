/*
 * Stand-in for the permission system's helper of the data rules granted directly to users on permission items:
 * writes their diff rows into t_perm_log_diff_dimnewdr (see DimDrDiffRows).
 */
package kd.bos.permission.cache.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.model.perm.DimNewDrPerm;

public class DimNewDrPermHelper {

    /**
     * Each row carries its change type and descriptions; paraMap holds the caller's preloaded name maps.
     */
    @SuppressWarnings("unchecked")
    public static void saveLogDiff2DB(List<DimNewDrPerm> diffList, Long permLogId, String langStr, Map<String, Object> paraMap) {
        Map<String, String> permItemMap = (Map<String, String>) paraMap.get("allPermItemMap");
        DimDrDiffRows rows = new DimDrDiffRows(permLogId, paraMap, langStr);
        for (DimNewDrPerm one : diffList) {
            rows.add(one, one.getUserId(), one.getAppId(), one.getEntityNumber(),
                    Arrays.asList(one.getPermItemId(), StrUtil.nullAbleStr(permItemMap.get(one.getPermItemId()))),
                    one.getDimId(), one.getDimType(), one.getIncludeSub(), one.getDataRuleId(), one.getPreDataRuleId());
        }
        rows.insert("t_perm_log_diff_dimnewdr", "fperm_item_id, fperm_item_name");
    }
}
