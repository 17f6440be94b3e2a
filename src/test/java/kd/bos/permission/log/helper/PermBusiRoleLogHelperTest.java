/*
 * These tests check the images that PermBusiRoleLogHelper builds for business role 501 from rows
 * that BusiRoleLogDiffHandlersTest.seedBusiRole writes before each test. The batch form returns a
 * map keyed by role id, whose per-role map holds the base info, the entry sets and the user ids.
 * The single form and the assign-user form return JSON strings, which are parsed with Jackson so
 * their names, descriptions and affected users can be checked. For the assign-user after image,
 * the before-image string is passed in so that the affected users of both images are counted.
 */
package kd.bos.permission.log.helper;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.permission.log.consumer.BusiRoleLogDiffHandlersTest;
import kd.bos.permission.model.perm.BusiRole;

/**
 * The images of business role 501 as written into the tables.
 */
class PermBusiRoleLogHelperTest {

    @BeforeEach
    void setUp() {
        // Each test starts from the same seeded role, so the one-row-per-set counts below hold.
        BusiRoleLogDiffHandlersTest.seedBusiRole();
    }

    @Test
    @SuppressWarnings("unchecked")
    void batchImageHoldsTheEntriesOnlyWhenAskedAndTheUsersOnlyAfter() {
        // With both flags true, the per-role map holds all four entry sets and the user ids read
        // from the tables.
        Map<String, Object> role = (Map<String, Object>) PermBusiRoleLogHelper.busiRoleEventImage(Set.of("501"), true, true).get("501");
        assertEquals("BR01", ((BusiRole) role.get("baseInfoDB")).getNumber());
        // The seed writes exactly one row behind each of these sets, so each size is 1.
        for (String key : new String[] {"comRoleSetDB", "dimObjSetDB", "bcFuncPermSetDB", "disFuncPermSetDB"}) {
            assertEquals(1, ((Set<?>) role.get(key)).size(), key);
        }
        assertEquals(Set.of("1001"), role.get("roleUserIdSet"));

        // With both flags false, the base info is still read, the entry sets are left out (null),
        // and the user set is empty rather than null.
        role = (Map<String, Object>) PermBusiRoleLogHelper.busiRoleEventImage(Set.of("501"), false, false).get("501");
        assertEquals("销售", ((BusiRole) role.get("baseInfoDB")).getName());
        assertNull(role.get("comRoleSetDB"));
        assertEquals(Set.of(), role.get("roleUserIdSet"));
    }

    @Test
    @SuppressWarnings("deprecation")
    void singleImageNamesEachEntryAndAnUnknownAppTakesNoCloudFromTheRowBefore() throws Exception {
        // This adds a permission row whose app has no app record, so its naming has to come out
        // empty instead of reusing values from the row before it.
        sql("insert into t_perm_bizroleperm (fid, fbizappid, fentitytypeid, fpermitemid) values (501, 'gone', 'fm1', 'p1')");

        JsonNode image = new ObjectMapper().readTree(PermBusiRoleLogHelper.busiRoleEventImage(501L, "zh_CN", true));
        JsonNode comRole = image.get("commonRoleList").get(0);
        assertEquals(List.of("CR01", "通用甲", "启用"), List.of(comRole.get("roleNumber").asText(), comRole.get("roleName").asText(),
                comRole.get("enableDesc").asText()));
        JsonNode bc = image.get("bcPermList");
        assertEquals(List.of("云一", "应用一", "表单一", "查看"), List.of(bc.get(0).get("cloudName").asText(), bc.get(0).get("appName").asText(),
                bc.get(0).get("entityName").asText(), bc.get(0).get("permItemName").asText()));
        // The second bc entry is the row of the unknown app: its cloud name is empty, not the
        // first row's 云一.
        assertEquals("", bc.get(1).get("cloudName").asText());
        assertEquals("p1", image.get("disPermList").get(0).get("permItemId").asText());
        JsonNode dim = image.get("dimRangeList").get(0);
        assertEquals(List.of(100L, "包含", "DIM_ORG"), List.of(dim.get("dimId").asLong(), dim.get("includesuborgDesc").asText(), dim.get("dimType").asText()));
        assertEquals("zhangsan", image.get("affectUserList").get(0).get("fusername").asText());

        // With the last flag false, no affected users are read.
        assertEquals(0, new ObjectMapper().readTree(PermBusiRoleLogHelper.busiRoleEventImage(501L, "zh_CN", false)).get("affectUserList").size());
    }

    @Test
    void assignUserAfterImageCountsTheUsersOfTheBeforeImageToo() throws Exception {
        String pre = PermBusiRoleLogHelper.busiRoleAssignUserImage(501L, "zh_CN", false, null);
        JsonNode before = new ObjectMapper().readTree(pre);
        assertEquals(List.of("BR01", "销售", "张三"), List.of(before.get("roleNumber").asText(), before.get("roleName").asText(),
                before.get("userList").get(0).get("trueName").asText()));
        assertEquals(0, before.get("affectUserList").size());

        // This moves every user-role row to user 1002, so the after image sees a different user
        // than the before image.
        sql("update t_perm_userbizrole set fuserid = 1002");
        JsonNode after = new ObjectMapper().readTree(PermBusiRoleLogHelper.busiRoleAssignUserImage(501L, "zh_CN", true, pre));
        assertEquals(1002L, after.get("userList").get(0).get("userId").asLong());
        // The after image counts 1002 from the tables plus 1001 taken from the before-image
        // string, 2 in all.
        assertEquals(2, after.get("affectUserList").size());
        // With no before image given, only the current user 1002 is counted.
        assertEquals(1, new ObjectMapper().readTree(PermBusiRoleLogHelper.busiRoleAssignUserImage(501L, "zh_CN", true, null))
                .get("affectUserList").size());
    }
}
