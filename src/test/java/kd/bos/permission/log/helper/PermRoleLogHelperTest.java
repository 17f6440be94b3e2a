/*
 * These tests check PermRoleLogHelper's readers and event image for role R1, built from rows
 * written before each test: the base rows from CommonRoleLogDiffHandlersTest.seedRole, then
 * function, field, scheme, data permission, data rule and admin group rows. Extension app A1X
 * records A1 as its original app, so its rows are named through A1. The event image is a map keyed
 * by role id holding the base info, the permission sets and the user ids. Each list reader returns
 * log rows carrying app, cloud, entity and item names, and an unknown role gives empty or null
 * results instead of failing.
 */
package kd.bos.permission.log.helper;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.permission.log.consumer.CommonRoleLogDiffHandlersTest;
import kd.bos.permission.log.model.LogFieldPerm;
import kd.bos.permission.log.model.LogFuncPerm;
import kd.bos.permission.log.model.LogNewDataRule;
import kd.bos.permission.log.model.LogNewDataRuleProp;
import kd.bos.permission.log.model.LogNewDataRuleWrapper;
import kd.bos.permission.log.model.LogOldDataRule;
import kd.bos.permission.log.model.LogRole;
import kd.bos.permission.model.perm.ComRole;
import kd.bos.permission.model.perm.ComRoleAdminGrp;
import kd.bos.permission.model.perm.FieldPerm;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.permission.model.perm.NewDrPerm;
import kd.bos.permission.model.perm.NewDrPrPerm;
import kd.bos.permission.model.perm.comrole.ComRoleFuncPerm;

/**
 * Role R1 of app A1 and of its extension app A1X: its function, field, scheme, data permission, data rule and use
 * scope rows.
 */
class PermRoleLogHelperTest {

    @BeforeEach
    void setUp() {
        CommonRoleLogDiffHandlersTest.seedRole();
        // The permission tables are emptied before the fixed rows are inserted, so the single-row
        // reads below see only these rows.
        clear("t_perm_rolepermdetial", "t_perm_fieldperm", "t_perm_fieldpermrule", "t_perm_rolefieldperm", "t_perm_fieldpermscheme",
                "t_perm_rolefieldpermscheme", "t_perm_dataperm", "t_perm_datapermentry", "t_perm_roledataperm", "t_perm_datarule",
                "t_perm_datarulepermitem", "t_perm_datarulebdprop", "t_perm_datarules", "t_perm_datarulesentry", "t_perm_roledatarules",
                "t_perm_roleadmingroup");
        // foriginalappid ties A1X to A1, which is what lets its function permissions be named
        // through A1.
        sql("insert into t_meta_bizapp (fid, fnumber, fname, fbizcloudid, foriginalappid) values ('A1X', 'glx', '总账扩展', 'C1', 'A1')");
        sql("insert into t_perm_rolepermdetial values (1, 'R1', 'A1', 'gl_voucher', 'P1'), (2, 'R1', 'A1X', 'gl_voucher', 'P1')");
        sql("insert into t_perm_fieldperm (fid) values (51)");
        sql("insert into t_perm_fieldpermrule values (1, 51, 'A1', 'gl_voucher', 'amount', '1')");
        sql("insert into t_perm_rolefieldperm values (1, 'R1', 51)");
        sql("insert into t_perm_fieldpermscheme (fid, fname, fsensitive, fbizappid, fentitynum) values (21, '薪资方案', '1', 'A1', 'gl_voucher')");
        sql("insert into t_perm_rolefieldpermscheme values (1, 'R1', 21)");
        sql("insert into t_perm_dataperm (fid) values (61)");
        sql("insert into t_perm_datapermentry values (1, 61, 'A1', 'gl_voucher', 'amount > 0')");
        sql("insert into t_perm_roledataperm values (1, 'R1', 61)");
        // Rule 70 is the entity rule; rule 12 (through item P1) and rule 11 (through property
        // customer) supply the names checked below.
        sql("insert into t_perm_datarule (fid, fname) values (11, '全部'), (12, '本部门'), (70, '凭证规则')");
        sql("insert into t_perm_datarulepermitem values (1, 70, 'P1', 12)");
        sql("insert into t_perm_datarulebdprop values (1, 70, 'customer', 'bd_customer', 11)");
        sql("insert into t_perm_datarules (fid) values (80)");
        sql("insert into t_perm_datarulesentry values (1, 80, 'A1', 'gl_voucher', 70)");
        sql("insert into t_perm_roledatarules values (1, 'R1', 80)");
        // The last two columns are the admin group id and the modifiable flag.
        sql("insert into t_perm_roleadmingroup values (1, 'R1', 31, TRUE)");
    }

    @Test
    @SuppressWarnings("unchecked")
    void roleImageHoldsItsPermissionsAndTheAfterImageItsUsers() {
        // Both flags true: the image holds every permission set and the role's users.
        Map<String, Object> after = (Map<String, Object>) PermRoleLogHelper.commRoleEventImage(Set.of("R1"), true, true).get("R1");
        Map<String, Object> before = (Map<String, Object>) PermRoleLogHelper.commRoleEventImage(Set.of("R1"), false, false).get("R1");

        ComRole base = (ComRole) after.get("baseInfoDB");
        assertEquals(List.of("R001", "会计", "1"), List.of(base.getNumber(), base.getName(), base.getEnable()));
        // The base info is read whatever the flags are, so the before and after images carry equal
        // base info.
        assertEquals(base, before.get("baseInfoDB"));
        // The lookup below finds a set member by value, so a new object with the same app, entity
        // and item has to match what was read.
        ComRoleFuncPerm func = new ComRoleFuncPerm();
        func.setAppId("A1X");
        func.setEntityNumber("gl_voucher");
        func.setPermItemId("P1");
        assertTrue(((Set<ComRoleFuncPerm>) after.get("funcPermSetDB")).contains(func));
        FieldPerm field = ((Set<FieldPerm>) after.get("fieldPermSetDB")).iterator().next();
        assertEquals(List.of("amount", "1"), List.of(field.getFieldName(), field.getControlMode()));
        assertEquals(21L, ((Set<FieldPermScheme>) after.get("fpsSetDB")).iterator().next().getId());
        NewDrPerm dr = ((Set<NewDrPerm>) after.get("newDrPermSetDB")).iterator().next();
        assertEquals(List.of("P1", 12L, "本部门"), List.of(dr.getPermItemId(), dr.getDataRuleId(), dr.getDataRuleName()));
        NewDrPrPerm drPr = ((Set<NewDrPrPerm>) after.get("newDrPrPermSetDB")).iterator().next();
        assertEquals(List.of("customer", "bd_customer", 11L), List.of(drPr.getPropKey(), drPr.getPropEntNum(), drPr.getDataRuleId()));
        ComRoleAdminGrp grp = ((Set<ComRoleAdminGrp>) after.get("comRoleAdminGrpSetDB")).iterator().next();
        // The admin group id is held as a string.
        assertEquals(List.of("31", true), List.of(grp.getAdminGroupId(), grp.isModifiable()));
        assertEquals(Set.of("1001"), after.get("roleUserIdSet"));

        // With the flags false, the permission sets are left out and the user set is empty rather
        // than null.
        assertNull(before.get("funcPermSetDB"));
        assertEquals(Set.of(), before.get("roleUserIdSet"));
    }

    @Test
    void baseInfoReadsTheRoleInTheLanguage() {
        LogRole role = PermRoleLogHelper.getRoleBaseInfo("R1", "zh_CN");

        assertEquals(List.of("R1", "R001", "会计", "1"), List.of(role.getFid(), role.getFnumber(), role.getFname(), role.getFenable()));
    }

    @Test
    void funcPermsAreNamedThroughTheOriginalAppOrTheirOwn() {
        List<LogFuncPerm> list = PermRoleLogHelper.getFuncPermList("R1", "zh_CN");

        // The A1X row takes A1's app and cloud names. The rows are sorted by app id because the
        // reader's order is not fixed.
        assertEquals(List.of(List.of("A1", "总账", "财务云", "凭证", "查看"), List.of("A1X", "总账", "财务云", "凭证", "查看")),
                list.stream().map(p -> List.of(p.getAppId(), p.getAppName(), p.getCloudName(), p.getEntityName(), p.getPermItemName()))
                        .sorted((a, b) -> a.get(0).compareTo(b.get(0))).toList());
    }

    @Test
    void fieldPermsCarryCaptionAndControlMode() {
        // App A9 has no app record, so this row checks that its cloud fields are not copied from
        // the row before it.
        sql("insert into t_perm_fieldpermrule values (2, 51, 'A9', 'gl_voucher', 'price', '1')");
        List<LogFieldPerm> list = PermRoleLogHelper.getFieldPermList("R1", "zh_CN");
        LogFieldPerm one = list.get(0);

        assertEquals(List.of("财务云", "总账", "凭证", "amount", "金额", "1", "不可见"), List.of(one.getCloudName(), one.getAppName(),
                one.getEntityName(), one.getFieldName(), one.getFieldComment(), one.getControlMode(), one.getControlModeDesc()));
        // an app with no cloud record gets empty cloud fields, not the previous row's
        assertEquals(List.of("A9", ""), List.of(list.get(1).getAppId(), list.get(1).getCloudName()));
    }

    @Test
    void oldDataRulesCarryTheEntityRule() {
        LogOldDataRule one = PermRoleLogHelper.getOldDataRuleList("R1", "zh_CN").get(0);

        // The rule text comes from the data permission entry of the role's data permission 61.
        assertEquals(List.of("总账", "gl_voucher", "凭证", "amount > 0"), List.of(one.getAppName(), one.getEntityId(), one.getEntityName(), one.getRule()));
    }

    @Test
    void newDataRuleListsTheRulesPerItemAndPerProperty() {
        LogNewDataRuleWrapper wrapper = PermRoleLogHelper.getNewDataRule("R1", "zh_CN");

        LogNewDataRule rule = wrapper.getRuleList().get(0);
        assertEquals(List.of("总账", "凭证", "查看", 12L, "本部门"), List.of(rule.getAppName(), rule.getEntityName(), rule.getPermItemName(),
                rule.getDataRuleId(), rule.getDataRuleName()));
        LogNewDataRuleProp prop = wrapper.getPropList().get(0);
        assertEquals(List.of("往来户", "客户", 11L, "全部"), List.of(prop.getPropName(), prop.getPropEntName(), prop.getDataRuleId(), prop.getDataRuleName()));
        // A product of 1 means exactly one rule row and one property row.
        assertEquals(1, wrapper.getRuleList().size() * wrapper.getPropList().size());
    }

    @Test
    void anUnknownRoleGivesEmptyResults() {
        // An unknown role still gives a LogRole object, with a null id. The lists are empty, the
        // new data rule list is null, and the image holds an entry for the role with no base info.
        assertNull(PermRoleLogHelper.getRoleBaseInfo("R9", "zh_CN").getFid());
        assertEquals(List.of(), PermRoleLogHelper.getFuncPermList("R9", "zh_CN"));
        assertEquals(List.of(), PermRoleLogHelper.getFieldPermList("R9", "zh_CN"));
        assertEquals(List.of(), PermRoleLogHelper.getOldDataRuleList("R9", "zh_CN"));
        assertNull(PermRoleLogHelper.getNewDataRule("R9", "zh_CN").getRuleList());
        assertNull(((Map<?, ?>) PermRoleLogHelper.commRoleEventImage(Set.of("R9"), true, true).get("R9")).get("baseInfoDB"));
    }
}
