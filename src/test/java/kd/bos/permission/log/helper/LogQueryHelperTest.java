/*
 * Checks LogQueryHelper's keyword search over log ids. Log 1 is found by affected-user name, log 2
 * by user name, and log 3 by the entity name in t_perm_log_diff_dimfps. A keyword matches only as
 * a prefix.
 */
package kd.bos.permission.log.helper;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Search of log ids by keyword: a prefix of an affected user's name, or of a form name in a change table.
 */
class LogQueryHelperTest {

    /**
     * These are the suffixes of the diff tables searched for form names; each one is cleared
     * before every test.
     */
    static final String[] FORM_TABLES = {"funcperm", "fieldperm", "newdr", "newdrprop", "bcperm", "disperm", "dimfunc",
        "dimfield", "dimnewdr", "dimnewdrp", "dimdis", "fpsd", "fps", "dimfps"};

    @BeforeEach
    void setUp() {
        clear("t_perm_log_user");
        for (String table : FORM_TABLES) {
            clear("t_perm_log_diff_" + table);
        }
        sql("insert into t_perm_log_user (fid, fperm_logid, fname, fuser_name) values (1, 1, '王五', 'wangwu')");
        sql("insert into t_perm_log_user (fid, fperm_logid, fname, fuser_name) values (2, 2, '赵六', 'zhaoliu')");
        sql("insert into t_perm_log_diff_dimfps (fid, fperm_logid, fentity_name) values (1, 3, '采购订单')");
    }

    @Test
    void keywordsFindLogsByUserNameAndFormNamePrefix() {
        // 王 starts log 1's name, zhao starts log 2's user name and 采购 starts log 3's form name.
        assertEquals(Set.of(1L, 2L, 3L), LogQueryHelper.getLogIdSet(List.of("王", "zhao", "采购")));
        // 订单 and 五 occur only in the middle or at the end, so they find nothing.
        assertEquals(Set.of(), LogQueryHelper.getLogIdSet(List.of("订单", "五")));
        assertEquals(Set.of(), LogQueryHelper.getLogIdSet(null));
    }

    @Test
    void failedLookupGivesAnEmptySet() {
        // A query against a missing table gives an empty set rather than throwing.
        assertEquals(Set.of(), LogQueryHelper.getLogIdSetByForm("采购", "t_no_such_table"));
    }
}
