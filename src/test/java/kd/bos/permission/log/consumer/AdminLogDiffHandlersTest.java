/*
 * Tests that run admin-group saves and admin add and delete log rows through the diff consumer and
 * check the detail rows it writes. A last test checks that archiving an admin-group row also
 * removes its detail rows and user rows. Each test starts from empty log, archive, user-link and
 * detail tables, and the lookup rows are merged back in. Diffs are stored gzip-compressed and
 * Base64-encoded, the format the consumer reads.
 */
package kd.bos.permission.log.consumer;

import static kd.bos.permission.log.TestDb.*;
import static kd.bos.permission.log.consumer.PermLogDiffConsumerTest.consume;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.context.RequestContext;
import kd.bos.permission.log.timetask.PermLogArchiveTask;

/**
 * admingroupperm_save, admin_add and admin_del through the consumer, and the archive of an admin-group row.
 */
public class AdminLogDiffHandlersTest {

    /**
     * The five detail tables that an admingroupperm_save row can fill; setUp clears them, and
     * tests check them all.
     */
    static final String[] DETAIL_TABLES = {"t_perm_log_diff_funcperm", "t_perm_log_diff_busiunit", "t_perm_log_diff_admorg",
            "t_perm_log_diff_admorgusr", "t_perm_log_diff_app"};

    /**
     * Shared JSON for group 7's before and after base info. It stops right after the after-name
     * key, so each test appends a name and closes the object. Appending the before name means no
     * base-info change, and any other name is a change.
     */
    static final String GROUP = "\"baseInfoDB_pre\":{\"id\":7,\"number\":\"G7\",\"name\":\"组七\"},\"baseInfoDB_after\":{\"id\":7,\"number\":\"G7\",\"name\":";

    /** a cloud, an app in it and one without, a form, a permission item, an org and three users */
    public static void lookups() {
        // Merging on the key lets lookups run before every test without duplicate-key failures,
        // since setUp does not clear these lookup tables.
        sql("merge into t_meta_bizcloud (fid, fnumber, fname) key(fid) values ('ag_c1', 'C1', '云一')");
        sql("merge into t_meta_bizapp (fid, fnumber, fname, fbizcloudid) key(fid) values ('ag_a1', 'A1', '应用一', 'ag_c1')");
        // App ag_a2 has a null cloud id, an app that belongs to no cloud.
        sql("merge into t_meta_bizapp (fid, fnumber, fname, fbizcloudid) key(fid) values ('ag_a2', 'A2', '应用二', null)");
        sql("merge into t_meta_form (fnumber, fname, fbizappid) key(fnumber) values ('ag_f1', '表单一', 'ag_a1')");
        sql("merge into t_perm_permitem (fid, fnumber, fname) key(fid) values ('ag_p1', 'P1', '查询')");
        sql("merge into t_org_org (fid, fnumber, fname) key(fid) values (11, 'O11', '组织一')");
        user(1001, "张三", "zhangsan");
        user(1002, "李四", "lisi");
        user(1003, "王五", "wangwu");
    }

    @BeforeEach
    void setUp() {
        // Output tables are cleared before each test, so the counts in each test see only that
        // test's rows.
        clear("t_perm_log", "t_perm_log_archive", "t_perm_log_user");
        clear(DETAIL_TABLES);
        lookups();
    }

    static Map<String, Object> row(String table, String where) {
        List<Map<String, Object>> rows = rows("select * from " + table + " where " + where);
        // Requires exactly one match, so a missing or duplicated detail row fails with the table
        // and the filter in the message.
        assertEquals(1, rows.size(), table + " where " + where);
        return rows.get(0);
    }

    static void assertDone(long fid, String result) {
        // Throws from get(0) if the log row was deleted, so use this only for rows that should
        // survive processing.
        Map<String, Object> log = rows("select fhas_gendiff, fgendiff_result from t_perm_log where fid = ?", fid).get(0);
        assertEquals("1", log.get("fhas_gendiff"));
        assertEquals(result, log.get("fgendiff_result"));
    }

    @Test
    void groupPermSaveWritesTheFiveDetailTablesWithNamesFromTheTables() {
        // The second funcperm entry uses ids that are absent from every lookup table, to exercise
        // the fallback to the numbers carried in the diff.
        pendingLog(1, "admingroupperm_save", null, null, compress("{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[\"1001\"]," + GROUP + "\"组七\"},"
                + "\"addAdmGrpFunperm\":[{\"appId\":\"ag_a1\",\"appNum\":\"A1\",\"entNum\":\"ag_f1\",\"permItemId\":\"ag_p1\",\"permItemNum\":\"P1\"},"
                + "{\"appId\":\"ag_x\",\"appNum\":\"AX\",\"entNum\":\"ag_fx\",\"permItemId\":\"ag_px\",\"permItemNum\":\"PX\"}],"
                + "\"delAdmGrpBizUnit\":[{\"orgId\":11}],\"updateAdmGrpOrg\":[{\"orgId\":11}],"
                + "\"addAdmGrpOrgAddUser\":[{\"userId\":1002}],\"delAdmGrpApp\":[{\"appId\":\"ag_a1\"}]}"));

        // One message processes every pending row, and the consumer answers with a single ack.
        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));

        Map<String, Object> func = row("t_perm_log_diff_funcperm", "fperm_logid = 1 and fapp_id = 'ag_a1'");
        // Names come from the lookup tables: the cloud is found through the app's cloud id, and
        // the entity name through the form number.
        assertEquals(List.of("ag_c1", "云一", "应用一", "ag_f1", "表单一", "查询", "add"), List.of(func.get("fcloud_id"), func.get("fcloud_name"),
                func.get("fapp_name"), func.get("fentity_id"), func.get("fentity_name"), func.get("fperm_item_name"), func.get("fdatachange_type")));
        // names missing from the tables: the numbers carried in the diff
        Map<String, Object> unknown = row("t_perm_log_diff_funcperm", "fperm_logid = 1 and fapp_id = 'ag_x'");
        // Unresolved ids give an empty cloud id, and the app, entity and permission-item numbers
        // from the diff are put into the name columns.
        assertEquals(List.of("", "AX", "ag_fx", "PX"),
                List.of(unknown.get("fcloud_id"), unknown.get("fapp_name"), unknown.get("fentity_name"), unknown.get("fperm_item_name")));
        // The section prefix in the diff sets the change type: del, update and add sections give
        // del, update and add rows.
        Map<String, Object> unit = row("t_perm_log_diff_busiunit", "fperm_logid = 1 and fbusiunit_id = 11");
        assertEquals(List.of("O11", "组织一", "del"), List.of(unit.get("fbusiunit_number"), unit.get("fbusiunit_name"), unit.get("fdatachange_type")));
        Map<String, Object> org = row("t_perm_log_diff_admorg", "fperm_logid = 1 and fadmorg_id = 11");
        assertEquals(List.of("O11", "组织一", "update"), List.of(org.get("fadmorg_number"), org.get("fadmorg_name"), org.get("fdatachange_type")));
        Map<String, Object> orgUser = row("t_perm_log_diff_admorgusr", "fperm_logid = 1 and fuser_id = 1002");
        assertEquals(List.of("李四", "lisi", "add"), List.of(orgUser.get("fname"), orgUser.get("fuser_name"), orgUser.get("fdatachange_type")));
        Map<String, Object> app = row("t_perm_log_diff_app", "fperm_logid = 1 and fapp_id = 'ag_a1'");
        assertEquals(List.of("云一", "应用一", "del"), List.of(app.get("fcloud_name"), app.get("fapp_name"), app.get("fdatachange_type")));
        // The affected user ids in influenUserIdSet arrive as strings and are stored as numbers in
        // t_perm_log_user.
        assertEquals(1001L, ((Number) row("t_perm_log_user", "fperm_logid = 1").get("fuser_id")).longValue());
        assertDone(1, "success");
    }

    @Test
    void groupPermSaveWithoutChangeDeletesTheRowAndABaseInfoChangeKeepsIt() {
        // Row 1 has only an empty change list and unchanged base info, so it should be deleted.
        // Row 2 changes only the group name, so it should be kept with its user link.
        pendingLog(1, "admingroupperm_save", null, null,
                compress("{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[\"1001\"]," + GROUP + "\"组七\"},\"addAdmGrpOrg\":[]}"));
        pendingLog(2, "admingroupperm_save", null, null, compress("{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[\"1001\"]," + GROUP + "\"新名\"}}"));

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));

        // The deleted row takes its user links with it, and neither row adds anything to any
        // detail table.
        assertEquals(0, count("select count(*) from t_perm_log where fid = 1"));
        assertEquals(0, count("select count(*) from t_perm_log_user where fperm_logid = 1"));
        assertDone(2, "success");
        assertEquals(1, count("select count(*) from t_perm_log_user where fperm_logid = 2"));
        for (String table : DETAIL_TABLES) {
            assertEquals(0, count("select count(*) from " + table));
        }
    }

    @Test
    void groupPermSaveWithABadUserIdRecordsTheError() {
        // A user id that is not a number fails the row: the row is marked processed, the bad id
        // appears in the result text, and no user links are written.
        pendingLog(1, "admingroupperm_save", null, null,
                compress("{\"influenUserIdSet\":[\"x1\"]," + GROUP + "\"组七\"},\"addAdmGrpApp\":[{\"appId\":\"ag_a1\"}]}"));

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));

        assertEquals("1", rows("select fhas_gendiff from t_perm_log where fid = 1").get(0).get("fhas_gendiff"));
        assertTrue(((String) rows("select fgendiff_result from t_perm_log where fid = 1").get(0).get("fgendiff_result")).contains("x1"));
        assertEquals(0, count("select count(*) from t_perm_log_user"));
    }

    @Test
    void adminAddRecordsItsUsersAndAnAdminDelWithoutKnownUsersIsDeleted() {
        // These types carry only affected users. User 99999 has no t_sec_user row, so admin_del
        // has nobody to record and its row is dropped.
        pendingLog(1, "admin_add", null, null, compress("{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[\"1001\",\"1002\"]}"));
        pendingLog(2, "admin_del", null, null, compress("{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[\"99999\"]}"));

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));

        // fname is filled from the true name in t_sec_user.
        assertEquals(List.of(Map.of("fuser_id", 1001L, "fname", "张三"), Map.of("fuser_id", 1002L, "fname", "李四")),
                rows("select fuser_id, fname from t_perm_log_user where fperm_logid = 1 order by fuser_id"));
        assertDone(1, "success");
        assertEquals(0, count("select count(*) from t_perm_log where fid = 2"));
    }

    @Test
    void archiveOfAGroupPermSaveRowClearsItsDetailRows() {
        // A processed row dated 100 days back; the assertions below require the archive task to
        // pick it up.
        sql("insert into t_perm_log (fid, fbusi_type, foper_time, fhas_gendiff) values (1, 'admingroupperm_save', DATEADD('DAY', -100, NOW()), '1')");
        sql("insert into t_perm_log_user (fid, fperm_logid, fuser_id) values (10, 1, 1001)");
        for (String table : DETAIL_TABLES) {
            sql("insert into " + table + " (fid, fperm_logid) values (10, 1)");
        }

        // Runs the archive task directly with an empty parameter map instead of through a
        // schedule.
        new PermLogArchiveTask().execute(RequestContext.get(), new HashMap<>());

        // The row moves to the archive table, and its user link and every detail row are removed
        // from the live tables.
        assertEquals(1, count("select count(*) from t_perm_log_archive where fid = 1"));
        assertEquals(0, count("select count(*) from t_perm_log"));
        assertEquals(0, count("select count(*) from t_perm_log_user"));
        for (String table : DETAIL_TABLES) {
            assertEquals(0, count("select count(*) from " + table), table);
        }
    }
}
