/*
 * Tests the data-rule diff path from end to end. Each case seeds rule 7 on form bill1 with user
 * 1001 and takes pre and after images with DrLogHelper.drEventImage. It queues them as pending log
 * 1 under a data-rule busi type and runs the consumer once. The assertions then read
 * t_perm_log_diff_drinfo, t_perm_log_user and the log's fgendiff_result. An image pair with no
 * change must remove the log row entirely.
 */
package kd.bos.permission.log.handler;

import static kd.bos.permission.log.TestDb.*;
import static kd.bos.permission.log.consumer.PermLogDiffConsumerTest.consume;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.permission.log.helper.DrLogHelper;

class DrLogDiffHandlerTest {

    @BeforeEach
    void setUp() {
        // Emptying these tables before each test lets the get(0) lookups and the counts below see
        // only this test's rows.
        clear("t_perm_log", "t_perm_log_user", "t_perm_log_diff_drinfo", "t_perm_datarule", "t_perm_dataruleuser", "t_meta_form");
        user(1001, "张三", "zhangsan");
        sql("insert into t_meta_form (fnumber, fname) values ('bill1', '凭证')");
        // The insert is positional, so column order matters: number DR7, the pre name, the rule
        // JSON and enabled '1' all reappear in the expected detail row.
        sql("insert into t_perm_datarule values (7, 'bill1', 'DR7', '规则甲', '{\"x\":1}', '1')");
        sql("insert into t_perm_dataruleuser values (7, 1001)");
    }

    @Test
    void renamedDataRuleYieldsItsDetailRowAndUsers() {
        // The pre image is taken before the rename, so the only difference in the after image is
        // the rule name.
        String pre = DrLogHelper.drEventImage(7L, "zh_CN", false, null);
        sql("update t_perm_datarule set fname = '规则乙'");
        pendingLog(1, "dr_modify_save", pre, DrLogHelper.drEventImage(7L, "zh_CN", true, null), null);

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
        Map<String, Object> row = rows("select fentity_id, fentity_name, fdr_number, fdr_name, fdr_name_after, cast(frule_after as varchar), fenable_after from t_perm_log_diff_drinfo").get(0);
        // Values are compared in select order: form id and name, number, pre name, after name, the
        // rule text through the cast, and the enabled flag.
        assertEquals(List.of("bill1", "凭证", "DR7", "规则甲", "规则乙", "{\"x\":1}", "1"), List.copyOf(row.values()));
        assertEquals(1001L, rows("select fuser_id from t_perm_log_user where fperm_logid = 1").get(0).get("fuser_id"));
        assertEquals("success", rows("select fgendiff_result from t_perm_log").get(0).get("fgendiff_result"));
    }

    @Test
    void removedDataRuleIsDiffedAgainstAnEmptyAfterSide() {
        // The after image is built with a null id, so the after-side columns come out empty, as
        // the "" for fdr_name_after shows.
        pendingLog(1, "dr_del", DrLogHelper.drEventImage(7L, "zh_CN", false, null), DrLogHelper.drEventImage(null, "zh_CN", true, null), null);

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
        Map<String, Object> row = rows("select fentity_name, fdr_name, fdr_name_after from t_perm_log_diff_drinfo").get(0);
        assertEquals(List.of("凭证", "规则甲", ""), List.copyOf(row.values()));
        assertEquals("success", rows("select fgendiff_result from t_perm_log").get(0).get("fgendiff_result"));
    }

    @Test
    void unchangedDataRuleDeletesTheRow() {
        pendingLog(1, "dr_enable", DrLogHelper.drEventImage(7L, "zh_CN", false, null), DrLogHelper.drEventImage(7L, "zh_CN", true, null), null);

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
        // A sum of zero means both the log row and any detail row are gone.
        assertEquals(0, count("select count(*) from t_perm_log") + count("select count(*) from t_perm_log_diff_drinfo"));
        // Asking with entity "bill2" yields bill2 even though rule 7 is stored on bill1, so the
        // caller's entity is the one reported.
        assertEquals("bill2", DrLogHelper.getDrBaseInfo(7L, "zh_CN", "bill2").getEntityId());
    }
}
