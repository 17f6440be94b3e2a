/*
 * Covers field-permission scheme logs. setUp registers busi type fps_save with FpsLogDiffHandler
 * and seeds scheme 21 on bill1 of app1, with two field entries and user 1001. Each case builds
 * images with FieldPermSchemeLogHelper.snapshot and queues them as log 1 through run. It then
 * checks t_perm_log_diff_fpsd, the affected users and the fhas_gendiff/fgendiff_result pair that
 * status returns. The last case parses the snapshots directly to show what each side carries.
 */
package kd.bos.permission.log.handler;

import static kd.bos.permission.log.TestDb.*;
import static kd.bos.permission.log.consumer.PermLogDiffConsumerTest.consume;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.permission.log.helper.FieldPermSchemeLogHelper;
import kd.bos.permission.model.perm.FieldPermScheme;

class FpsLogDiffHandlerTest {

    /**
     * Ordering by fdatachange_type sorts "add" before "del", which the get(0)/get(1) checks in the
     * first test depend on.
     */
    static final String FPSD = "select fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, ffieldname, ffieldcomment, fcontrolmode,"
            + " fcontrolmodedesc, fop_desc, fdatachange_type, fdatachange_type_desc from t_perm_log_diff_fpsd order by fdatachange_type";

    @BeforeEach
    void setUp() {
        clear("t_perm_log", "t_perm_log_user", "t_perm_log_diff_fpsd", "t_perm_fieldpermscheme", "t_perm_fieldpermschemeentry",
                "t_perm_fieldpermschemeuser", "t_meta_bizcloud", "t_meta_bizapp", "t_meta_form", "t_meta_formfield");
        // Only ids above 1000 are removed, so the built-in busi types stay and the insert of 1001
        // can run again before every test.
        sql("delete from t_permlog_busitype where fid > 1000");
        // Maps busi type fps_save to the handler class by name, and the pending logs queued by run
        // use that type.
        sql("insert into t_permlog_busitype (fid, fbusitype, fdiff_handler, fdirect_savediff, farchivea_period, farchivea_retaindays)"
                + " values (1001, 'fps_save', 'kd.bos.permission.log.handler.FpsLogDiffHandler', FALSE, 90, 365)");
        user(1001, "张三", "zhangsan");
        sql("insert into t_meta_bizcloud values ('c1', 'C1', '财务云')");
        sql("insert into t_meta_bizapp (fid, fnumber, fname, fbizcloudid) values ('app1', 'A1', '总账', 'c1')");
        sql("insert into t_meta_form (fnumber, fname, fbizappid) values ('bill1', '凭证', 'app1')");
        sql("insert into t_meta_formfield values ('bill1', 'amount', '金额')");
        sql("insert into t_perm_fieldpermscheme values (21, 'FPS21', '薪资方案', '1', 'app1', 'bill1')");
        // Entry 1 is amount with mode '1' and entry 2 is memo with mode '2'. Only amount has a
        // t_meta_formfield row, so only it has a field comment.
        sql("insert into t_perm_fieldpermschemeentry values (1, 21, 'amount', '1'), (2, 21, 'memo', '2')");
        sql("insert into t_perm_fieldpermschemeuser values (21, 1001)");
    }

    /**
     * Returns [fhas_gendiff, fgendiff_result] of log 1 in select order; the pair ["1", "success"]
     * marks a generated diff.
     */
    static List<Object> status() {
        return List.copyOf(rows("select fhas_gendiff, fgendiff_result from t_perm_log where fid = 1").get(0).values());
    }

    static List<Object> users() {
        return rows("select fuser_id from t_perm_log_user where fperm_logid = 1").stream().map(r -> r.get("fuser_id")).collect(Collectors.toList());
    }

    /**
     * Every case queues its images under fid 1 and fails at once unless the consumer acknowledges
     * exactly once.
     */
    static void run(String pre, String after) {
        pendingLog(1, "fps_save", pre, after, null);
        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
    }

    @Test
    void changedControlModeYieldsDelAndAddRowsAndUsers() {
        String pre = FieldPermSchemeLogHelper.snapshot(21L, false);
        // Moving amount from mode 1 to mode 2 is recorded as a delete of the old entry plus an add
        // of the new one, giving two rows rather than one modification.
        sql("update t_perm_fieldpermschemeentry set fcontrolmode = '2' where fid = 1");
        run(pre, FieldPermSchemeLogHelper.snapshot(21L, true));

        List<Map<String, Object>> fpsd = rows(FPSD);
        assertEquals(List.of("财务云", "app1", "总账", "bill1", "凭证", "amount", "金额", "2", "不可编辑", "新增字段权限", "add", "新增"),
                List.copyOf(fpsd.get(0).values()));
        assertEquals(List.of("财务云", "app1", "总账", "bill1", "凭证", "amount", "金额", "1", "不可见", "删除字段权限", "del", "删除"),
                List.copyOf(fpsd.get(1).values()));
        assertEquals(2, fpsd.size());
        assertEquals(List.of(1001L), users());
        assertEquals(List.of("1", "success"), status());
    }

    @Test
    void newSchemeTakesItsAppFromTheAfterImage() {
        // The null-id pre snapshot is an empty scheme, so both fields come out as adds. The app
        // and entity on each row come from the after image.
        run(FieldPermSchemeLogHelper.snapshot(null, false), FieldPermSchemeLogHelper.snapshot(21L, true));

        assertEquals(List.of("add", "add"), rows(FPSD).stream().map(r -> r.get("fdatachange_type")).collect(Collectors.toList()));
        assertEquals(List.of("app1", "bill1"), List.of(rows(FPSD).get(1).get("fapp_id"), rows(FPSD).get(1).get("fentity_id")));
        assertEquals(List.of("1", "success"), status());
    }

    @Test
    void renameAloneIsAChangeWithoutFieldRows() {
        String pre = FieldPermSchemeLogHelper.snapshot(21L, false);
        // Only the scheme name changes, so no field rows are written, yet the log still counts as
        // changed: users are recorded and the status is success.
        sql("update t_perm_fieldpermscheme set fname = '薪资方案2'");
        run(pre, FieldPermSchemeLogHelper.snapshot(21L, true));

        assertEquals(0, count("select count(*) from t_perm_log_diff_fpsd"));
        assertEquals(List.of(1001L), users());
        assertEquals(List.of("1", "success"), status());
    }

    @Test
    void unchangedSchemeDeletesTheRowThoughOnlyTheAfterImageHasUsers() {
        // Identical schemes delete the log row and write nothing, even though the after image
        // carries user 1001 and the pre image has no users.
        run(FieldPermSchemeLogHelper.snapshot(21L, false), FieldPermSchemeLogHelper.snapshot(21L, true));

        assertEquals(0, count("select count(*) from t_perm_log") + count("select count(*) from t_perm_log_diff_fpsd")
                + count("select count(*) from t_perm_log_user"));
    }

    @Test
    void unreadableImageIsRecordedOnTheRow() {
        // An unparseable pre image keeps the row, marked "1", with an error text in
        // fgendiff_result that quotes part of the bad input. No detail or user rows are written.
        run("not json", FieldPermSchemeLogHelper.snapshot(21L, true));

        List<Object> status = status();
        assertEquals("1", status.get(0));
        assertTrue(((String) status.get(1)).contains("not"), String.valueOf(status.get(1)));
        assertEquals(0, count("select count(*) from t_perm_log_diff_fpsd") + count("select count(*) from t_perm_log_user"));
    }

    @Test
    void snapshotReadsTheSchemeAndOnlyTheAfterImageItsUsers() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The pre snapshot (false) leaves the influence user set null, while the after snapshot
        // (true) fills it from t_perm_fieldpermschemeuser.
        FieldPermScheme pre = mapper.readValue(FieldPermSchemeLogHelper.snapshot(21L, false), FieldPermScheme.class);
        FieldPermScheme after = mapper.readValue(FieldPermSchemeLogHelper.snapshot(21L, true), FieldPermScheme.class);

        assertEquals(List.of(21L, "薪资方案", "1", "app1", "bill1"),
                List.of(pre.getId(), pre.getName(), pre.getSensitive(), pre.getAppId(), pre.getEntityNumber()));
        assertEquals(List.of("amount:1", "memo:2"),
                pre.getFieldPermList().stream().map(f -> f.getFieldName() + ":" + f.getControlMode()).collect(Collectors.toList()));
        assertNull(pre.getInfluenceUserIdSet());
        assertEquals(Set.of(1001L), after.getInfluenceUserIdSet());
        // The two are equal although their user sets differ, so FieldPermScheme equality ignores
        // the influence users.
        assertEquals(pre, after);
        // An unknown id 99 still yields a parseable image, with a null id and an empty user set.
        FieldPermScheme unknown = mapper.readValue(FieldPermSchemeLogHelper.snapshot(99L, true), FieldPermScheme.class);
        assertEquals(List.of(Set.of()), List.of(unknown.getInfluenceUserIdSet()));
        assertNull(unknown.getId());
    }
}
