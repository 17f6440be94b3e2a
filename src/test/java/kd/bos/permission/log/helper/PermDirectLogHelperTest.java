/*
 * These tests check PermDirectLogHelper's images and readers of what a user holds directly:
 * business roles, copy and clear images, function permissions, field permissions, bans and the new
 * data rules of the user's rule set. Before each test, CommonRoleLogDiffHandlersTest.seedRole
 * writes apps, forms, orgs and users, and the direct-grant tables are then cleared, so each test
 * sees only the rows it inserts. The list readers get name maps from AppHelper, FormHelper and
 * PermItemHelper, and dimension maps from IsoDimHelper. The Multi variants filter by a set of
 * dimension ids and a map keyed by dimension type, and null for either means no filter on it.
 */
package kd.bos.permission.log.helper;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.log.consumer.CommonRoleLogDiffHandlersTest;
import kd.bos.permission.log.model.LogDimDis;
import kd.bos.permission.log.model.LogDimField;
import kd.bos.permission.log.model.LogDimFunc;
import kd.bos.permission.log.model.LogDimNewDr;
import kd.bos.permission.log.model.LogDimNewDrPr;
import kd.bos.permission.log.model.LogDimNewDrWrapper;
import kd.bos.permission.log.model.LogUserAsignBusiRole;

/**
 * The images and readers of what user 1001 holds directly, as written into the tables: app A1 of cloud 财务云, form
 * 凭证, org 100 华东公司; app GONE and org 101 are unknown.
 */
class PermDirectLogHelperTest {

    /**
     * One mapper is shared by all tests, because it is only used to read JSON back.
     */
    static final ObjectMapper MAPPER = new ObjectMapper();

    @BeforeEach
    void setUp() {
        CommonRoleLogDiffHandlersTest.seedRole();
        // seedRole leaves the shared reference data in place; these tables are emptied so that
        // leftover rows from other tests do not change the counts.
        clear("t_perm_bizrole", "t_perm_bizrole_l", "t_perm_userbizrole", "t_perm_userpermdetail", "t_perm_fieldpermdetail",
                "t_perm_userfieldperm", "t_perm_disfunperm", "t_perm_userdatarules", "t_perm_datarules", "t_perm_datarulesentry",
                "t_perm_datarule", "t_perm_datarulepermitem", "t_perm_datarulebdprop");
    }

    /**
     * This reads dimensions 100 and 101 of type bos_org. A row whose dimension is not found in the
     * map gets an empty dimension number and name.
     */
    static Map<Long, Dim> dims() {
        return IsoDimHelper.getDimMap(List.of(100L, 101L), "bos_org");
    }

    @Test
    void busiRoleImageListsTheRolesAndOnlyTheAfterImageTheUser() throws Exception {
        sql("insert into t_perm_bizrole (fid, fnumber, fname) values (501, 'BR01', 'sales'), (502, 'BR02', '采购')");
        sql("insert into t_perm_bizrole_l (fid, flocaleid, fname) values (501, 'zh_CN', '销售')");
        // The columns are user, role, start time and end time. The row of user 1002 on role 502
        // must not appear in user 1001's image.
        sql("insert into t_perm_userbizrole values (1001, 501, '2025-01-01 08:30:00', null), (1001, 502, null, null), (1002, 502, null, null)");

        LogUserAsignBusiRole after = MAPPER.readValue(PermDirectLogHelper.userAssignBusiRoleSaveImage(1001L, "zh_CN", true), LogUserAsignBusiRole.class);
        JsonNode before = MAPPER.readTree(PermDirectLogHelper.userAssignBusiRoleSaveImage(1001L, "zh_CN", false));

        // The expected start time is parsed from the same literal, so both sides use the same
        // local time zone. A null start time is compared as 0.
        long start = Timestamp.valueOf("2025-01-01 08:30:00").getTime();
        assertEquals(Set.of(List.of("501", "BR01", "销售", start), List.of("502", "BR02", "采购", 0L)), after.getBusiRoleList().stream()
                .map(r -> List.of(r.getBizRoleId(), r.getRoleNumber(), r.getRoleName(), r.getStarTime() == null ? 0L : r.getStarTime().getTime()))
                .collect(Collectors.toSet()));
        // Only the after image lists the user whose roles changed.
        assertEquals(List.of(1001L), after.getAffectUserList().stream().map(User::getFid).toList());
        assertEquals(0, before.get("affectUserList").size());
        // A user with no role rows gives an empty role list, not a missing one.
        assertEquals(0, MAPPER.readTree(PermDirectLogHelper.userAssignBusiRoleSaveImage(9999L, "zh_CN", true)).get("busiRoleList").size());
    }

    @Test
    void copyImageHasOneTargetEntryPerCopiedPartAndClearImageOnlyAfterTheUser() throws Exception {
        // Two targets times two true part flags gives four target entries, listed target by
        // target.
        JsonNode copy = MAPPER.readTree(PermDirectLogHelper.copyPermSaveImage(1001L, "zh_CN", true, List.of(1001L, 1002L), false, true, true, false));

        // findValuesAsText collects the matches from every entry in document order, so the order
        // of the targets and of the parts within each target is checked.
        assertEquals(List.of("1001", "1001", "1002", "1002"), copy.get("tarUserList").findValuesAsText("userId"));
        assertEquals(List.of("复制业务角色", "复制禁用权限", "复制业务角色", "复制禁用权限"), copy.get("tarUserList").findValuesAsText("opDesc"));
        assertEquals(List.of("1001", "1002"), copy.get("affectUserList").findValuesAsText("fid"));
        // The clear after image carries the user's true name; the before image has no affected
        // users.
        assertEquals(List.of("张三"), MAPPER.readTree(PermDirectLogHelper.clearPermSaveImage(1001L, "zh_CN", true)).findValuesAsText("ftruename"));
        assertEquals(0, MAPPER.readTree(PermDirectLogHelper.clearPermSaveImage(1001L, "zh_CN", false)).get("affectUserList").size());
    }

    @Test
    void funcPermsAreNamedPerRowAndBatchedReadsReturnEachRowOnce() {
        // The columns are id, user, dimension id, dimension type, include-suborg flag, app, entity
        // and permission item. Row 2 uses app GONE and org 101, which have no records, and row 3
        // belongs to another user.
        sql("insert into t_perm_userpermdetail values (1, 1001, 100, 'bos_org', '1', 'A1', 'gl_voucher', 'P1'),"
                + " (2, 1001, 101, 'bos_org', '0', 'GONE', 'gl_voucher', 'P1'), (3, 1002, 100, 'bos_org', '1', 'A1', 'gl_voucher', 'P1')");

        List<LogDimFunc> list = PermDirectLogHelper.getFuncPermList(1001L, null, "bos_org", AppHelper.getAllCloudMap(),
                AppHelper.getAllAppIdNameMap(), FormHelper.getAllEntityNameMap("zh_CN"), PermItemHelper.getAllPermItemIdNameMap(), dims(), "组织");

        // Row 101 gets empty cloud and dimension names and a null app name, which is mapped to ""
        // here. Its include flag '0' is described as 不包含, and '1' as 包含.
        assertEquals(Set.of(List.of(100L, "财务云", "总账", "凭证", "查看", "华东公司", "包含", "组织"), List.of(101L, "", "", "凭证", "查看", "", "不包含", "组织")),
                list.stream().map(f -> List.of(f.getDimId(), f.getCloudName(), String.valueOf(f.getAppName()).replace("null", ""), f.getEntityName(),
                        f.getPermItemName(), f.getDimName(), f.getIncludesuborgDesc(), f.getDimTypeDesc())).collect(Collectors.toSet()));
        // Filtering only by dimension ids, with a null type and empty name maps, still returns
        // user 1001's two rows.
        assertEquals(2, PermDirectLogHelper.getFuncPermList(1001L, Set.of("100", "101"), null, Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), "").size());
        // Seven more rows with dimension ids 200 through 206 make a batch of ids that the Multi
        // reader has to return exactly once each.
        LongStream.range(200, 207).forEach(id -> sql("insert into t_perm_userpermdetail values (?, 1001, ?, 'bos_org', '1', 'A1', 'gl_voucher', 'P1')", id, id));
        Set<String> ids = LongStream.range(200, 207).mapToObj(String::valueOf).collect(Collectors.toSet());
        List<LogDimFunc> multi = PermDirectLogHelper.getFuncPermListMulti(1001L, ids, Map.of("bos_org", new String[0]));
        assertEquals(ids, multi.stream().map(f -> String.valueOf(f.getDimId())).collect(Collectors.toSet()));
        assertEquals(7, multi.size());
        // With no id filter and no type filter, user 1001 has 2 + 7 = 9 rows; user 1002's row is
        // never included.
        assertEquals(9, PermDirectLogHelper.getFuncPermListMulti(1001L, null, null).size());
    }

    @Test
    void fieldPermsCarryControlModeDimensionAndIncludeDescriptions() {
        sql("insert into t_perm_fieldpermdetail values (1, 'A1', 'gl_voucher', 'amount', '1')");
        // The columns are id, user, dimension id, dimension type, include flag and detail id. The
        // third row has type other, so it is left out of the bos_org read below.
        sql("insert into t_perm_userfieldperm values (1, 1001, 100, 'bos_org', '1', 1), (2, 1001, 101, 'bos_org', '0', 1), (3, 1001, 100, 'other', '1', 1)");

        List<LogDimField> list = PermDirectLogHelper.getFieldPermList(1001L, null, "bos_org", AppHelper.getAllCloudMap(),
                AppHelper.getAllAppIdNameMap(), FormHelper.getAllEntityNameMap("zh_CN"), dims(), "组织");

        // Control mode '1' reads as 不可见. Org 101 is unknown, so its dimension number and name are
        // empty.
        assertEquals(Set.of(List.of(100L, "amount", "不可见", "O100", "华东公司", "包含"), List.of(101L, "amount", "不可见", "", "", "不包含")),
                list.stream().map(f -> List.of(f.getDimId(), f.getFieldName(), f.getControlModeDesc(), f.getDimNumber(), f.getDimName(),
                        f.getIncludesuborgDesc())).collect(Collectors.toSet()));
        assertEquals(Set.of(List.of("财务云", "总账", "凭证")), list.stream().map(f -> List.of(f.getCloudName(), f.getAppName(), f.getEntityName()))
                .collect(Collectors.toSet()));
        // With a null type map, all three rows on dimensions 100 and 101 are returned, the
        // other-type row included.
        assertEquals(3, PermDirectLogHelper.getFieldPermListMulti(1001L, Set.of("100", "101"), null).size());
        // The type map limits the read to type other, which leaves one row on dimension 100.
        assertEquals(1, PermDirectLogHelper.getFieldPermListMulti(1001L, Set.of("100"), Map.of("other", new String[0])).size());
    }

    @Test
    void bansAreReadPerDimensionTypeOrAllTypes() {
        // d2 is on dimension 100 with type other, and d3 is on dimension 101.
        sql("insert into t_perm_disfunperm values ('d1', 1001, 100, 'bos_org', 'P1', 'A1', 'gl_voucher', '1'),"
                + " ('d2', 1001, 100, 'other', 'P1', 'A1', 'gl_voucher', '0'), ('d3', 1001, 101, 'bos_org', 'P1', 'A1', 'gl_voucher', '0')");

        // One dimension type and dimension 100 select d1 only.
        List<LogDimDis> one = PermDirectLogHelper.getDimDisList(1001L, Set.of(100L), "bos_org", "zh_CN");

        assertEquals(List.of(List.of("d1", 1001L, 100L, "bos_org", "1", "A1", "gl_voucher", "P1")), one.stream().map(d -> List.of(d.getFid(),
                d.getUserId(), d.getDimId(), d.getDimType(), d.getIncludesuborg(), d.getAppId(), d.getEntityId(), d.getPermItemId())).toList());
        // With no type filter, dimension 100 gives d1 and d2; d3 is on dimension 101 and is not
        // returned.
        assertEquals(2, PermDirectLogHelper.getDimDisListMulti(1001L, Set.of(100L), null, null, "zh_CN").size());
        assertEquals(List.of("d2"), PermDirectLogHelper.getDimDisListMulti(1001L, Set.of(100L), Map.of("other", new String[0]), null, "zh_CN")
                .stream().map(LogDimDis::getFid).toList());
    }

    @Test
    @SuppressWarnings("deprecation")
    void newDataRuleNamesTheRulesOfTheUsersRuleSet() {
        // Rule 70 is the entity rule. Its permission item P1 points to rule 12, and its customer
        // property points to rule 11, so the names checked below come from these two rows.
        sql("insert into t_perm_datarule (fid, fname) values (11, '全部'), (12, '本部门'), (70, '凭证规则')");
        sql("insert into t_perm_datarulepermitem values (1, 70, 'P1', 12)");
        sql("insert into t_perm_datarulebdprop values (1, 70, 'customer', 'bd_customer', 11)");
        sql("insert into t_perm_datarules (fid) values (80)");
        // Rule set 80 has two entries on rule 70. The second uses app GONE, which has no app
        // record.
        sql("insert into t_perm_datarulesentry values (1, 80, 'A1', 'gl_voucher', 70), (2, 80, 'GONE', 'gl_voucher', 70)");
        sql("insert into t_perm_userdatarules values (1, 1001, 80)");

        LogDimNewDrWrapper wrapper = PermDirectLogHelper.getNewDataRule(1001L, "zh_CN", AppHelper.getAllAppIdNameMap(),
                FormHelper.getAllEntityNameMap("zh_CN"), PermItemHelper.getAllPermItemIdNameMap(), new HashMap<>(), "");

        LogDimNewDr rule = wrapper.getRuleList().get(0);
        assertEquals(List.of("财务云", "总账", "凭证", "查看", 12L, "本部门"), List.of(rule.getCloudName(), rule.getAppName(), rule.getEntityName(),
                rule.getPermItemName(), rule.getDataRuleId(), rule.getDataRuleName()));
        // The entries keep their order, and the GONE entry has an empty cloud name.
        assertEquals(List.of("A1 财务云", "GONE "), wrapper.getRuleList().stream().map(r -> r.getAppId() + " " + r.getCloudName()).toList());
        LogDimNewDrPr prop = wrapper.getPropList().get(0);
        assertEquals(List.of("customer", "往来户", "bd_customer", "客户", 11L, "全部"), List.of(prop.getPropKey(), prop.getPropName(),
                prop.getPropEntNum(), prop.getPropEntName(), prop.getDataRuleId(), prop.getDataRuleName()));
    }
}
