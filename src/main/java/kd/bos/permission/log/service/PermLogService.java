/*
 * Reads and deletes rows in the permission log tables and loads the busi-type configuration that
 * drives diffing and archiving. loadBusiTypeMapFromDB turns permlog_busitype entities into
 * PermLogBusiType objects keyed by busi type, and getPermLogBusiType uses it for a single type
 * behind the permission-log enable switch. getNeedArchievePermLogId and
 * getNeedArchieveCleanPermLogId read whole tables. They compare each row's operation or filing
 * time, plus its type's archive period or retain days, with the current time. del and delChildTab
 * delete by lists of ids. Each call reads the database again; the only shared field is the logger.
 */
package kd.bos.permission.log.service;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.DateUtil;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.log.model.PermLog;
import kd.bos.permission.log.model.PermLogArchive;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

import org.apache.commons.lang3.time.DateUtils;

public class PermLogService {

    private static Log log = LogFactory.getLog(PermLogService.class);

    /**
     * 查询单个表的部分字段
     */
    public static Map<String, String> selectSingleFromPermLog(Map<String, String> copyObjNameAndselectField, Long id) {
        // The map's keys name the result entries and its values are column names, so the select
        // list is the values in the map's iteration order. A null or empty map returns null
        // without querying.
        Collection<String> fields = null;
        if (copyObjNameAndselectField != null) {
            fields = copyObjNameAndselectField.values();
        }
        if (CollectionUtils.isEmpty(fields)) {
            return null;
        }

        boolean isFirst = true;
        StringBuilder sql = new StringBuilder().append("select ");
        for (String field : fields) {
            if (isFirst) {
                sql.append(field);
                isFirst = false;
                continue;
            }
            sql.append(',').append(field);
        }

        sql.append(" from ").append("t_perm_log");
        // The id is written into the SQL text in quotes, not bound as a parameter.
        sql.append(" where fid = '").append(id).append('\'');

        return DB.query(DBRoute.log, sql.toString(), new ResultSetHandler<Map<String, String>>() {
            @Override
            public Map<String, String> handle(ResultSet rs) throws Exception {
                Map<String, String> result = new HashMap<>(8);
                // When no row matches, the result is an empty map rather than null. If several
                // rows matched, later rows would overwrite the same keys.
                while (rs.next()) {
                    for (Map.Entry<String, String> fieldAndName : copyObjNameAndselectField.entrySet()) {
                        String key = fieldAndName.getKey();
                        String value = rs.getString(fieldAndName.getValue());
                        if ("operTime".equals(key) && StringUtils.isNotEmpty(value)) {
                            // For the operTime key, only the first 19 characters are kept, the
                            // length of yyyy-MM-dd HH:mm:ss, so any fractional seconds are
                            // dropped.
                            String timeStr = value.substring(0, 19);
                            result.put(key, timeStr);
                            continue;
                        }
                        result.put(key, value);
                    }
                }
                return result;
            }
        });
    }
    //=====================================================参考查询单个表的部分字段结束====================================================


    //=================================归档开始===============================

    /**
     * 获取权限日志数据，当前只查需要的字段
     *
     * @return Map<Long, PermLog>
     */
    private static Map<Long, PermLog> getPermLogMap() {

        // Reads every row of t_perm_log with no filter, and only the three columns archiving
        // needs.
        String sql = "select fid, fbusi_type, foper_time from t_perm_log";

        return DB.query(DBRoute.log, sql, new ResultSetHandler<Map<Long, PermLog>>() {

            @Override
            public Map<Long, PermLog> handle(ResultSet rs) throws Exception {
                Map<Long, PermLog> result = new HashMap<>(8);
                PermLog permLog = null;
                while (rs.next()) {
                    long fid = rs.getLong("fid");
                    String fbusi_type = rs.getString("fbusi_type");

                    String foper_timeStr = rs.getString("foper_time");
                    // An empty time string gives a null operTime; getNeedArchievePermLogId skips
                    // such a row.
                    Date foper_time = StringUtils.isEmpty(foper_timeStr) ? null : DateUtil.toDate(foper_timeStr.substring(0, 19), "yyyy-MM-dd HH:mm:ss");

                    permLog = new PermLog();
                    permLog.setPermLogId(fid);
                    permLog.setBusiType(fbusi_type);
                    permLog.setOperaTime(foper_time);
                    // Keyed by fid; the HashMap gives no order, so the ids returned later come in
                    // no set order.
                    result.put(fid, permLog);
                }
                return result;
            }
        });
    }

    /**
     * 加载运行中的归档类型数据
     *
     * @param qFilterList 查询条件。可以为空，即查所有
     * @return {@link Map<String, PermLogBusiType>}
     */
    public static Map<String, PermLogBusiType> loadBusiTypeMapFromDB(List<QFilter> qFilterList) {

        QFilter[] filters = null;
        // A null or empty filter list leaves filters null, so every busi-type record is loaded.
        if (null != qFilterList && !qFilterList.isEmpty()) {
            filters = qFilterList.toArray(new QFilter[qFilterList.size()]);
        }

        Map<String, IDataEntityProperty> allFields = EntityMetadataCache.getDataEntityType("permlog_busitype").getAllFields();
        // Loads all fields defined on the permlog_busitype entity, ordered by id ascending.
        DynamicObject[] objects = BusinessDataServiceHelper.load("permlog_busitype", String.join(",", allFields.keySet()), filters, "id asc");
        if (null == objects || 0 == objects.length) {
            // No matching records returns the shared immutable empty map, so callers must not add
            // to the result.
            return Collections.EMPTY_MAP;
        }

        Map<String, PermLogBusiType> result = new LinkedHashMap<>(16);
        PermLogBusiType one = null;
        for (DynamicObject object : objects) {
            one = new PermLogBusiType();
            one.setFid(object.getLong("id"));
            String busitype = object.getString("busitype");
            one.setBusiType(busitype);
            one.setBusiTypeDesc(object.getString("busitype_desc"));
            one.setDiffHandler(object.getString("diff_handler"));
            one.setDetailForm(object.getString("detail_form"));
            Boolean direct_savediff = object.getBoolean("direct_savediff");
            // The boolean flag becomes "1" or "0"; genDiff2DB compares this string with "1".
            one.setDirectSaveDiff(direct_savediff.booleanValue() ? "1" : "0");
            one.setArchiveaPeriod(object.getInt("archivea_period"));
            one.setArchiveaRetaindays(object.getInt("archivea_retaindays"));
            one.setModifyTime(object.getString("modify_time"));
            // The LinkedHashMap keeps id order. If two records share a busi type, the one with the
            // higher id replaces the earlier one.
            result.put(busitype, one);
        }
        return result;
    }

    /**
     * Single-argument form that always applies the enable switch.
     */
    public static PermLogBusiType getPermLogBusiType(String busiType) {
        return getPermLogBusiType(busiType, true);
    }

    public static PermLogBusiType getPermLogBusiType(String busiType, boolean careEnablePermLog) {
        // With careEnablePermLog true and the permission log disabled, returns null before any
        // database access. With false, the lookup runs even while logging is disabled.
        if (careEnablePermLog && !PermCommonUtil.isEnablePermLog()) {
            return null;
        }

        if (StringUtils.isEmpty(busiType)) {
            log.warn(ResManager.loadKDString("权限日志业务类型为空，请检查相关配置是否正确。", "PermLogService_0", "bos-permission-log"));
            return null;
        }
        // Filters on busitype equality, so the map key read below is the same string that was
        // queried.
        Map<String, PermLogBusiType> map = loadBusiTypeMapFromDB(Collections.singletonList(new QFilter("busitype", "=", busiType)));
        // An empty busi type and an unknown one log the same warning and both return null.
        if (null == map || map.isEmpty()) {
            log.warn(ResManager.loadKDString("权限日志业务类型为空，请检查相关配置是否正确。", "PermLogService_0", "bos-permission-log"));
            return null;
        }
        return map.get(busiType);
    }

    /**
     * 获取到要归档的权限日志ID
     *
     * @return List<Long>
     */
    public static List<Long> getNeedArchievePermLogId() {
        Map<Long, PermLog> permLogMap = getPermLogMap();
        if (null == permLogMap || permLogMap.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        // Loads all busi types once for the whole pass instead of once per log row.
        Map<String, PermLogBusiType> busiTypeArchiveaPeriodMap = loadBusiTypeMapFromDB(null);
        if (null == busiTypeArchiveaPeriodMap || busiTypeArchiveaPeriodMap.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        List<Long> list = new ArrayList<>(10);
        PermLog value = null;
        // The current time is read once, so every row in this pass is compared with the same
        // instant.
        long curTime = new Date().getTime();
        long time;
        for (Map.Entry<Long, PermLog> entry : permLogMap.entrySet()) {
            value = entry.getValue();

            Long permLogId = value.getPermLogId();
            String busiType = value.getBusiType();
            Date operaTime = value.getOperaTime();

            PermLogBusiType permLogBusiType = busiTypeArchiveaPeriodMap.get(busiType);
            // A row whose busi type is not configured, has no archive period or has no operation
            // time is logged and skipped.
            if (null == permLogBusiType) {
                log.warn("PermLogService.getNeedArchievePermLogId, permLogBusiType is null, permLogId:{}, busiType:{}", permLogId, busiType);
                continue;
            }

            Integer archiveaPeriod = permLogBusiType.getArchiveaPeriod();
            if (null == archiveaPeriod) {
                log.warn("PermLogService.getNeedArchievePermLogId, archiveaPeriod is null, permLogId:{}, busiType:{}", permLogId, busiType);
                continue;
            }
            if (null == operaTime) {
                log.warn("PermLogService.getNeedArchievePermLogId, operaTime is null, permLogId:{}, busiType:{}", permLogId, busiType);
                continue;
            }

            // Due when now is at or after the operation time plus the period in days. With a
            // 30-day period, a row operated 30 or more days ago is included; a period of 0
            // includes every row that has an operation time.
            time = DateUtils.addDays(operaTime, archiveaPeriod).getTime();
            if (curTime >= time) {
                list.add(permLogId);
            }
        }

        return list;
    }

    //=================================归档改写节点、调整数据部分开始===============================

    /**
     * 获取权限日志归档数据，当前只查需要的字段
     *
     * @return Map<Long, PermLogArchive>
     */
    private static Map<Long, PermLogArchive> getPermLogArchiveMap() {

        // Reads every row of t_perm_log_archive. It mirrors getPermLogMap but uses the filing
        // time.
        String sql = "select fid, fbusi_type, ffiling_time from t_perm_log_archive";

        return DB.query(DBRoute.log, sql, new ResultSetHandler<Map<Long, PermLogArchive>>() {

            @Override
            public Map<Long, PermLogArchive> handle(ResultSet rs) throws Exception {
                Map<Long, PermLogArchive> result = new HashMap<>(8);
                PermLogArchive one = null;
                while (rs.next()) {
                    long fid = rs.getLong("fid");
                    String fbusi_type = rs.getString("fbusi_type");

                    String ffiling_timeStr = rs.getString("ffiling_time");
                    // The first 19 characters are parsed as yyyy-MM-dd HH:mm:ss. An empty string
                    // gives a null filing time, and the clean-up pass skips such a row.
                    Date ffiling_time = StringUtils.isEmpty(ffiling_timeStr) ? null : DateUtil.toDate(ffiling_timeStr.substring(0, 19), "yyyy-MM-dd HH:mm:ss");

                    one = new PermLogArchive();
                    one.setPermLogId(fid);
                    one.setBusiType(fbusi_type);
                    one.setFilingTime(ffiling_time);
                    result.put(fid, one);
                }
                return result;
            }
        });
    }

    /**
     * 获取到要清除的归档权限日志ID
     *
     * @return List<Long>
     */
    public static List<Long> getNeedArchieveCleanPermLogId() {

        Map<Long, PermLogArchive> permLogArchiveMap = getPermLogArchiveMap();
        if (null == permLogArchiveMap || permLogArchiveMap.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        // Uses the same busi-type configuration as archiving, but reads retain days instead of the
        // archive period.
        Map<String, PermLogBusiType> busiTypeArchiveaRetaindaysMap = loadBusiTypeMapFromDB(null);
        if (null == busiTypeArchiveaRetaindaysMap || busiTypeArchiveaRetaindaysMap.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        List<Long> list = new ArrayList<>(10);
        PermLogArchive value = null;
        long curTime = new Date().getTime();
        long time;
        for (Map.Entry<Long, PermLogArchive> entry : permLogArchiveMap.entrySet()) {
            value = entry.getValue();

            Long permLogId = value.getPermLogId();
            String busiType = value.getBusiType();
            Date filingTime = value.getFilingTime();

            PermLogBusiType permLogBusiType = busiTypeArchiveaRetaindaysMap.get(busiType);
            if (null == permLogBusiType) {
                log.warn("PermLogService.getNeedArchieveCleanPermLogId, permLogBusiType is null, permLogId:{}, busiType:{}", permLogId, busiType);
                continue;
            }

            Integer archiveaRetaindays = permLogBusiType.getArchiveaRetaindays();
            if (null == archiveaRetaindays) {
                log.warn("PermLogService.getNeedArchieveCleanPermLogId, archiveaRetaindays is null, permLogId:{}, busiType:{}", permLogId, busiType);
                continue;
            }
            if (null == filingTime) {
                log.warn("PermLogService.getNeedArchieveCleanPermLogId, filingTime is null, permLogId:{}, busiType:{}", permLogId, busiType);
                continue;
            }

            // Due when now is at or after the filing time plus the retain days. With 90 retain
            // days, an entry filed 90 or more days ago is returned for clean-up.
            time = DateUtils.addDays(filingTime, archiveaRetaindays).getTime();
            if (curTime >= time) {
                list.add(permLogId);
            }
        }

        return list;
    }

    /**
     * 删除主表数据
     */
    public static void del(Set<Long> fidSet) {
        // A null or empty set sends no statement.
        if (null == fidSet || fidSet.isEmpty()) {
            return;
        }

        List<String> fidStrList = fidSet.stream().map(String::valueOf).collect(Collectors.toList());
        // All ids go into a single IN list in one statement. The set {1, 2, 3} gives delete from
        // t_perm_log where fid in (1,2,3).
        String fidStr = String.join(",", fidStrList);
        StringBuilder delSql = new StringBuilder();
        delSql.append("delete from ").append("t_perm_log");
        delSql.append(" where fid in (").append(fidStr).append(')');
        DB.execute(DBRoute.log, delSql.toString());
    }

    /**
     * 删除子表数据
     */
    public static void delChildTab(String tableName, String fidStr) {
        // fidStr is put into the SQL as it is, so it must already be a non-empty comma-separated
        // list of ids, such as the form del builds. Matching rows in the given table are found by
        // fperm_logid, not fid.
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ").append(tableName);
        sb.append(" where fperm_logid in (").append(fidStr).append(')');
        DB.execute(DBRoute.log, sb.toString());
    }

    //=================================归档结束===============================
}
