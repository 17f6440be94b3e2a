/*
 * Stand-in for the permission system's SQL utilities: a parameterized insert run in batches.
 */
package kd.bos.permission.cache.util;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SqlUtil {

    public static void syncInsert(List<Object[]> params, String insertSql, Integer batchSize, DBRoute route, boolean flag) {
        if (params == null || params.isEmpty()) {
            return;
        }
        int size = batchSize == null || batchSize <= 0 ? params.size() : batchSize;
        for (int from = 0; from < params.size(); from += size) {
            DB.executeBatch(route, insertSql, params.subList(from, Math.min(from + size, params.size())));
        }
    }

    /**
     * How many batches size ids are queried in: one per parallel worker, never more than the ids, at least one.
     */
    public static int getBatchCount(int parallelism, int size) {
        return Math.max(1, Math.min(parallelism, size));
    }
}
