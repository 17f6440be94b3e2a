/*
 * Turns pending permission-log rows into stored diffs and checks the Elasticsearch setup for a log
 * type. genDiff2DB accepts only a message with a log type, a non-null non-zero count and the PERM
 * type. It then reads up to that many rows whose fhas_gendiff is '0' and looks up each row's
 * busi-type configuration through PermLogService. A handler, created from the configured class
 * name, either saves the row's existing diff content or computes a diff from its before and after
 * data. Rows whose type has no handler or no direct-save flag are marked done through
 * updateHasGenDiff, with a reason. genDiff2Es only checks that tenant Elasticsearch properties
 * exist and throws when they do not.
 */
package kd.bos.permission.log.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bd.log.enums.EnumBDLogType;
import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.bd.log.util.EsUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.log.factory.PermLogServiceFactory;
import kd.bos.permission.log.handler.PermLogDiffHandler;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.util.StringUtils;

/**
 * 产生日志差异，并保存在 DB
 */
public class GenDiffService {

    /**
     * Shared logger for the debug and warn messages of all static methods here.
     */
    private static Log log = LogFactory.getLog(GenDiffService.class);

    /**
     * 校验 Elasticsearch 配置，配置为空时抛出异常
     *
     * @param extHandleMsg
     */
    public static void genDiff2Es(ExtHandleMsg extHandleMsg, String index) {

        String logType = extHandleMsg.getLogType();
        Integer num = extHandleMsg.getNum();

        // Only an empty log type, a null count or exactly zero is rejected; a negative count
        // passes this check.
        if (StringUtils.isEmpty(logType) || null == num || num.equals(0)) {
            log.debug("GenDiffService.genDiff2Es, param invalid, extHandleMsg：{}", JSON.toJSONString(extHandleMsg));
            return;
        }

        // Null properties and an empty property object both count as missing configuration, so
        // both reach the warning and the RuntimeException below.
        JSONObject properties = EsUtils.getTenantEsProperties(logType);
        if (properties != null && properties.size() > 0) {
            return;
        }
        log.warn("[{}], 日志差异写入Elasticsearch，配置信息获取为空", EnumBDLogType.getDescriByType(logType));
        throw new RuntimeException("log diff write to es, es config is empty.");
    }


    //=================================写入DB开始===============================

    /**
     * ResultSetHandler<List<Map<String, Object>>>
     * 一直查询权限管理日志表，查前N条记录，记录已处理，就下次不会处理了
     * return List<Map<String, Object>>
     */
    private static List<Map<String, Object>> getTopNRecordDB(Integer num) {

        StringBuilder sb = new StringBuilder();
        // Builds the batch query: up to num rows with fhas_gendiff '0', highest fid first. With
        // num 50 and 80 pending rows, the 50 newest are returned and the other 30 wait for a later
        // call.
        sb.append("select top ").append(num).append(" fid, fbusi_type, fpre_data, fafter_data, fdiff_content");
        sb.append(" from t_perm_log");
        sb.append(" where fhas_gendiff = '0' order by fid desc");

        return DB.query(DBRoute.log, sb.toString(), new ResultSetHandler<List<Map<String, Object>>>() {

            @Override
            public List<Map<String, Object>> handle(ResultSet rs) throws Exception {
                List<Map<String, Object>> list = new ArrayList<>(1);
                Map<String, Object> map = null;
                while (rs.next()) {
                    map = new HashMap<>();

                    // Each row becomes a map keyed by short names without the column prefix;
                    // genDiff2DB reads these exact keys, so renaming one here breaks the loop
                    // there.
                    map.put("id", rs.getLong("fid"));
                    map.put("busi_type", rs.getString("fbusi_type"));
                    map.put("pre_data", rs.getString("fpre_data"));
                    map.put("after_data", rs.getString("fafter_data"));
                    map.put("diff_content", rs.getString("fdiff_content"));
                    list.add(map);
                }
                return list;
            }
        });
    }

    /**
     * 产生差异内容，并保存 DB
     */
    public static void genDiffContent(Long fid, String diffContent) {
        // Writes the diff and sets fhas_gendiff to '1' in one statement, so getTopNRecordDB no
        // longer selects the row. Parameters follow placeholder order: content first, then fid.
        StringBuilder sql = new StringBuilder("update t_perm_log set fdiff_content = ?, fhas_gendiff = '1' where fid = ? ");
        Object[] params = {diffContent, fid};
        DB.execute(DBRoute.log, sql.toString(), params);
    }

    /**
     * 根据ID更新是否已产生差异，并设置已产生差异
     */
    public static void updateHasGenDiff(Long fid, String genDiffResult) {
        // The statement grows in step with the params list, so placeholders and values must be
        // added in the same order: modify time, optional result, then fid.
        StringBuilder sql = new StringBuilder("update t_perm_log set fhas_gendiff = '1', fmodify_time = ?");
        List<Object> params = new ArrayList<>(3);
        params.add(LocalDateTime.now());
        // With an empty result, fgendiff_result is left out of the update and its current value
        // stays.
        if (!StringUtils.isEmpty(genDiffResult)) {
            if (genDiffResult.length() > 300) {
                // Keeps the first 300 characters; a 350-character reason is stored as characters 0
                // to 299.
                genDiffResult = genDiffResult.substring(0, 300);
            }
            sql.append(", fgendiff_result = ?");
            params.add(genDiffResult);
        }
        sql.append(" where fid = ? ");
        params.add(fid);
        DB.execute(DBRoute.log, sql.toString(), params.toArray());
    }

    /**
     * 产生日志差异，并保存在 DB
     * 如：权限管理日志
     */
    public static boolean genDiff2DB(ExtHandleMsg extHandleMsg) {

        String logType = extHandleMsg.getLogType();
        Integer num = extHandleMsg.getNum();

        // Uses the same guard as genDiff2Es, but here an invalid message returns false instead of
        // ending quietly.
        if (StringUtils.isEmpty(logType) || null == num || num.equals(0)) {
            log.debug("GenDiffService.genDiff2DB, param invalid, extHandleMsg：{}", JSON.toJSONString(extHandleMsg));
            return false;
        }

        EnumBDLogType enumLogType = EnumBDLogType.getEnum(logType);
        // Only the PERM log type is handled; any other type, or an unknown one that gives null,
        // returns false.
        if (EnumBDLogType.PERM != enumLogType) {
            log.debug("GenDiffService.genDiff2DB, EnumBDLogType invalid, extHandleMsg：{}", JSON.toJSONString(extHandleMsg));
            return false;
        }

        List<Map<String, Object>> list = getTopNRecordDB(num);
        // An empty batch returns false, so true means at least one row was fetched and the loop
        // ran to the end.
        if (CollectionUtils.isEmpty(list)) {
            log.debug("GenDiffService.genDiff2DB, getTopNRecordDB is empty, extHandleMsg：{}", JSON.toJSONString(extHandleMsg));
            return false;
        }

        // The description is read before the try so the catch block can include it in its log
        // message.
        String logTypeDesc = enumLogType.getDescri();
        try {
            PermLogBusiType permLogBusiType = null;
            for (Map<String, Object> map : list) {

                String busiType = (String) map.get("busi_type");
                // Each row triggers its own busi-type lookup from the database. This lookup also
                // returns null when the permission log is disabled, and the row then stays pending.
                permLogBusiType = PermLogService.getPermLogBusiType(busiType);
                if (null == permLogBusiType) {
                    if (PermCommonUtil.isEnablePermLog()) {
                        updateHasGenDiff((Long) map.get("id"), "busi type not configured: " + busiType);
                    }
                    continue;
                }
                // The handler is stored as a class name and resolved by PermLogServiceFactory
                // further down.
                String diffHandler = permLogBusiType.getDiffHandler();
                if (StringUtils.isEmpty(diffHandler)) {
                    updateHasGenDiff((Long) map.get("id"), "busi type not configured: " + busiType);
                    continue;
                }
                String directSaveDiff = permLogBusiType.getDirectSaveDiff();
                // A row is also marked done with that result when its busi type has no handler or
                // no direct-save flag, so it is not selected again in later batches.
                if (StringUtils.isEmpty(directSaveDiff)) {
                    updateHasGenDiff((Long) map.get("id"), "busi type not configured: " + busiType);
                    continue;
                }
                // The created service is cast to PermLogDiffHandler. A configured class of another
                // type throws ClassCastException here, which the catch below turns into a
                // KDBizException.
                PermLogDiffHandler handler = (PermLogDiffHandler) PermLogServiceFactory.getServiceByClassName(diffHandler);

                Long fid = (Long) map.get("id");
                // loadBusiTypeMapFromDB maps the direct-save flag to "1" or "0". With "1", the
                // diff_content already on the row is saved as it is; any other value has a diff
                // computed from the before and after data.
                if ("1".equals(directSaveDiff)) {
                    String diff_content = (String) map.get("diff_content");
                    handler.saveLogDiff(fid, diff_content);
                    continue;
                }

                String fpre_data = (String) map.get("pre_data");
                String fafter_data = (String) map.get("after_data");
                handler.genLogDiff(fid, fpre_data, fafter_data);
            }
            // Reached only after every fetched row has been handled or skipped without an
            // exception.
            return true;
        } catch (Exception e) {
            // The first exception stops the rest of the batch. It is logged with the log type's
            // description and rethrown as a KDBizException with error code "0".
            log.warn("GenDiffService.genDiff2DB error, [{}], 产生日志差异，并存储 DB, 异常!", logTypeDesc, e);
            throw new KDBizException(new ErrorCode("0", "GenDiffService.genDiff2DB error."));
        }
    }

    //=================================写入DB结束===============================

}
