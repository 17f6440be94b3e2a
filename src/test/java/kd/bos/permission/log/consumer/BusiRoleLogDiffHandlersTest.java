/*
 * Tests that run business-role log rows through the diff consumer and check the detail tables for
 * each kind of change. The kinds are role saves and enable changes, user assignment, user-group
 * links in both directions, and user-role records reached through a business-type configuration
 * row. Before each test a fresh seed builds business role 501 with one common role, one function
 * permission, one disabled permission and one org dimension entry, plus two users and user group
 * 300. Assertions read back the names filled from the lookup tables, the change-type and operation
 * labels, and the affected users recorded for each log.
 */
package kd.bos.permission.log.consumer;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bd.log.model.ExtHandleMsg;

/**
 * The business-role handlers, run through the consumer on compressed diffs.
 */
public class BusiRoleLogDiffHandlersTest {

    /** a business role 501 with one of each entry, its user 1001, a user group 300 holding user 1002 */
    public static void seedBusiRole() {
        // Wipes the log, detail and role tables first, because the role inserts below are plain
        // inserts, not merges, and would collide with rows left by earlier tests.
        clear("t_perm_log", "t_perm_log_user", "t_perm_log_diff_disperm", "t_perm_log_diff_bcperm", "t_perm_log_diff_dimrange",
                "t_perm_log_diff_commrole", "t_perm_log_diff_user", "t_perm_log_diff_ugbizrole", "t_perm_log_diff_ubizrole",
                "t_perm_bizrole", "t_perm_bizrole_l", "t_perm_userbizrole", "t_perm_bizrolecomrole", "t_perm_bizroleperm",
                "t_perm_bizroledisperm", "t_perm_bizroleorg", "t_perm_role", "t_perm_role_l", "t_sec_usergroupuser");
        // Removes only configuration rows above 1000. This drops the row that one test adds as
        // 1101 and leaves lower ids in place.
        sql("delete from t_permlog_busitype where fid > 1000");
        user(1001, "张三", "zhangsan");
        user(1002, "李四", "lisi");
        sql("merge into t_meta_bizcloud (fid, fnumber, fname) key(fid) values ('c1', 'CL1', '云一')");
        sql("merge into t_meta_bizapp (fid, fnumber, fname, fbizcloudid) key(fid) values ('app1', 'APP1', '应用一', 'c1')");
        sql("merge into t_meta_form (fnumber, fname, fbizappid) key(fnumber) values ('fm1', '表单一', 'app1')");
        sql("merge into t_perm_permitem (fid, fnumber, fname) key(fid) values ('p1', 'P1', '查看')");
        // Registers DIM_ORG with its display name and the member table t_org_org; the dimension
        // assertion expects that display name along with org 100's number and name.
        sql("merge into t_perm_ctrltype (fnumber, fname, fmembertable) key(fnumber) values ('DIM_ORG', '组织', 't_org_org')");
        sql("merge into t_org_org (fid, fnumber, fname) key(fid) values (100, 'O100', '总部')");
        sql("insert into t_perm_bizrole (fid, fnumber, fname, fenable) values (501, 'BR01', '销售', '1')");
        sql("insert into t_perm_bizrole_l (fid, flocaleid, fname) values (501, 'zh_CN', '销售')");
        sql("insert into t_perm_role (fid, fnumber, fname) values ('R1', 'CR01', '通用甲')");
        sql("insert into t_perm_role_l (fid, flocaleid, fname) values ('R1', 'zh_CN', '通用甲')");
        sql("insert into t_perm_bizrolecomrole (fid, froleid, fenable) values (501, 'R1', '1')");
        sql("insert into t_perm_bizroleperm (fid, fbizappid, fentitytypeid, fpermitemid) values (501, 'app1', 'fm1', 'p1')");
        sql("insert into t_perm_bizroledisperm (fid, fbizappid, fentitytypeid, fpermitemid) values (501, 'app1', 'fm1', 'p1')");
        sql("insert into t_perm_bizroleorg (fid, forgid, fisincludesuborg, fdimtype) values (501, 100, '1', 'DIM_ORG')");
        // User 1001 is linked to role 501 directly; user 1002 appears only as a member of group
        // 300.
        sql("insert into t_perm_userbizrole (fuserid, fbizroleid) values (1001, 501)");
        sql("merge into t_sec_usergroupstd (fid, fname) key(fid) values (9, '标准一')");
        sql("merge into t_sec_usergroup (fid, fnumber, fname, fstandardid) key(fid) values (300, 'G300', '组一', 9)");
        sql("insert into t_sec_usergroupuser (fid, fusergroupid, fuserid) values (1, 300, 1002)");
    }

    @BeforeEach
    void setUp() {
        seedBusiRole();
    }

    static Map<String, Object> log(long id) {
        // Throws from get(0) if the row is gone, so use this only for rows that should remain.
        return rows("select fhas_gendiff, fgendiff_result from t_perm_log where fid = ?", id).get(0);
    }

    static void assertSuccess(long id) {
        // Consumes all pending rows and requires the given row to end up processed with result
        // success.
        assertEquals(List.of("ack"), PermLogDiffConsumerTest.consume(new ExtHandleMsg("perm_log", 10)));
        assertEquals("success", log(id).get("fgendiff_result"));
        assertEquals("1", log(id).get("fhas_gendiff"));
    }

    /**
     * A permission entry with a stale cloud id; the assertions expect the cloud to be taken from
     * app1's own cloud, c1, instead.
     */
    static final String PERM = "{\"appId\":\"app1\",\"entityNumber\":\"fm1\",\"permItemId\":\"p1\",\"cloudId\":\"old\"}";

    @Test
    void busiRoleSaveWritesEachSectionWithNames() {
        pendingLog(1, "busirole_role_modify_save", null, null, compress("{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[\"1001\"],"
                + "\"baseInfoDB_pre\":{\"id\":501,\"number\":\"BR01\",\"name\":\"销售\"},\"baseInfoDB_after\":{\"id\":501,\"number\":\"BR01\",\"name\":\"销售\"},"
                + "\"delDisFuncPerm\":[" + PERM + "],\"addBcFuncPerm\":[" + PERM + "],"
                + "\"updateDimObj\":[{\"dimId\":100,\"dimTypeSmall\":\"DIM_ORG\",\"includeSub\":true}],"
                + "\"addComRole\":[{\"comRoleId\":\"R1\",\"comRoleNumber\":\"CR01\",\"comRoleName\":\"通用甲\",\"comRoleEnable\":\"0\"}]}"));

        assertSuccess(1);
        // The disperm and bcperm rows must both carry the looked-up cloud id and the cloud, app,
        // form and item names.
        for (String table : new String[] {"t_perm_log_diff_disperm", "t_perm_log_diff_bcperm"}) {
            Map<String, Object> row = rows("select * from " + table + " where fperm_logid = 1").get(0);
            assertEquals(List.of("c1", "云一", "应用一", "表单一", "查看"),
                    List.of(row.get("fcloud_id"), row.get("fcloud_name"), row.get("fapp_name"), row.get("fentity_name"), row.get("fperm_item_name")));
        }
        assertEquals("del", rows("select fdatachange_type from t_perm_log_diff_disperm").get(0).get("fdatachange_type"));
        assertEquals("add", rows("select fdatachange_type from t_perm_log_diff_bcperm").get(0).get("fdatachange_type"));
        Map<String, Object> dim = rows("select * from t_perm_log_diff_dimrange where fperm_logid = 1").get(0);
        // includeSub true is stored as "1" with its description, and the updateDimObj entry gives
        // an update row with its own operation text.
        assertEquals(List.of("O100", "总部", "1", "包含", "组织", "修改组织", "update"), List.of(dim.get("fdim_number"), dim.get("fdim_name"),
                dim.get("finclude_suborg"), dim.get("finclude_suborg_desc"), dim.get("fdimtypedesc"), dim.get("fop_desc"), dim.get("fdatachange_type")));
        Map<String, Object> role = rows("select * from t_perm_log_diff_commrole where fperm_logid = 1").get(0);
        // The enable flag comes from the diff entry ("0"), not from the seeded role link, which
        // holds "1".
        assertEquals(List.of("CR01", "通用甲", "0", "禁用", "新增通用角色"),
                List.of(role.get("frole_number"), role.get("frole_name"), role.get("fenable"), role.get("fop_enable_desc"), role.get("fop_desc")));
        assertEquals("张三", rows("select fname from t_perm_log_user where fperm_logid = 1").get(0).get("fname"));
    }

    @Test
    void busiRoleSaveOnlyChangingBaseInfoKeepsTheRowAndNoChangeDeletesIt() {
        // An enable change with no affected users still counts as a change, so the row is kept.
        pendingLog(1, "busirole_role_enable", null, null, compress("{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[],"
                + "\"baseInfoDB_pre\":{\"id\":501,\"enable\":\"0\"},\"baseInfoDB_after\":{\"id\":501,\"enable\":\"1\"}}"));
        assertSuccess(1);

        // Row 2 has equal base info and only an empty list, so it is deleted together with its
        // user links.
        pendingLog(2, "busirole_role_modify_save", null, null, compress("{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[\"1001\"],"
                + "\"baseInfoDB_pre\":{\"id\":501,\"number\":\"BR01\"},\"baseInfoDB_after\":{\"id\":501,\"number\":\"BR01\"},\"addComRole\":[]}"));
        assertEquals(List.of("ack"), PermLogDiffConsumerTest.consume(new ExtHandleMsg("perm_log", 10)));
        assertEquals(0, count("select count(*) from t_perm_log where fid = 2"));
        // Row 1 had an empty influenUserIdSet, so neither row should leave any user links.
        assertEquals(0, count("select count(*) from t_perm_log_user"));
    }

    @Test
    void busiRoleSaveWithABadUserIdRecordsTheError() {
        // A non-numeric user id fails the row; the test checks only that the row is processed and
        // its result is not success.
        pendingLog(1, "busirole_role_add_save", null, null, compress("{\"influenUserIdSet\":[\"x\"],\"baseInfoDB_after\":{\"id\":501}}"));

        assertEquals(List.of("ack"), PermLogDiffConsumerTest.consume(new ExtHandleMsg("perm_log", 10)));
        assertEquals("1", log(1).get("fhas_gendiff"));
        assertNotEquals("success", log(1).get("fgendiff_result"));
        assertEquals(0, count("select count(*) from t_perm_log_user"));
    }

    @Test
    void assignUserPutsTrueAndLoginNamesInTheirColumns() {
        // Entries here are keyed by fuserid. The del entry carries start and end times, and the
        // add entry carries neither.
        pendingLog(1, "busi_role_assignuser", null, null, compress("{\"langStr\":\"zh_CN\","
                + "\"del\":[{\"fuserid\":1001,\"fstarttime\":1767225600000,\"fendtime\":1798761600000}],\"add\":[{\"fuserid\":1002}]}"));

        assertSuccess(1);
        List<Map<String, Object>> rows = rows("select * from t_perm_log_diff_user where fperm_logid = 1 order by fuser_id");
        // fuser_name gets the true name, fuser_username the login name, and fuser_number the
        // U-prefixed number that TestDb.user writes.
        assertEquals(List.of("张三", "zhangsan", "U1001", "删除用户", "del"), List.of(rows.get(0).get("fuser_name"),
                rows.get(0).get("fuser_username"), rows.get(0).get("fuser_number"), rows.get(0).get("fop_desc"), rows.get(0).get("fdatachange_type")));
        assertNotNull(rows.get(0).get("fstarttime"));
        assertEquals(List.of("李四", "lisi", "add"), List.of(rows.get(1).get("fuser_name"), rows.get(1).get("fuser_username"), rows.get(1).get("fdatachange_type")));
        // Both the removed user and the added user are recorded as affected.
        assertEquals(2, count("select count(*) from t_perm_log_user where fperm_logid = 1"));
    }

    @Test
    void userGroupLinkWritesGroupAndRoleAndTheGroupMembers() {
        // Both link directions are checked with the same payload and the same expectations.
        for (String busiType : new String[] {"busi_role_assignug", "usergroup_assignbusirole"}) {
            // Cleared on each pass, so the second pass's log fid 1 does not clash with the first
            // pass's rows.
            clear("t_perm_log", "t_perm_log_user", "t_perm_log_diff_ugbizrole");
            pendingLog(1, busiType, null, null, compress("{\"langStr\":\"zh_CN\",\"add\":[{\"usrGrpId\":300,\"busiRoleId\":501,\"startTime\":1767225600000}]}"));

            assertSuccess(1);
            Map<String, Object> row = rows("select * from t_perm_log_diff_ugbizrole where fperm_logid = 1").get(0);
            // The group name and number come from t_sec_usergroup, the standard name from
            // t_sec_usergroupstd, and the role number and name from t_perm_bizrole. The standard
            // id reads back as the string "9".
            assertEquals(List.of("组一", "G300", "9", "标准一", "BR01", "销售", "add"), List.of(row.get("fusrgrp_name"), row.get("fusrgrp_number"),
                    row.get("fusrgrpstdid"), row.get("fusrgrpstd_desc"), row.get("fbusirole_number"), row.get("fbusirole_name"), row.get("fdatachange_type")));
            // Group member 1002, who has no direct link to the role, is recorded as the affected
            // user.
            assertEquals(1002L, ((Number) rows("select fuser_id from t_perm_log_user where fperm_logid = 1").get(0).get("fuser_id")).longValue());
        }
    }

    @Test
    void userBusiRoleReachedThroughItsRecordWritesUserAndRoleNames() {
        // Registers a configuration row that names the handler class for user_busirole, with
        // direct saving of the diff switched on. Its fid of 1101 lets the setUp cleanup remove it.
        sql("merge into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period,"
                + " farchivea_retaindays, fmodify_time) key(fid) values (1101, 'user_busirole', '', "
                + "'kd.bos.permission.log.handler.UserBusiRoleLogDiffHandler', '', TRUE, 90, 365, NOW())");
        // busiRoleId is given as a string, and the update entry carries only an end time.
        pendingLog(1, "user_busirole", null, null, compress("{\"langStr\":\"zh_CN\",\"add\":[{\"userId\":1001,\"busiRoleId\":\"501\"}],"
                + "\"update\":[{\"userId\":1002,\"busiRoleId\":\"501\",\"endTime\":1798761600000}]}"));

        assertSuccess(1);
        List<Map<String, Object>> rows = rows("select * from t_perm_log_diff_ubizrole where fperm_logid = 1 order by fuser_id");
        assertEquals(List.of("张三", "zhangsan", "BR01", "销售", "add"), List.of(rows.get(0).get("fuser_name"), rows.get(0).get("fuser_username"),
                rows.get(0).get("frole_number"), rows.get(0).get("frole_name"), rows.get(0).get("fdatachange_type")));
        // The update entry gives an update row with its end time filled in.
        assertEquals("update", rows.get(1).get("fdatachange_type"));
        assertNotNull(rows.get(1).get("fendtime"));
        // Both users, from the add entry and the update entry, are recorded as affected.
        assertEquals(2, count("select count(*) from t_perm_log_user where fperm_logid = 1"));
    }
}
