/*
 * Stand-in for the platform's log writer: each map of the info becomes one pending row (fhas_gendiff '0') of
 * the log type's table; key "busi_type" goes to column "fbusi_type", and so on.
 */
package kd.bos.bd.log.helper;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bd.log.api.model.BDLogInfo;
import kd.bos.bd.log.enums.EnumBDLogType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;

public class BDLogHelper {

    public static void addBDLog(BDLogInfo info) {
        EnumBDLogType logType = EnumBDLogType.getEnum(info.getLogType());
        if (logType == null) {
            throw new IllegalArgumentException("unknown log type: " + info.getLogType());
        }
        if (info.getData() == null) {
            return;
        }
        for (Map<String, Object> row : info.getData()) {
            LocalDateTime now = LocalDateTime.now();
            Map<String, Object> columns = new LinkedHashMap<>();
            columns.put("fid", ID.genLongId());
            columns.put("foper_time", now);
            columns.put("fcreate_time", now);
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                if (!entry.getKey().matches("\\w+")) {
                    throw new IllegalArgumentException("invalid log column: " + entry.getKey());
                }
                columns.put("f" + entry.getKey(), entry.getValue());
            }
            columns.put("fhas_gendiff", "0");
            String sql = "insert into " + logType.getTable() + " (" + String.join(",", columns.keySet()) + ") values ("
                    + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
            DB.execute(DBRoute.log, sql, columns.values().toArray());
        }
    }
}
