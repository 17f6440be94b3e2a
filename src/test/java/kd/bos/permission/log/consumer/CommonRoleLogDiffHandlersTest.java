/*
 * Drives the common-role and user-group diff handlers end to end. Each test stores a pending
 * t_perm_log row holding a compressed JSON diff and consumes a perm_log message through
 * PermLogDiffConsumerTest.consume. It then reads back the row's fhas_gendiff and fgendiff_result
 * and the detail rows the handler wrote. setUp empties the diff tables and reseeds the same
 * lookups before every test, so role R1, org 100, users 1001 and 1002, rules 11 and 12, scheme 21,
 * admin group 31 and user group 41 always resolve to names. seedRole is public so the
 * user-authorization tests can reuse the same seed.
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
 * The common role handlers, run through the consumer on stored diffs.
 */
public class CommonRoleLogDiffHandlersTest {

    /**
     * Every table a common-role handler may write, plus the log and its user table; emptying them
     * in setUp lets the single-row reads in one and the row counts start from zero.
     */
    static final String[] DIFF_TABLES = {"t_perm_log", "t_perm_log_user", "t_perm_log_diff_funcperm", "t_perm_log_diff_fieldperm",
            "t_perm_log_diff_fps", "t_perm_log_diff_newdr", "t_perm_log_diff_newdrprop", "t_perm_log_diff_roleadmgr",
            "t_perm_log_diff_dimuser", "t_perm_log_diff_ugroledim", "t_perm_log_diff_urdim"};

    /** an app A1 of a cloud, the form gl_voucher with two captioned fields, role R1 held by user 1001 on org 100 */
    public static void seedRole() {
        // The lookup tables are emptied before reseeding, so the names the handlers resolve come
        // only from the rows below.
        clear("t_meta_bizcloud", "t_meta_bizapp", "t_meta_form", "t_meta_formfield", "t_perm_permitem", "t_perm_ctrltype", "t_org_org",
                "t_perm_role", "t_perm_role_l", "t_perm_userrole");
        user(1001, "张三", "zhangsan");
        user(1002, "李四", "lisi");
        // Cloud C1 owns app A1, so a diff naming app A1 resolves to both the app caption and the
        // cloud caption.
        sql("insert into t_meta_bizcloud (fid, fnumber, fname) values ('C1', 'fi', '财务云')");
        sql("insert into t_meta_bizapp (fid, fnumber, fname, fbizcloudid) values ('A1', 'gl', '总账', 'C1')");
        // bd_customer is used only as the entity of a referenced property, resolved through
        // propEntNum.
        sql("insert into t_meta_form (fnumber, fname, fbizappid) values ('gl_voucher', '凭证', 'A1'), ('bd_customer', '客户', 'A1')");
        // Field captions are looked up by form number and field key, so key amount on gl_voucher
        // gets its caption.
        sql("insert into t_meta_formfield (fformnumber, fkey, fname) values ('gl_voucher', 'amount', '金额'), ('gl_voucher', 'customer', '往来户')");
        sql("insert into t_perm_permitem (fid, fnumber, fname) values ('P1', 'view', '查看')");
        // Points dimension type bos_org at t_org_org, the table that holds org 100.
        sql("insert into t_perm_ctrltype (fnumber, fname, fmembertable) values ('bos_org', '组织', 't_org_org')");
        sql("insert into t_org_org (fid, fnumber, fname) values (100, 'O100', '华东公司')");
        // The role's own fname differs from its zh_CN name in t_perm_role_l; the tests expect the
        // localized name, which shows the locale table is read.
        sql("insert into t_perm_role (fid, fnumber, fname, fenable) values ('R1', 'R001', 'role', '1')");
        sql("insert into t_perm_role_l (fpkid, fid, flocaleid, fname) values ('R1zh', 'R1', 'zh_CN', '会计')");
        // User 1001 holding R1 on org 100 is what the batch grant test relies on to find the
        // role's holders.
        sql("insert into t_perm_userrole (fid, fuserid, froleid, forgid, fdimtype, fisincludesuborg) values (1, 1001, 'R1', 100, 'bos_org', '1')");
    }

    @BeforeEach
    void setUp() {
        // Clearing before each test means every test starts from empty diff tables, however the
        // previous one ended.
        clear(DIFF_TABLES);
        clear("t_perm_datarule", "t_perm_fieldpermscheme", "t_perm_admingroup", "t_sec_usergroup", "t_sec_usergroupuser");
        // Busi type rows above id 1000 are the ones tests add, such as the user_role row at id
        // 1001; lower ids are left as they are.
        sql("delete from t_permlog_busitype where fid > 1000");
        seedRole();
        // Rules 11 and 12 supply the before and after names for data-rule updates.
        sql("insert into t_perm_datarule (fid, fnumber, fname) values (11, 'all', '全部'), (12, 'dept', '本部门')");
        sql("insert into t_perm_fieldpermscheme (fid, fname, fsensitive, fbizappid, fentitynum) values (21, '薪资方案', '1', 'A1', 'gl_voucher')");
        sql("insert into t_perm_admingroup (fid, fnumber, fname) values (31, 'AG1', '财务管理组')");
        sql("insert into t_sec_usergroup (fid, fnumber, fname) values (41, 'G1', '财务组')");
        // User 1002 is the only member of group 41, so a group assignment affects exactly that
        // user.
        sql("insert into t_sec_usergroupuser (fid, fusergroupid, fuserid) values (1, 41, 1002)");
    }

    /**
     * Leaves both images null and stores the diff compressed, then consumes one batch of up to 10
     * rows and requires an ack; a handler failure shows up in the row's status, not in the answer.
     */
    static void run(long id, String busiType, String diff) {
        pendingLog(id, busiType, null, null, compress(diff));
        assertEquals(List.of("ack"), PermLogDiffConsumerTest.consume(new ExtHandleMsg("perm_log", 10)));
    }

    /**
     * get(0) throws once the row has been deleted, so tests that expect deletion use count
     * instead.
     */
    static Map<String, Object> status(long id) {
        return rows("select fhas_gendiff, fgendiff_result from t_perm_log where fid = ?", id).get(0);
    }

    /**
     * Asserts that the table holds exactly one row, naming the table in the failure message, and
     * returns that row.
     */
    static Map<String, Object> one(String table, String columns) {
        List<Map<String, Object>> list = rows("select " + columns + " from " + table);
        assertEquals(1, list.size(), table);
        return list.get(0);
    }

    /**
     * Base info of role R1 with the enable flag left as a format slot; equal pre and after images
     * mean no base change.
     */
    static final String BASE = "{\"id\":\"R1\",\"number\":\"R001\",\"name\":\"会计\",\"enable\":\"%s\"}";

    @Test
    void commonRoleSaveWritesEverySection() {
        String base = String.format(BASE, "1");
        // Each key fills one section: P1 and amount resolve to captions, scheme 21 takes its name
        // and sensitive flag from t_perm_fieldpermscheme, admin group "31" is parsed to the number
        // 31, and influenUserIdSet supplies the log's users.
        run(1, "common_role_modify_save", "{\"langStr\":\"zh_CN\",\"influenUserIdSet\":[\"1001\"],\"baseInfoDB_pre\":" + base
                + ",\"baseInfoDB_after\":" + base
                + ",\"addPermItem\":[{\"appId\":\"A1\",\"entityNumber\":\"gl_voucher\",\"permItemId\":\"P1\"}]"
                + ",\"delFieldPerm\":[{\"appId\":\"A1\",\"entityNumber\":\"gl_voucher\",\"fieldName\":\"amount\",\"controlMode\":\"1\"}]"
                + ",\"addFpsPerm\":[{\"id\":21,\"appId\":\"A1\",\"entityNumber\":\"gl_voucher\"}]"
                + ",\"updateNewDrPerm\":[{\"appId\":\"A1\",\"entityNumber\":\"gl_voucher\",\"permItemId\":\"P1\",\"dataRuleId\":12,\"dataRuleName\":\"11\"}]"
                + ",\"addNewDrPrPerm\":[{\"appId\":\"A1\",\"entityNumber\":\"gl_voucher\",\"propKey\":\"customer\",\"propEntNum\":\"bd_customer\","
                + "\"dataRuleId\":12,\"dataRuleName\":\"11\"}]"
                + ",\"addComRoleAdminGrp\":[{\"roleId\":\"R1\",\"adminGroupId\":\"31\",\"modifiable\":true}]}");

        assertEquals(Map.of("fhas_gendiff", "1", "fgendiff_result", "success"), status(1));
        assertEquals(List.of("财务云", "总账", "凭证", "查看", "新增功能权限", "add"),
                List.copyOf(one("t_perm_log_diff_funcperm", "fcloud_name, fapp_name, fentity_name, fperm_item_name, fop_desc, fdatachange_type").values()));
        // controlMode "1" becomes a mode description, and field key amount becomes its caption
        // from t_meta_formfield.
        assertEquals(List.of("金额", "不可见", "删除字段权限", "del"),
                List.copyOf(one("t_perm_log_diff_fieldperm", "ffield_comment, fcontrol_modedesc, fop_desc, fdatachange_type").values()));
        assertEquals(List.of(21L, "薪资方案", "1", "新增敏感字段方案"),
                List.copyOf(one("t_perm_log_diff_fps", "ffpschemeid, ffpschemename, fsensitive, fop_desc").values()));
        // The update entry carries the previous rule id in dataRuleName, so "11" resolves to rule
        // 11 on the before side and dataRuleId 12 to the after side.
        assertEquals(List.of(11L, "全部", 12L, "本部门", "update"), List.copyOf(one("t_perm_log_diff_newdr",
                "fpre_data_ruleid, fpre_data_rulename, fafter_data_ruleid, fafter_data_rulename, fdatachange_type").values()));
        assertEquals(List.of("往来户", "客户", "全部", "本部门"), List.copyOf(one("t_perm_log_diff_newdrprop",
                "fprop_name, fprop_entname, fpre_data_rulename, fafter_data_rulename").values()));
        // Role number and name come from the role seed, and modifiable true is written both as a
        // boolean and as a description.
        assertEquals(List.of("R001", "会计", 31L, "财务管理组", true, "是", "新增使用范围"), List.copyOf(one("t_perm_log_diff_roleadmgr",
                "frole_number, frole_name, fadmingroup_id, fadmingroup_name, fmodifiable, fmodifiable_desc, fop_desc").values()));
        // The user id given as the string "1001" is stored as a number.
        assertEquals(1001L, one("t_perm_log_user", "fuser_id").get("fuser_id"));
    }

    @Test
    void aDiffWithoutChangeDeletesItsRowAndAnEnableChangeKeepsIt() {
        // One template with a slot for the after enable flag: filling it with 1 gives a diff with
        // no change, and filling it with 0 gives a disable.
        String diff = "{\"baseInfoDB_pre\":" + String.format(BASE, "1") + ",\"baseInfoDB_after\":" + String.format(BASE, "%s") + "}";
        // Row 1 is stored without consuming, so the run for row 2 processes both rows in one
        // batch.
        pendingLog(1, "common_role_modify_save", null, null, compress(String.format(diff, "1")));
        run(2, "common_role_disable", String.format(diff, "0"));

        // The unchanged row is deleted outright rather than marked, while the enable change counts
        // as a change.
        assertEquals(0, count("select count(*) from t_perm_log where fid = 1"));
        assertEquals(Map.of("fhas_gendiff", "1", "fgendiff_result", "success"), status(2));
    }

    @Test
    void aMalformedDiffStoresItsError() {
        // adminGroupId must be numeric; "AG1" fails the parse, and the exception message becomes
        // the stored result.
        run(1, "common_role_modify_save", "{\"addComRoleAdminGrp\":[{\"roleId\":\"R1\",\"adminGroupId\":\"AG1\"}]}");
        // no_type matches no control type, so the org-user handler fails on this entry.
        run(2, "common_role_assignorguser", "{\"add\":[{\"fuserid\":1001,\"forgid\":100,\"fdimtype\":\"no_type\"}]}");
        // Text that is not JSON fails to parse, yet the batch is still acked.
        run(3, "common_role_add_save", "not a diff");

        assertEquals("For input string: \"AG1\"", status(1).get("fgendiff_result"));
        // Failed rows are marked processed, with the error kept in fgendiff_result.
        assertEquals("1", status(2).get("fhas_gendiff"));
        assertNotEquals("success", status(2).get("fgendiff_result"));
        assertEquals("1", status(3).get("fhas_gendiff"));
        assertNotEquals("success", status(3).get("fgendiff_result"));
        // Nothing from the failed rows reaches the admin-group detail table or the user table.
        assertEquals(0, count("select count(*) from t_perm_log_diff_roleadmgr") + count("select count(*) from t_perm_log_user"));
    }

    @Test
    void orgUserAssignmentWritesOneRowPerUserAndDimension() {
        // One del entry for 1001 and one add entry for 1002 on the same org; fisincludesuborg "1"
        // and "0" select the two include-sub descriptions.
        run(1, "common_role_assignorguser", "{\"langStr\":\"zh_CN\","
                + "\"del\":[{\"fuserid\":1001,\"froleid\":\"R1\",\"forgid\":100,\"fdimtype\":\"bos_org\",\"fisincludesuborg\":\"1\",\"fstarttime\":\"2026-01-01\"}],"
                + "\"add\":[{\"fuserid\":1002,\"froleid\":\"R1\",\"forgid\":100,\"fdimtype\":\"bos_org\",\"fisincludesuborg\":\"0\"}]}");

        assertEquals(Map.of("fhas_gendiff", "1", "fgendiff_result", "success"), status(1));
        // Ordering by fuser_id puts the del row for 1001 before the add row for 1002; names come
        // from the user, org and control type seeds.
        assertEquals(List.of(List.of("张三", "华东公司", "组织", "包含", "删除组织用户", "del"), List.of("李四", "华东公司", "组织", "不包含", "新增组织用户", "add")),
                rows("select fuser_name, fdim_name, fdimtypedesc, finclude_suborg_desc, fop_desc, fdatachange_type from t_perm_log_diff_dimuser"
                        + " order by fuser_id").stream().map(r -> List.copyOf(r.values())).toList());
        // The log's users are taken from the entries, one per user.
        assertEquals(2, count("select count(*) from t_perm_log_user where fperm_logid = 1"));
    }

    @Test
    void userGroupAssignmentNamesGroupRoleAndMemberAndSkipsAnEmptyDiff() {
        // The group entry uses its own keys (usrGrpId, dimId, includeSub) instead of the fuserid
        // style of the org-user diff.
        run(1, "usergroup_assigncommrole", "{\"add\":[{\"usrGrpId\":41,\"roleId\":\"R1\",\"dimType\":\"bos_org\",\"dimId\":100,\"includeSub\":\"1\"}]}");
        run(2, "common_role_assigndimusrgrp", "{\"langStr\":\"zh_CN\",\"del\":[]}");

        // The role name comes from the zh_CN row of t_perm_role_l even though this diff has no
        // langStr; includeSub is written both raw and as a description.
        assertEquals(List.of("财务组", "会计", "华东公司", "1", "包含", "新增组织用户组"), List.copyOf(one("t_perm_log_diff_ugroledim",
                "fusrgrp_name, frole_name, fdim_name, finclude_sub, finclude_sub_desc, fop_desc").values()));
        // The affected user is group 41's member 1002, who is not named in the diff.
        assertEquals(1002L, one("t_perm_log_user", "fuser_id").get("fuser_id"));
        assertEquals("success", status(1).get("fgendiff_result"));
        // A diff whose only list is empty leaves the row unprocessed rather than deleting it,
        // unlike a role save with no change.
        assertEquals("0", status(2).get("fhas_gendiff"));
    }

    @Test
    void batchGrantLogsTheItemsAndTheRoleHolders() {
        // This diff carries its own app, entity and item names but no role id or users.
        pendingLog(1, "common_role_batchassignperm", null, null, compress("{\"del\":[{\"permItemId\":\"P1\",\"permItemName\":\"查看\","
                + "\"entityId\":\"gl_voucher\",\"entityName\":\"凭证\",\"appId\":\"A1\",\"appName\":\"总账\"}]}"));
        // The role comes from the log's fop_item_id, so the handler can find its holders in
        // t_perm_userrole.
        sql("update t_perm_log set fop_item_id = 'R1' where fid = 1");
        // The answer is not checked here; the status assertion below covers the outcome.
        PermLogDiffConsumerTest.consume(new ExtHandleMsg("perm_log", 10));

        assertEquals(List.of("总账", "凭证", "查看", "删除功能权限"),
                List.copyOf(one("t_perm_log_diff_funcperm", "fapp_name, fentity_name, fperm_item_name, fop_desc").values()));
        // 1001 is the only holder of R1 in the seed, so it is the log's only user.
        assertEquals(1001L, one("t_perm_log_user", "fuser_id").get("fuser_id"));
        assertEquals("success", status(1).get("fgendiff_result"));
    }

    @Test
    void userRoleRecordReachesItsHandler() {
        // Adds a configuration row that maps busi type user_role to its handler class; its id 1001
        // is above 1000, so the next setUp removes it.
        sql("insert into t_permlog_busitype (fid, fbusitype, fbusitype_desc, fdiff_handler, fdetail_form, fdirect_savediff, farchivea_period,"
                + " farchivea_retaindays, fmodify_time) values (1001, 'user_role', '', 'kd.bos.permission.log.handler.UserRoleLogDiffHandler', '', TRUE, 90, 365, NOW())");
        // An update entry whose fisincludesuborg "1" is stored as boolean true.
        run(1, "user_role", "{\"langStr\":\"zh_CN\",\"update\":[{\"fuserid\":1001,\"froleid\":\"R1\",\"forgid\":100,\"fdimtype\":\"bos_org\","
                + "\"fisincludesuborg\":\"1\",\"fstarttime\":\"2026-01-01\"}]}");

        // Role, user and org names are resolved from their ids, and the update list selects the
        // modify description.
        assertEquals(List.of("R001", "会计", "张三", "华东公司", true, "修改组织用户"), List.copyOf(one("t_perm_log_diff_urdim",
                "frole_number, frole_name, fuser_name, fdim_name, finclude_suborg, fop_desc").values()));
        assertEquals(1001L, one("t_perm_log_user", "fuser_id").get("fuser_id"));
        assertEquals("success", status(1).get("fgendiff_result"));
    }
}
