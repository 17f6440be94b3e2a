/*
 * Builds admin-group images with PermAdminLogHelper and parses them with Jackson. Group 7 mixes
 * known and unknown entries, so the tests show how names resolve and how gaps stay empty. The
 * affected users of an after image combine the admins, the current org-added users and those in
 * the pre image when one is passed. adminEventImage keeps the given users only when the group
 * exists or is the root.
 */
package kd.bos.permission.log.helper;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.permission.cache.model.User;
import kd.bos.permission.log.consumer.AdminLogDiffHandlersTest;
import kd.bos.permission.log.model.LogAdminGroupPermSave;
import kd.bos.permission.log.model.LogAdminSave;
import kd.bos.permission.log.model.LogFuncPerm;

/**
 * The images of admin group 7: a known and an unknown app, a business unit, a known and an unknown managed
 * org, admin 1001 and org-added user 1002.
 */
class PermAdminLogHelperTest {

    @BeforeEach
    void setUp() {
        // The names asserted below, such as 云一, 应用一 and 组织一, are not inserted here but come from
        // the shared lookup data.
        AdminLogDiffHandlersTest.lookups();
        clear("t_perm_admingroup", "t_perm_admingroupfunperm", "t_perm_admingroupbizunit", "t_perm_admingrouporg", "t_perm_admingroupapp",
                "t_perm_admingroupuser", "t_perm_admingrouporgadduser");
        sql("insert into t_perm_admingroup (fid, fnumber, fname) values (7, 'G7', '组七')");
        // ag_x has no lookup entry, which makes its rows the unknown-app case.
        sql("insert into t_perm_admingroupfunperm values (7, 'ag_a1', 'ag_f1', 'ag_p1'), (7, 'ag_x', 'ag_f1', 'ag_p1')");
        sql("insert into t_perm_admingroupbizunit values (7, 11)");
        // Org 99 has no lookup entry, so its managed-org name stays empty.
        sql("insert into t_perm_admingrouporg values (7, 11), (7, 99)");
        sql("insert into t_perm_admingroupapp values (7, 'ag_a1'), (7, 'ag_x')");
        sql("insert into t_perm_admingroupuser values (7, 1001)");
        sql("insert into t_perm_admingrouporgadduser values (7, 1002)");
    }

    /**
     * Parses the JSON image string into the model so its fields can be asserted.
     */
    static LogAdminGroupPermSave image(Long groupId, boolean after, String pre) throws Exception {
        return new ObjectMapper().readValue(PermAdminLogHelper.adminGroupPermSaveImage(groupId, "zh_CN", after, pre), LogAdminGroupPermSave.class);
    }

    static Set<Long> ids(List<User> users) {
        return users.stream().map(User::getFid).collect(Collectors.toSet());
    }

    @Test
    void groupPermSaveImageHoldsTheGroupContent() throws Exception {
        LogAdminGroupPermSave img = image(7L, false, null);

        List<LogFuncPerm> funcs = img.getFuncPermList();
        assertEquals(List.of("ag_a1", "ag_c1", "云一", "应用一", "表单一", "查询"), List.of(funcs.get(0).getAppId(), funcs.get(0).getCloudId(),
                funcs.get(0).getCloudName(), funcs.get(0).getAppName(), funcs.get(0).getEntityName(), funcs.get(0).getPermItemName()));
        // an unknown app has no cloud, not the previous row's
        assertEquals(List.of("ag_x", ""), List.of(funcs.get(1).getAppId(), funcs.get(1).getCloudId()));
        // Each unknown app gets empty cloud fields of its own instead of carrying over the
        // previous row's.
        assertEquals(List.of("", ""), List.of(img.getAppList().get(1).getCloudId(), img.getAppList().get(1).getCloudName()));
        assertEquals("云一", img.getAppList().get(0).getCloudName());
        assertEquals("组织一", img.getBusiUnitList().get(0).getBusiUnitName());
        assertEquals(List.of("组织一", ""), img.getAdmOrgList().stream().map(o -> o.getAdmOrgName()).collect(Collectors.toList()));
        assertEquals(List.of(1002L, "李四"), List.of(img.getAdmOrgUserList().get(0).getUserId(), img.getAdmOrgUserList().get(0).getTrueName()));
        // A pre image (after = false) has no affected users.
        assertTrue(img.getAffectUserList().isEmpty());

        // A missing group 8, id 0 and null all give images with empty lists.
        for (Long none : new Long[] {8L, 0L, null}) {
            LogAdminGroupPermSave empty = image(none, false, null);
            assertTrue(empty.getFuncPermList().isEmpty() && empty.getAdmOrgList().isEmpty() && empty.getAppList().isEmpty());
        }
        assertTrue(PermAdminLogHelper.getFuncPermList(null, "zh_CN").isEmpty());
    }

    @Test
    void afterImageAffectsAdminsAndTheOrgUsersOfBothImages() throws Exception {
        String pre = PermAdminLogHelper.adminGroupPermSaveImage(7L, "zh_CN", false, null);
        // Org-added user 1002 is replaced by 1003 after the pre image is taken.
        sql("delete from t_perm_admingrouporgadduser");
        sql("insert into t_perm_admingrouporgadduser values (7, 1003)");

        // Without a pre image, the affected users are admin 1001 and the current org-added user
        // 1003.
        assertEquals(Set.of(1001L, 1003L), ids(image(7L, true, null).getAffectUserList()));
        // With the pre image, its org-added user 1002 is included as well.
        assertEquals(Set.of(1001L, 1002L, 1003L), ids(image(7L, true, pre).getAffectUserList()));
    }

    @Test
    void adminEventImageChecksTheGroupExceptForTheRoot() throws Exception {
        Set<Long> users = Set.of(1001L, 1002L);
        for (String group : new String[] {PermAdminLogHelper.ID_ROOTNODE, "7", "8", ""}) {
            LogAdminSave img = new ObjectMapper().readValue(PermAdminLogHelper.adminEventImage(group, "zh_CN", users), LogAdminSave.class);
            // For the root id and existing group 7 the given users are kept, while missing group 8
            // and an empty id give an empty set.
            assertEquals(group.equals("8") || group.isEmpty() ? Set.of() : users, ids(img.getAffectUserList()), group);
        }
    }
}
