/*
 * Writes function-permission difference records to t_perm_log_diff_funcperm, one row per record.
 * The cloud, app, entity and permission-item ids and names, and the operation description, are
 * taken from the values already stored on each record. Its comparison method is deprecated and
 * reports no differences.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.log.model.common.PermItem;

/**
 * @description 权限-日志-日志对比-功能权限控制-记录
 */
public class LogFuncPerm extends PermItem implements Serializable {

    private static final long serialVersionUID = 329906770577674420L;

    /**
     * @param preList   before数据
     * @param afterList after数据
     * @description 已废弃，始终返回空列表
     */
    @Deprecated
    public static List<LogFuncPerm> logCompare(List<LogFuncPerm> preList, List<LogFuncPerm> afterList) {
        // Neither argument is read, so null lists are accepted.
        return new ArrayList<LogFuncPerm>(0);
    }

    /**
     * @param diffList 差异数据
     * @param fid      权限日志id
     * @description 存入到db库中
     */
    public static void save2DB(List<LogFuncPerm> diffList, Long fid) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("t_perm_log_diff_funcperm");
        // The 14 columns, the 14 placeholders and the values array below must stay in the same
        // order.
        sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, " +
                "fentity_name, fperm_item_id, fperm_item_name, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
        // & 14个字段
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        int size = diffList.size();
        // One id is generated per record, and the id at position i goes with the record at
        // position i.
        long[] ids = ID.genLongIds(size);
        List<Object[]> paramList = new ArrayList<Object[]>(size);
        // Every row from one call shares this creation time.
        LocalDateTime curTime = LocalDateTime.now();
        Object[] obj = null;
        String cloudId;
        String cloudName;
        String appId;
        String appName;
        String entityId;
        String entityName;
        String permItemId;
        String permItemName;
        String opDesc;
        for (int i = 0; i < size; i++) {
            LogFuncPerm one = diffList.get(i);
            // PermItem
            cloudId = StrUtil.nullAbleStr(one.getCloudId());
            cloudName = StrUtil.nullAbleStr(one.getCloudName());
            appId = StrUtil.nullAbleStr(one.getAppId());
            appName = StrUtil.nullAbleStr(one.getAppName());
            entityId = StrUtil.nullAbleStr(one.getEntityId());
            entityName = StrUtil.nullAbleStr(one.getEntityName());
            permItemId = StrUtil.nullAbleStr(one.getPermItemId());
            permItemName = StrUtil.nullAbleStr(one.getPermItemName());
            opDesc = StrUtil.nullAbleStr(one.getOpDesc());
            // getDataChangeType() must be non-null on every record, or building the row throws a
            // NullPointerException.
            obj = new Object[]{
                    ids[i],
                    fid,
                    cloudId,
                    cloudName,
                    appId,
                    appName,
                    entityId,
                    entityName,
                    permItemId,
                    permItemName,
                    opDesc,
                    curTime,
                    one.getDataChangeType().getType(),
                    one.getDataChangeTypeDesc()
            };
            paramList.add(obj);
        }
        // Inserts all rows into the log database route in batches sized by
        // PermHelperConst.SQL_INSERT_BATCH_NUM_5000.
        SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
    }
}
