/*
 * These tests run the three scheduled tasks against the log tables: archiving, archive cleaning
 * and resending failed diff messages. Each task is run with the current request context and empty
 * parameters. Every test clears the tables first and inserts its own rows, with dates set relative
 * to the current time. With the permission log switched off, none of the tasks may change any row.
 */
package kd.bos.permission.log.timetask;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;

/**
 * The three scheduled tasks; every busi type is archived after 90 days and kept 365 days.
 */
class PermLogTasksTest {

    static void run(AbstractTask task) {
        task.execute(RequestContext.get(), new HashMap<>());
    }

    @BeforeEach
    void setUp() {
        clear("t_perm_log", "t_perm_log_archive", "t_perm_log_user", "t_perm_log_diff_funcperm", "t_perm_log_diff_failmsg");
    }

    /**
     * This writes a log row whose operation time is daysAgo days in the past, plus one user row
     * and one diff row that point to it, so the archive can be checked to clear the child rows.
     */
    void logRow(long id, int daysAgo) {
        sql("insert into t_perm_log (fid, fnumber, fbusi_type, fafter_data, foper_time, fhas_gendiff) values (?, ?, 'userclearperm_save', '{}', DATEADD('DAY', ?, NOW()), '1')",
                id, "L" + id, -daysAgo);
        sql("insert into t_perm_log_user (fid, fperm_logid, fuser_id) values (?, ?, 1001)", id * 10, id);
        sql("insert into t_perm_log_diff_funcperm (fid, fperm_logid) values (?, ?)", id * 10, id);
    }

    @Test
    void archiveMovesDueRowsAndClearsTheirChildRows() {
        // At 100 days old, row 1 is past the 90-day archive age; at 10 days, row 2 is not. Row 3
        // has no operation time, and it stays where it is.
        logRow(1, 100);
        logRow(2, 10);
        sql("insert into t_perm_log (fid, fbusi_type) values (3, 'userclearperm_save')");

        run(new PermLogArchiveTask());

        // An archived row keeps its number and gets a filing time.
        assertEquals(1, count("select count(*) from t_perm_log_archive where fid = 1 and fnumber = 'L1' and ffiling_time is not null"));
        assertEquals(0, count("select count(*) from t_perm_log where fid = 1"));
        assertEquals(0, count("select count(*) from t_perm_log_user where fperm_logid = 1"));
        assertEquals(0, count("select count(*) from t_perm_log_diff_funcperm where fperm_logid = 1"));
        assertEquals(1, count("select count(*) from t_perm_log where fid = 2"));
        assertEquals(1, count("select count(*) from t_perm_log_user where fperm_logid = 2"));
        assertEquals(0, count("select count(*) from t_perm_log_archive where fid = 2"));
        assertEquals(1, count("select count(*) from t_perm_log where fid = 3"));
    }

    @Test
    void archiveCleanRemovesRowsPastRetention() {
        // At 400 days, this row is past the 365-day retention; the 10-day row is not. Row 3 has no
        // filing time and is kept.
        sql("insert into t_perm_log_archive (fid, fbusi_type, ffiling_time) values (1, 'userclearperm_save', DATEADD('DAY', -400, NOW()))");
        sql("insert into t_perm_log_archive (fid, fbusi_type, ffiling_time) values (2, 'userclearperm_save', DATEADD('DAY', -10, NOW()))");
        sql("insert into t_perm_log_archive (fid, fbusi_type) values (3, 'userclearperm_save')");

        run(new PermLogArchiveCleanTask());

        assertEquals(0, count("select count(*) from t_perm_log_archive where fid = 1"));
        assertEquals(2, count("select count(*) from t_perm_log_archive where fid = 2 or fid = 3"));
    }

    /**
     * The message is a JSON array with one log entry of the given log type, numbered "R" plus the
     * id. The next retry time is in epoch milliseconds.
     */
    void failMsg(long id, String logType, int retries, long nextTime) {
        sql("insert into t_perm_log_diff_failmsg (fid, fmessage, fretrytimes, fnextretrytime, fcreatetime) values (?, ?, ?, ?, NOW())", id,
                "[{\"logType\":\"" + logType + "\",\"data\":[{\"number\":\"R" + id + "\",\"busi_type\":\"userclearperm_save\"}]}]", retries, nextTime);
    }

    @Test
    void resendHandsOnDueMessagesAndCountsFailedOnes() {
        // A next retry time of 0 is already due.
        failMsg(1, "perm_log", 0, 0);
        // This row is not due for another 10 minutes, so the task has to leave it untouched.
        failMsg(2, "perm_log", 1, System.currentTimeMillis() + 600_000);
        // This row is due, but its log type is unknown, so resending it fails.
        failMsg(3, "no_such_log", 1, 0);
        long start = System.currentTimeMillis();

        run(new PermLogDiffFailMsgResendTask());

        assertEquals(0, count("select count(*) from t_perm_log_diff_failmsg where fid = 1"));
        // A resent perm_log message becomes a log row whose diff is not yet generated, and its
        // fail row is deleted.
        assertEquals(1, count("select count(*) from t_perm_log where fnumber = 'R1' and fhas_gendiff = '0'"));
        assertEquals(0, count("select count(*) from t_perm_log where fnumber = 'R2'"));
        Map<String, Object> waiting = rows("select fretrytimes from t_perm_log_diff_failmsg where fid = 2").get(0);
        assertEquals(1, ((Number) waiting.get("fretrytimes")).intValue());
        Map<String, Object> failed = rows("select fretrytimes, fnextretrytime from t_perm_log_diff_failmsg where fid = 3").get(0);
        // A failed resend adds one to the retry count, 1 to 2, and sets the next retry to about 10
        // minutes after the run. The bounds use the time just before and just after the run.
        assertEquals(2, ((Number) failed.get("fretrytimes")).intValue());
        long next = ((Number) failed.get("fnextretrytime")).longValue();
        assertTrue(next >= start + 10 * 60 * 1000 && next <= System.currentTimeMillis() + 10 * 60 * 1000, "next retry in 10 minutes");
    }

    @Test
    void withPermLogOffTasksLeaveTheData() {
        logRow(1, 100);
        sql("insert into t_perm_log_archive (fid, fbusi_type, ffiling_time) values (2, 'userclearperm_save', DATEADD('DAY', -400, NOW()))");
        failMsg(3, "perm_log", 0, 0);

        withPermLogOff(() -> {
            run(new PermLogArchiveTask());
            run(new PermLogArchiveCleanTask());
            run(new PermLogDiffFailMsgResendTask());
        });

        assertEquals(1, count("select count(*) from t_perm_log where fid = 1"));
        assertEquals(1, count("select count(*) from t_perm_log_archive where fid = 2"));
        assertEquals(1, count("select count(*) from t_perm_log_diff_failmsg where fid = 3 and fretrytimes = 0"));
        // With the log off, the due fail message is not resent either, so t_perm_log holds only
        // row 1.
        assertEquals(1, count("select count(*) from t_perm_log"));
    }
}
