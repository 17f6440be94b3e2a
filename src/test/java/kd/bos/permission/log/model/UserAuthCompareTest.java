/*
 * These tests check the static compare methods of the user's direct-grant log models, run on rows
 * built in memory, with no database. Each compare takes the old and new rows and returns the
 * deleted and added rows, or for business roles one list with update, delete and add entries. Rows
 * are matched by value, so a change to any compared field shows up as a delete of the old row plus
 * an add of the new one. Function rows are stamped with a change type and description, while ban
 * rows are left unstamped but come with a count and a byte size.
 */
package kd.bos.permission.log.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.permission.log.model.common.DimPermItem;
import kd.bos.permission.model.perm.UserFieldPermScheme;

/**
 * The compare rules of a user's direct grants, bans, field permission schemes and business roles: a row on one side
 * only is deleted or added, a changed row as each compare reports it, an unchanged row not at all.
 */
@SuppressWarnings("unchecked")
class UserAuthCompareTest {

    /**
     * App and entity are the same in every row, so rows differ only in dimension, type, item and
     * include flag.
     */
    static <T extends DimPermItem> T dim(T one, long dimId, String type, String permItemId, String includeSub) {
        one.setDimId(dimId);
        one.setDimType(type);
        one.setAppId("A1");
        one.setEntityId("gl_voucher");
        one.setPermItemId(permItemId);
        one.setIncludesuborg(includeSub);
        return one;
    }

    static LogDimFunc func(long dimId, String type, String permItemId, String includeSub) {
        return dim(new LogDimFunc(), dimId, type, permItemId, includeSub);
    }

    static LogDimDis dis(long dimId, String type, String permItemId, String includeSub) {
        return dim(new LogDimDis(), dimId, type, permItemId, includeSub);
    }

    /** dimension, permission item, include flag and change type of each row */
    static <T extends DimPermItem> Set<String> keys(Object list) {
        // For example, dimension 101, item P1, include 1 and change type DEL give "101P11DEL". An
        // unstamped row ends in "null".
        return ((List<T>) list).stream().map(x -> x.getDimId() + x.getPermItemId() + x.getIncludesuborg() + x.getDataChangeType())
                .collect(Collectors.toSet());
    }

    @Test
    void directGrantsAreComparedPerDimensionTypeAndStamped() {
        // Row 100 matches on both sides and is not reported. Row 101 changes its item and row 102
        // its include flag, so each gives a delete and an add. Type other has 7 on one side and 8
        // on the other, so 7 is deleted and 8 added.
        Map<String, Object> diff = LogDimFunc.logCompareMutiThread(
                List.of(func(100, "bos_org", "P1", "1"), func(101, "bos_org", "P1", "1"), func(102, "bos_org", "P1", "1"), func(7, "other", "P1", "1")),
                List.of(func(100, "bos_org", "P1", "1"), func(101, "bos_org", "P2", "1"), func(102, "bos_org", "P1", "0"), func(8, "other", "P1", "1")));

        assertEquals(Set.of("101P11DEL", "102P11DEL", "7P11DEL"), keys(diff.get("del")));
        assertEquals(Set.of("101P21ADD", "102P10ADD", "8P11ADD"), keys(diff.get("add")));
        assertEquals("删除功能权限", ((List<LogDimFunc>) diff.get("del")).get(0).getOpDesc());
        // Empty inputs give an empty delete list, and identical inputs give an empty add list.
        // Both are empty lists, not null.
        assertEquals(List.of(List.of(), List.of()), List.of(LogDimFunc.logCompareMutiThread(List.of(), List.of()).get("del"),
                LogDimFunc.logCompare(List.of(func(1, "t", "P1", "1")), List.of(func(1, "t", "P1", "1"))).get("add")));
    }

    @Test
    void bansAreComparedUnstampedAndTheResultIsSized() {
        Map<String, Object> diff = LogDimDis.logCompareMutiThread(
                List.of(dis(100, "bos_org", "P1", "1"), dis(101, "bos_org", "P1", "1")),
                List.of(dis(100, "bos_org", "P1", "1"), dis(101, "bos_org", "P1", "0"), dis(8, "other", "P1", "1")));

        // The ban rows carry no change type, so the key ends in "null".
        assertEquals(Set.of("101P11null"), keys(diff.get("del")));
        assertEquals(Set.of("101P10null", "8P11null"), keys(diff.get("add")));
        // The count is 1 deleted + 2 added = 3. When nothing changed, the size entries are left
        // out entirely.
        assertEquals(3, diff.get("ELEMENTCOUNT"));
        assertTrue((Long) diff.get("ELEMENTBYTES") > 0);
        assertFalse(LogDimDis.logCompareMutiThread(List.of(), List.of()).containsKey("ELEMENTCOUNT"));
    }

    static UserFieldPermScheme fps(long id, long dimId, String includeSub) {
        UserFieldPermScheme one = new UserFieldPermScheme();
        one.setId(id);
        one.setDimId(dimId);
        one.setDimType("bos_org");
        one.setIncludeSub(includeSub);
        return one;
    }

    @Test
    void fieldPermSchemesAreComparedByValue() {
        Function<Object, Set<String>> ids = list -> ((List<UserFieldPermScheme>) list).stream()
                .map(x -> x.getId() + "@" + x.getDimId() + x.getIncludeSub()).collect(Collectors.toSet());

        // Scheme 21 is unchanged. Scheme 22 changes its include flag, so it is deleted and added.
        // Scheme 23 is only on the old side and scheme 24 only on the new.
        Map<String, Object> diff = LogDimFps.logCompare(Set.of(fps(21, 100, "1"), fps(22, 100, "1"), fps(23, 100, "1")),
                Set.of(fps(21, 100, "1"), fps(22, 100, "0"), fps(24, 101, "1")));

        assertEquals(Set.of("22@1001", "23@1001"), ids.apply(diff.get("del")));
        assertEquals(Set.of("22@1000", "24@1011"), ids.apply(diff.get("add")));
        // A null old side is treated as empty, so every new scheme is added.
        assertEquals(Set.of("21@1001"), ids.apply(LogDimFps.logCompare(null, Set.of(fps(21, 100, "1"))).get("add")));
    }

    /**
     * A null end time stays null, so a period with no end can be compared.
     */
    static LogBusiRole busiRole(String number, Long end) {
        LogBusiRole one = new LogBusiRole();
        one.setRoleNumber(number);
        one.setEndTime(end == null ? null : new Date(end));
        return one;
    }

    @Test
    void busiRolesOfOneNumberWithAnotherPeriodAreAnUpdate() {
        // BR01 changes only its end time, 1 to 2, and gives one UPDATE that carries the new end.
        // BR02 is only on the old side (DEL), BR03 only on the new side (ADD), and BR04 is
        // unchanged and absent.
        List<LogBusiRole> diff = LogBusiRole.logCompare(List.of(busiRole("BR01", 1L), busiRole("BR02", null), busiRole("BR04", null)),
                List.of(busiRole("BR04", null), busiRole("BR03", null), busiRole("BR01", 2L)));

        assertEquals(List.of("BR01 2 修改用户与业务角色关系 修改 UPDATE", "BR02 null 删除用户与业务角色关系 删除 DEL", "BR03 null 新增用户与业务角色关系 新增 ADD"),
                diff.stream().map(x -> x.getRoleNumber() + " " + (x.getEndTime() == null ? null : x.getEndTime().getTime()) + " " + x.getOpDesc()
                        + " " + x.getDataChangeTypeDesc() + " " + x.getDataChangeType()).toList());
        assertEquals(List.of(), LogBusiRole.logCompare(List.of(busiRole("BR01", 1L)), List.of(busiRole("BR01", 1L))));
    }
}
