/*
 * Exercises operation-rule logging. setUp seeds rule R1 on bill1 with a zh_CN name, plus two rule
 * objects: O1 (app1, bill1, enabled) and O2 (app2, bill2, disabled). It also seeds org 10 and a
 * position for user 1001. Tests build images with OprLogHelper.oprEventImage and write log rows
 * through OprLogHelper.add or pendingLog. After running the consumer they read the oprinfo,
 * director, except-user, except-group and except-role detail tables and t_perm_log_user. Other
 * cases cover add's input checks, LogOprInfo equality, the affect-user descriptions chosen by
 * ConstantsHelper, and lookups by rule object.
 */
package kd.bos.permission.log.handler;

import static kd.bos.permission.log.TestDb.*;
import static kd.bos.permission.log.consumer.PermLogDiffConsumerTest.consume;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.permission.log.helper.ConstantsHelper;
import kd.bos.permission.log.helper.OprLogHelper;
import kd.bos.permission.log.model.LogOprInfo;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.permission.log.service.PermLogService;

class OprLogDiffHandlerTest {

    static final String LANG = "zh_CN";

    /**
     * Resolves the registered busi type through PermLogService, so images and add use the stored
     * configuration for that type.
     */
    static PermLogBusiType type(String busiType) {
        return PermLogService.getPermLogBusiType(busiType);
    }

    /**
     * Images are always for rule R1 in zh_CN; for an after image, the caller passes the pre image
     * as preImg.
     */
    static String image(String busiType, boolean isAfter, String preImg) {
        return OprLogHelper.oprEventImage("R1", LANG, isAfter, type(busiType), null, null, preImg);
    }

    /**
     * Takes the first column value of each row, which serves here because every query passed in
     * selects a single column.
     */
    static List<Object> col(String sql) {
        return rows(sql).stream().map(r -> r.values().iterator().next()).collect(Collectors.toList());
    }

    static List<Object> affected() {
        return col("select fuser_id from t_perm_log_user order by fuser_id");
    }

    @BeforeEach
    void setUp() {
        clear("t_perm_log", "t_perm_log_user", "t_perm_log_diff_oprinfo", "t_perm_log_diff_oprdirect", "t_perm_log_diff_oprexusr",
                "t_perm_log_diff_oprexusgr", "t_perm_log_diff_oprexrole", "t_perm_operationrule", "t_perm_operationrule_l",
                "t_perm_operationruleobj", "t_perm_director", "t_perm_exceptuser", "t_perm_oprexusrgrp", "t_perm_oprexrole",
                "t_meta_bizcloud", "t_meta_bizapp", "t_meta_form", "t_meta_formoperation", "t_org_org", "t_sec_userposition",
                "t_sec_usergroup", "t_sec_usergroup_l", "t_sec_usergroupuser", "t_perm_role", "t_perm_role_l", "t_perm_userrole");
        user(1001, "张三", "zhangsan");
        user(1002, "李四", "lisi");
        sql("insert into t_meta_bizcloud values ('c1', 'C1', '财务云')");
        // app1 has fisalluser TRUE and app2 FALSE; affectUserDescDependsOnTypeAndApp relies on
        // these two flags.
        sql("insert into t_meta_bizapp (fid, fnumber, fname, fbizcloudid, fisalluser) values ('app1', 'A1', '总账', 'c1', TRUE), ('app2', 'A2', '应付', 'c1', FALSE)");
        sql("insert into t_meta_form (fnumber, fname, fbizappid) values ('bill1', '凭证', 'app1')");
        sql("insert into t_meta_formoperation values ('bill1', 'audit', 'audit', '审核')");
        // The insert is positional: R1 targets operation audit on bill1 in app1, and its rule text
        // '{"a":1}' later shows up as frule_after.
        sql("insert into t_perm_operationrule values ('R1', 'rule', 'audit', 'bill1', '1', 'app1', '0', '{\"a\":1}', 'audit', '')");
        sql("insert into t_perm_operationrule_l values ('R1zh', 'R1', 'zh_CN', '审核规则')");
        sql("insert into t_perm_operationruleobj values ('O1', 'R1', 'app1', 'bill1', '1'), ('O2', 'R1', 'app2', 'bill2', '0')");
        sql("insert into t_org_org values (10, 'ORG10', '总部')");
        // Only user 1001 has a position, at org 10 as 经理. This is why user 1002's rows later show
        // an empty position, org 0 and a blank org name.
        sql("insert into t_sec_userposition values (1, 1001, 10, '经理', '1')");
    }

    @Test
    void ruleChangeWrittenWithAddYieldsItsDetailRows() {
        // Except user 1001 sits on object O1. After the pre image is taken, the user is swapped to
        // 1002 and the rule is renamed, so both the detail rows and the base info change.
        sql("insert into t_perm_exceptuser values ('O1', 1001)");
        String pre = image("opr_exusr", false, null);
        sql("update t_perm_exceptuser set fuserid = 1002");
        sql("update t_perm_operationrule_l set fname = '审核规则2'");
        String after = image("opr_exusr", true, pre);
        // Per rule id, add takes a map with keys esloginfo, pre_data and after_data.
        Map<String, Object> entry = new HashMap<>();
        entry.put("esloginfo", OprLogHelper.getOprBaseInfo("R1", LANG, null, null));
        entry.put("pre_data", pre);
        entry.put("after_data", after);

        // The written log row has fhas_gendiff "0" and an empty fop_desc. Its item name is the
        // renamed one, because the base info is read after the update.
        assertTrue(OprLogHelper.add(type("opr_exusr"), Map.of("R1", entry), "perm_operationrule", "app1"));
        Map<String, Object> log = rows("select fop_item_id, fop_item_name, fop, fopbtn, fcloud_id, fop_desc, fhas_gendiff from t_perm_log").get(0);
        assertEquals(List.of("R1", "审核规则2", "audit", "审核", "c1", "", "0"), List.copyOf(log.values()));

        // The consumer then diffs the row that add wrote, the same way it handles rows queued with
        // pendingLog.
        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
        Map<String, Object> info = rows("select fcloud_name, fapp_name, fentity_name, foperation, fname, fname_after, cast(frule_after as varchar) from t_perm_log_diff_oprinfo").get(0);
        assertEquals(List.of("财务云", "总账", "凭证", "审核", "审核规则", "审核规则2", "{\"a\":1}"), List.copyOf(info.values()));
        List<Map<String, Object>> exusr = rows("select fdatachange_type, fuser_id, fname, fposition, forgid, forg_name, fop_desc from t_perm_log_diff_oprexusr order by fuser_id");
        // The removed user 1001 is resolved to name, position and org 10 through the position row
        // seeded in setUp.
        assertEquals(List.of("del", 1001L, "张三", "经理", 10L, "总部", "删除用户"), List.copyOf(exusr.get(0).values()));
        // User 1002 has no position row, so its row holds defaults that differ by column: an empty
        // position, org id 0 and a single-space org name.
        assertEquals(List.of("add", 1002L, "李四", "", 0L, " ", "新增用户"), List.copyOf(exusr.get(1).values()));
        // Both the removed and the added except user count as affected.
        assertEquals(List.of(1001L, 1002L), affected());
        assertEquals("success", rows("select fgendiff_result from t_perm_log").get(0).get("fgendiff_result"));
    }

    @Test
    void createdRuleIsDiffedAgainstAnEmptyBaseInfo() {
        // A null rule id gives an empty pre base info, so the pre-side name below is "".
        String pre = OprLogHelper.oprEventImage(null, LANG, false, type("opr_add_save"), null, null, null);
        pendingLog(1, "opr_add_save", pre, OprLogHelper.oprEventImage("R1", LANG, true, type("opr_add_save"), null, null, pre), null);

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
        Map<String, Object> info = rows("select fentity_name, fname, fname_after from t_perm_log_diff_oprinfo").get(0);
        assertEquals(List.of("凭证", "", "审核规则"), List.copyOf(info.values()));
        assertEquals("success", rows("select fgendiff_result from t_perm_log").get(0).get("fgendiff_result"));
    }

    @Test
    void directorsGroupsAndRolesAreDiffedWithTheirUsers() {
        // Group 50 has member 1001, and role RL1 is held by user 1002. These links decide which
        // users each log affects.
        sql("insert into t_sec_usergroup (fid, fnumber, fname, fdescription) values (50, 'G50', 'group', 'desc')");
        sql("insert into t_sec_usergroup_l values ('50zh', 50, 'zh_CN', '组甲')");
        sql("insert into t_sec_usergroupuser values (1, 50, 1001, '1')");
        sql("insert into t_perm_role (fid, fnumber, fname, fremark) values ('RL1', 'RL1', 'role', '备注')");
        sql("insert into t_perm_userrole (fid, fuserid, froleid) values (1, 1002, 'RL1')");
        sql("insert into t_perm_director values ('O1', 1001, 10)");
        sql("insert into t_perm_oprexrole values ('O1', 'RL1')");
        // LinkedHashMap keeps the busi types in order, so fids 1, 2 and 3 belong to director,
        // except-group and except-role.
        Map<String, String> pre = new LinkedHashMap<>();
        for (String busiType : List.of("opr_director", "opr_exusrgrp", "opr_exrole")) {
            pre.put(busiType, image(busiType, false, null));
        }
        // After the pre images: the director becomes 1002, group 50 is added as an exception and
        // the role exception is removed.
        sql("update t_perm_director set fdirectorid = 1002");
        sql("insert into t_perm_oprexusrgrp values ('O1', 50)");
        sql("delete from t_perm_oprexrole");
        long fid = 1;
        for (Map.Entry<String, String> one : pre.entrySet()) {
            pendingLog(fid++, one.getKey(), one.getValue(), image(one.getKey(), true, one.getValue()), null);
        }

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
        // Both director rows resolve org 10's name, but only 1001 has a position, so 1002's row
        // ends with an empty position.
        assertEquals(List.of("del:1001:张三:总部:经理", "add:1002:李四:总部:"),
                col("select concat(fdatachange_type, ':', fdirector_id, ':', fdirector_name, ':', forg_name, ':', fposition) from t_perm_log_diff_oprdirect order by fdirector_id"));
        assertEquals(List.of("add:50:G50:组甲:desc:新增用户组"),
                col("select concat(fdatachange_type, ':', fusrgrp_id, ':', fusrgrp_number, ':', fusrgrp_name, ':', fusrgrp_desc, ':', fop_desc) from t_perm_log_diff_oprexusgr"));
        assertEquals(List.of("del:RL1:role:备注:删除通用角色"),
                col("select concat(fdatachange_type, ':', frole_id, ':', frole_name, ':', frole_remark, ':', fop_desc) from t_perm_log_diff_oprexrole"));
        // Log 1 (director) affects 1001 and 1002, log 2 (group 50) affects its member 1001, and
        // log 3 (role RL1) affects its holder 1002.
        assertEquals(List.of(1L, 1L, 2L, 3L), col("select fperm_logid from t_perm_log_user order by fperm_logid"));
        assertEquals(List.of(1001L, 1002L, 1001L, 1002L), col("select fuser_id from t_perm_log_user order by fperm_logid, fuser_id"));
        // None of these three busi types writes an oprinfo row.
        assertEquals(0, count("select count(*) from t_perm_log_diff_oprinfo"));
    }

    @Test
    void unchangedRuleDeletesTheRowAndABadImageRecordsTheError() {
        sql("insert into t_perm_exceptuser values ('O1', 1001)");
        String img = image("opr_exusr", false, null);
        // Log 1 has identical images. Log 2 below has an unreadable pre image.
        pendingLog(1, "opr_exusr", img, image("opr_exusr", true, img), null);
        pendingLog(2, "opr_exusr", "not json", img, null);

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
        Map<String, Object> log = rows("select fid, fhas_gendiff from t_perm_log").get(0);
        // Only log 2 remains, marked "1" with a non-success result; the unchanged log 1 was
        // deleted.
        assertEquals(List.of(2L, "1"), List.copyOf(log.values()));
        assertNotEquals("success", rows("select fgendiff_result from t_perm_log").get(0).get("fgendiff_result"));
        assertEquals(0, count("select count(*) from t_perm_log_diff_oprexusr") + count("select count(*) from t_perm_log_user"));
    }

    @Test
    void addWritesOneNumberedRowPerRuleAndNothingWithoutInput() {
        // Entry a has R1's base info, b has an empty LogOprInfo and c has no esloginfo at all.
        Map<String, Map<String, Object>> logs = new LinkedHashMap<>();
        logs.put("a", Map.of("esloginfo", OprLogHelper.getOprBaseInfo("R1", LANG, null, null)));
        logs.put("b", Map.of("esloginfo", new LogOprInfo()));
        logs.put("c", Map.of("pre_data", "{}"));

        // Each of a null type, an empty map and switched-off permission logging makes add return
        // false and write no row.
        assertFalse(OprLogHelper.add(null, logs, "f", "app1"));
        assertFalse(OprLogHelper.add(type("opr_modify_save"), Map.of(), "f", "app1"));
        withPermLogOff(() -> assertFalse(OprLogHelper.add(type("opr_modify_save"), logs, "f", "app1")));
        assertEquals(0, count("select count(*) from t_perm_log"));

        // Three entries produce exactly two rows, each with its own fnumber; their fop_desc values
        // are the all-user and the global descriptions.
        assertTrue(OprLogHelper.add(type("opr_modify_save"), logs, "f", "app1"));
        assertEquals(2, count("select count(distinct fnumber) from t_perm_log"));
        assertEquals(List.of(ConstantsHelper.oprAllUserAffectUserDesc(), ConstantsHelper.oprGlobalAffectUserDesc()),
                col("select fop_desc from t_perm_log order by fop_item_id desc"));
        // The pre_data stored for these base-info-only entries is JSON with a baseInfo object.
        assertTrue(((String) col("select cast(fpre_data as varchar) from t_perm_log").get(0)).contains("\"baseInfo\":{"));
    }

    @Test
    void ruleTextsWrittenDifferentlyAreOneBaseInfoInAHashSet() {
        // The two rule texts differ only in whitespace. Yet the set holds one element, so
        // LogOprInfo's equals and hashCode treat them as the same JSON.
        LogOprInfo a = new LogOprInfo();
        a.setRuleText("{\"a\":1}");
        LogOprInfo b = new LogOprInfo();
        b.setRuleText("{ \"a\" : 1 }");
        assertEquals(1, new HashSet<>(List.of(a, b)).size());
    }

    @Test
    void affectUserDescDependsOnTypeAndApp() {
        // opr_exrole on app2 gives an empty text.
        assertEquals("", ConstantsHelper.getOprAffectUserDesc("app2", type("opr_exrole")));
        // A null type on app1 gives the global text.
        assertEquals(ConstantsHelper.oprGlobalAffectUserDesc(), ConstantsHelper.getOprAffectUserDesc("app1", (PermLogBusiType) null));
        // An empty app id gives the global text.
        assertEquals(ConstantsHelper.oprGlobalAffectUserDesc(), ConstantsHelper.getOprAffectUserDesc("", type("opr_enable")));
        // opr_enable on app1, whose fisalluser is TRUE, gives the all-user text.
        assertEquals(ConstantsHelper.oprAllUserAffectUserDesc(), ConstantsHelper.getOprAffectUserDesc("app1", type("opr_enable")));
        // The boolean overload with false on app2 gives the not-all-user text.
        assertEquals(ConstantsHelper.oprNotAllUserAffectUserDesc(), ConstantsHelper.getOprAffectUserDesc("app2", false));
    }

    @Test
    void baseInfoAndOprTakeTheObjectOfTheCallersTarget() {
        // Passing app2/bill2 selects object O2 instead of O1, so the object id, app name and
        // disabled flag "0" all come from O2.
        LogOprInfo info = OprLogHelper.getOprBaseInfo("R1", LANG, "app2", "bill2");
        assertEquals(List.of("R1", "app2", "应付", "bill2", "O2", "0"), List.of(info.getOperationRuleId(), info.getAppId(),
                info.getAppName(), info.getEntityId(), info.getOperationRuleObjId(), info.getObjenabled()));

        // Looking up by object id O2 returns its rule id and R1's zh_CN name, while an empty id
        // returns an empty map.
        Map<String, Object> opr = OprLogHelper.getOpr("O2", LANG);
        assertEquals("R1", opr.get("foperationruleid"));
        assertEquals("审核规则", opr.get("oprrulename"));
        assertTrue(OprLogHelper.getOpr("", LANG).isEmpty());
    }
}
