/*
 * Stand-in for the permission system's helper of the data rules granted directly to users on base data
 * properties: writes their diff rows into t_perm_log_diff_dimnewdrp (see DimDrDiffRows), the property named by
 * its field caption and its base data by the form's name.
 */
package kd.bos.permission.cache.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.model.perm.DimNewDrPrPerm;

public class DimNewDrPrPermHelper {

    /**
     * Each row carries its change type and descriptions; paraMap holds the caller's preloaded name maps.
     */
    @SuppressWarnings("unchecked")
    public static void saveLogDiff2DB(List<DimNewDrPrPerm> diffList, Long permLogId, String langStr, Map<String, Object> paraMap) {
        Map<String, String> entityNameMap = (Map<String, String>) paraMap.get("entityNameMap");
        Map<String, Map<String, Object>> hasLoadMap = new HashMap<>();
        DimDrDiffRows rows = new DimDrDiffRows(permLogId, paraMap, langStr);
        for (DimNewDrPrPerm one : diffList) {
            rows.add(one, one.getUserId(), one.getAppId(), one.getEntityNumber(),
                    Arrays.asList(one.getPropKey(), StrUtil.nullAbleStr(FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, one.getEntityNumber(), one.getPropKey())),
                            one.getPropEntNum(), StrUtil.nullAbleStr(entityNameMap.get(one.getPropEntNum()))),
                    one.getDimId(), one.getDimType(), one.getIncludeSub(), one.getDataRuleId(), one.getPreDataRuleId());
        }
        rows.insert("t_perm_log_diff_dimnewdrp", "fprop_key, fprop_name, fprop_entnum, fprop_entname");
    }
}
