/*
 * Test helpers that run SQL on the log database route: plain statements, table wipes, reads that
 * return rows as maps with lowercase keys, and single-value counts. They also build fixtures that
 * the handler tests share, namely a user row and a pending log row with a compressed diff. Code
 * can also be run with the permlog.enable system property set to false.
 */
package kd.bos.permission.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Test data on the in-memory database that the build's settings name.
 */
public final class TestDb {

    private TestDb() {
    }

    public static void sql(String sql, Object... params) {
        DB.execute(DBRoute.log, sql, params);
    }

    public static void clear(String... tables) {
        for (String table : tables) {
            sql("delete from " + table);
        }
    }

    public static List<Map<String, Object>> rows(String sql, Object... params) {
        return DB.query(DBRoute.log, sql, params, rs -> {
            List<Map<String, Object>> list = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Labels are lowercased so tests can look up columns as "fid" whatever case
                    // the database reports; LinkedHashMap keeps the columns in select order.
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                list.add(row);
            }
            return list;
        });
    }

    public static long count(String sql, Object... params) {
        // Reads the first column of the first row. An empty result throws from get(0), and a null
        // value fails on longValue.
        return ((Number) rows(sql, params).get(0).values().iterator().next()).longValue();
    }

    /** gzip, then Base64: the format of t_perm_log.fdiff_content */
    public static String compress(String json) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream before toByteArray runs, and closing writes
        // the gzip trailer; reading the buffer inside the block would give truncated data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    public static void user(long id, String trueName, String userName) {
        // Merging by fid lets the same user be seeded again without a duplicate-key failure; the
        // number is "U" plus the id, so 1001 gives U1001.
        sql("merge into t_sec_user (fid, ftruename, fnumber, fusername) key(fid) values (?,?,?,?)", id, trueName, "U" + id, userName);
    }

    /** a pending log row */
    public static void pendingLog(long id, String busiType, String pre, String after, String diff) {
        // fhas_gendiff '0' marks the row as not yet processed, and the operation time is the
        // current database time.
        sql("insert into t_perm_log (fid, fbusi_type, fpre_data, fafter_data, fdiff_content, foper_time, fhas_gendiff) values (?,?,?,?,?,NOW(),'0')",
                id, busiType, pre, after, diff);
    }

    public static void withPermLogOff(Runnable run) {
        System.setProperty("permlog.enable", "false");
        try {
            run.run();
        } finally {
            // Cleared in finally, so a failing run does not leave logging switched off for later
            // tests.
            System.clearProperty("permlog.enable");
        }
    }
}
