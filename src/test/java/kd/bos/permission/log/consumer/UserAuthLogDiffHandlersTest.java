/*
 * Runs the handlers of a user's authorization through the consumer and checks the detail rows they
 * write. Direct grants, bans and role assignments are stored as diffs written with single quotes
 * and converted by json. The business-role and copy cases instead build pre and after images with
 * PermDirectLogHelper and store those. setUp reuses seedRole and reseeds data rules 11 and 12 and
 * scheme 21, so known ids resolve to names while missing lookups leave names empty.
 */
package kd.bos.permission.log.consumer;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.permission.log.helper.PermDirectLogHelper;

/**
 * The handlers of a user's authorization, run through the consumer: stored diffs of direct grants, bans and role
 * assignments, and the images of business roles and copied permissions. Org 999, app GONE and user 9999 are unknown.
 */
class UserAuthLogDiffHandlersTest {

    @BeforeEach
    void setUp() {
        CommonRoleLogDiffHandlersTest.seedRole();
        // Clears every detail table these handlers write, plus the business-role tables that the
        // image tests fill.
        clear("t_perm_log", "t_perm_log_user", "t_perm_log_diff_dimfunc", "t_perm_log_diff_dimfield", "t_perm_log_diff_dimfps",
                "t_perm_log_diff_dimnewdr", "t_perm_log_diff_dimnewdrp", "t_perm_log_diff_dimdis", "t_perm_log_diff_dimrole",
                "t_perm_log_diff_busirole", "t_perm_log_copytaruser", "t_perm_datarule", "t_perm_fieldpermscheme", "t_perm_bizrole",
                "t_perm_bizrole_l", "t_perm_userbizrole");
        sql("insert into t_perm_datarule (fid, fnumber, fname) values (11, 'all', '全部'), (12, 'dept', '本部门')");
        sql("insert into t_perm_fieldpermscheme (fid, fname, fsensitive, fbizappid, fentitynum) values (21, '薪资方案', '1', 'A1', 'gl_voucher')");
    }

    /** single quotes to double quotes */
    static String json(String s) {
        // Every apostrophe is converted as well, so diff values written here must not contain one.
        return s.replace('\'', '"');
    }

    static void run(long id, String busiType, String diff) {
        // A null diff is stored as null instead of being compressed.
        pendingLog(id, busiType, null, null, diff == null ? null : compress(json(diff)));
        assertEquals(List.of("ack"), PermLogDiffConsumerTest.consume(new ExtHandleMsg("perm_log", 10)));
    }

    static void assertSuccess(long id, Long... users) {
        // Exactly the given users, in ascending id order, must be linked to the log; with no users
        // given, the list must be empty.
        assertEquals("success", rows("select fgendiff_result from t_perm_log where fid = ?", id).get(0).get("fgendiff_result"));
        assertEquals(List.of(users), rows("select fuser_id from t_perm_log_user where fperm_logid = ? order by fuser_id", id).stream()
                .map(r -> ((Number) r.get("fuser_id")).longValue()).toList());
    }

    static List<List<Object>> table(String table, String... columns) {
        // Rows are sorted by the first column, and nulls become the text "null" because
        // List.copyOf rejects null elements.
        return rows("select " + String.join(", ", columns) + " from " + table + " order by " + columns[0]).stream()
                .map(r -> List.copyOf(r.values().stream().map(v -> v == null ? "null" : v).toList())).toList();
    }

    /**
     * Org 100 of type bos_org with app A1, form gl_voucher and item P1, all of which resolve to
     * names.
     */
    static final String DIM = "'dimId':100,'dimType':'bos_org','appId':'A1','entityId':'gl_voucher','permItemId':'P1'";
    /**
     * Change type fields for a delete; the slot completes the op description.
     */
    static final String DEL = "'dataChangeType':'DEL','dataChangeTypeDesc':'删除','opDesc':'删除%s'";

    @Test
    void directSaveWritesFunctionFieldSchemeAndRuleRows() {
        // Key set shared by the rule and property-rule entries: user 1001 on org 100 with sub-orgs
        // included.
        String dr = "'userId':1001,'dimId':100,'dimType':'bos_org','includeSub':'1','appId':'A1','entityNumber':'gl_voucher'";
        // The add entry points at org 999 and app GONE, so only its item P1 can be named.
        run(1, "userdirect_save", "{'langStr':'zh_CN','influenceUsers':['1001'],'diffDimFuncMap':{"
                + "'del':[{'userId':1001," + DIM + ",'includesuborg':'1'," + String.format(DEL, "功能权限") + "}],"
                + "'add':[{'userId':1001,'dimId':999,'dimType':'bos_org','appId':'GONE','permItemId':'P1','dataChangeType':'ADD'}]},"
                + "'diffDimFieldMap':{'add':[{" + DIM + ",'fieldName':'amount','controlMode':'1','includesuborg':'0','dataChangeType':'ADD'}]},"
                + "'diffDimFpsMap':{'del':[{'id':21,'dimId':100,'dimType':'bos_org','appId':'A1','entityNumber':'gl_voucher','sensitive':'1'}],"
                + "'add':[{'id':22,'dimId':999,'dimType':'bos_org','appId':'GONE'}]},"
                + "'diffDrAndPrMap':{'newDrMap':{'updateDr':[{" + dr + ",'permItemId':'P1','dataRuleId':12,'preDataRuleId':11,"
                + "'dataChangeType':'UPDATE'}]},'newDrPrMap':{'delDrPr':[{" + dr + ",'propKey':'customer','propEntNum':'bd_customer',"
                + "'dataRuleId':11," + String.format(DEL, "数据规则") + "}]}}}");

        assertSuccess(1, 1001L);
        // Ordered by fdim_id: the org 100 row is fully named, while the org 999 row keeps only the
        // item name and leaves the cloud, app, form, org, include-sub and op fields empty.
        assertEquals(List.of(List.of(100L, "张三", "财务云", "总账", "凭证", "查看", "华东公司", "包含", "删除功能权限", "del"),
                List.of(999L, "张三", "", "", "", "查看", "", "", "", "add")), table("t_perm_log_diff_dimfunc", "fdim_id", "fuser_name",
                "fcloud_name", "fapp_name", "fentity_name", "fperm_item_name", "fdim_name", "finclude_suborg_desc", "fop_desc", "fdatachange_type"));
        // controlMode "1" gives a mode description and includesuborg "0" gives the not-included
        // description.
        assertEquals(List.of(List.of("金额", "不可见", "华东公司", "不包含", "组织", "add")), table("t_perm_log_diff_dimfield", "ffield_comment",
                "fcontrol_mode_desc", "fdim_name", "finclude_suborg_desc", "fdimtypedesc", "fdatachange_type"));
        // Scheme 21 takes its name and cloud from the seeds; scheme 22 is unknown, so its name,
        // cloud and org stay empty and its op description is worded differently.
        assertEquals(List.of(List.of(21L, "薪资方案", "财务云", "华东公司", "删除敏感字段方案"), List.of(22L, "", "", "", "新增字段权限方案")),
                table("t_perm_log_diff_dimfps", "ffpschemeid", "ffpschemename", "fcloud_name", "fdim_name", "fop_desc"));
        // preDataRuleId 11 and dataRuleId 12 give the before and after rule names.
        assertEquals(List.of(List.of("查看", "张三", "华东公司", "全部", "本部门", "update")), table("t_perm_log_diff_dimnewdr",
                "fperm_item_name", "fuser_name", "fdim_name", "fpre_data_rulename", "fafter_data_rulename", "fdatachange_type"));
        // On a property-rule delete, dataRuleId 11 is read as the before rule and the after rule
        // id stays null.
        assertEquals(List.of(List.of("往来户", "客户", "全部", "null", "删除数据规则", "del")), table("t_perm_log_diff_dimnewdrp",
                "fprop_name", "fprop_entname", "fpre_data_rulename", "fafter_data_ruleid", "fop_desc", "fdatachange_type"));
    }

    @Test
    void directSaveAndBanWithoutChangesDeleteTheLog() {
        // Both diffs contain only empty lists, and each log is deleted rather than marked.
        run(1, "userdirect_save", "{'langStr':'zh_CN','influenceUsers':[],'diffDimFuncMap':{'del':[]}}");
        run(2, "userdirect_disfun_save", "{'langStr':'zh_CN','influenceUsers':[],'diffDimDisMap':{'add':[]}}");

        assertEquals(0, count("select count(*) from t_perm_log"));
    }

    @Test
    void banSaveStampsEachListAndARowMissingItsLookupsTakesNothingFromTheRowBefore() {
        // The update entry has an unknown user, org and app, and neither entry carries a change
        // type.
        run(1, "userdirect_disfun_save", "{'langStr':'zh_CN','influenceUsers':[1001],'diffDimDisMap':{"
                + "'del':[{'userId':1001," + DIM + "}],'update':[{'userId':9999,'dimId':999,'dimType':'bos_org','appId':'GONE'}]}}");

        assertSuccess(1, 1001L);
        // The change type and its description come from the list the entry sits in, and the second
        // row stays blank instead of repeating names from the first.
        assertEquals(List.of(List.of(100L, "张三", "财务云", "华东公司", "删除功能权限", "删除", "del"),
                List.of(999L, "", "", "", "修改功能权限", "修改", "update")), table("t_perm_log_diff_dimdis", "fdim_id", "fuser_name",
                "fcloud_name", "fdim_name", "fop_desc", "fdatachange_type_desc", "fdatachange_type"));
    }

    @Test
    void assignRoleWritesDimensionRolesAndBansAndTheirUsers() {
        // The added assignment carries a start time; the deleted one names the unknown role R9 on
        // org 999.
        run(1, "userassignrole_save", "{'langStr':'zh_CN','diffPURMap':{"
                + "'add':[{'fuserid':1001,'froleid':'R1','forgid':100,'fdimtype':'bos_org','fisincludesuborg':'1','fstarttime':1767225600000}],"
                + "'del':[{'fuserid':1001,'froleid':'R9','forgid':999,'fdimtype':'bos_org','fisincludesuborg':'0'}]},"
                + "'diffDimDisMap':{'add':[{'userId':1002," + DIM + ",'dataChangeType':'ADD','dataChangeTypeDesc':'新增'}]}}");

        assertSuccess(1, 1001L, 1002L);
        // The R9 row gets empty role and org names, while its include-sub and dimension type
        // descriptions are still derived from its flags.
        assertEquals(List.of(List.of("", "", "", "不包含", "组织", "删除组织用户", "del"), List.of("R001", "会计", "华东公司", "包含", "组织", "新增组织用户", "add")),
                table("t_perm_log_diff_dimrole", "frole_number", "frole_name", "fdim_name", "finclude_suborg_desc", "fdimtypedesc", "fop_desc",
                        "fdatachange_type"));
        // Only the add entry had a start time.
        assertEquals(1, count("select count(*) from t_perm_log_diff_dimrole where fstarttime is not null"));
        // Bans in the same diff go to t_perm_log_diff_dimdis, and their user 1002 joins 1001 among
        // the log's users.
        assertEquals(List.of(List.of(1002L, "李四", "add")), table("t_perm_log_diff_dimdis", "fuser_id", "fuser_name", "fdatachange_type"));
    }

    @Test
    void assignBusiRoleComparesTheImagesOfTheUser() {
        // Only 501 has a zh_CN name, so it is shown by that name, while 502 and 503 fall back to
        // fname.
        sql("insert into t_perm_bizrole (fid, fnumber, fname) values (501, 'BR01', 'sales'), (502, 'BR02', '采购'), (503, 'BR03', '库管')");
        sql("insert into t_perm_bizrole_l (fid, flocaleid, fname) values (501, 'zh_CN', '销售')");
        // Role 501 is stored with a start and an end time, 502 with neither.
        sql("insert into t_perm_userbizrole values (1001, 501, '2025-01-01 00:00:00', '2025-12-31 00:00:00'), (1001, 502, null, null)");
        // Image of user 1001's business roles before the change.
        String pre = PermDirectLogHelper.userAssignBusiRoleSaveImage(1001L, "zh_CN", false);
        // Extending 501's end time, removing 502 and adding 503 produce one update, one delete and
        // one add.
        sql("update t_perm_userbizrole set fendtime = '2026-12-31 00:00:00' where fbizroleid = 501");
        sql("delete from t_perm_userbizrole where fbizroleid = 502");
        sql("insert into t_perm_userbizrole values (1001, 503, null, null)");
        String after = PermDirectLogHelper.userAssignBusiRoleSaveImage(1001L, "zh_CN", true);
        pendingLog(1, "userassignbusirole_save", pre, after, null);
        // A second log whose pre and after images are equal.
        pendingLog(2, "userassignbusirole_save", after, after, null);

        // A single message processes both logs.
        assertEquals(List.of("ack"), PermLogDiffConsumerTest.consume(new ExtHandleMsg("perm_log", 10)));
        assertSuccess(1, 1001L);
        // The log with equal images is deleted.
        assertEquals(0, count("select count(*) from t_perm_log where fid = 2"));
        assertEquals(List.of(List.of("BR01", "销售", "修改用户与业务角色关系", "update"), List.of("BR02", "采购", "删除用户与业务角色关系", "del"),
                List.of("BR03", "库管", "新增用户与业务角色关系", "add")), table("t_perm_log_diff_busirole", "frole_number", "frole_name",
                "fop_desc", "fdatachange_type"));
        // The update row carries the new end time, not the old one.
        assertEquals(1, count("select count(*) from t_perm_log_diff_busirole where fendtime = '2026-12-31 00:00:00'"));
    }

    @Test
    void copyPermWritesOneTargetRowPerCopiedPart() {
        // Image of copying user 1001's permissions to user 1002 and to the unknown user 9999.
        String after = PermDirectLogHelper.copyPermSaveImage(1001L, "zh_CN", true, List.of(1002L, 9999L), true, false, false, true);
        pendingLog(1, "usercopyperm_save", null, after, null);

        assertEquals(List.of("ack"), PermLogDiffConsumerTest.consume(new ExtHandleMsg("perm_log", 10)));
        // Only 1002 becomes a user of the log, and it gets one target row per copied part named by
        // fop_desc, while 9999 gets none.
        assertSuccess(1, 1002L);
        assertEquals(List.of(List.of("复制直接授权", 1002L, "李四", "lisi"), List.of("复制通用角色", 1002L, "李四", "lisi")),
                table("t_perm_log_copytaruser", "fop_desc", "fuser_id", "fname", "fuser_name"));
    }
}
