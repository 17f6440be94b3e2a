/*
 * Seeds user 1001 and group 2001 and makes sure user 1009 does not exist. It then queues
 * usergroup_manageuser logs whose compressed content lists del and add membership entries, runs
 * PermLogDiffConsumer and checks t_perm_log_diff_usrgrpu, the affected users and the status
 * columns. A second case shows that empty lists delete the row, while content that is not
 * compressed leaves an error result on it.
 */
package kd.bos.permission.log.handler;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.mq.MessageAcker;
import kd.bos.permission.log.consumer.PermLogDiffConsumer;

/**
 * User-group membership changes, through the consumer (busi type usergroup_manageuser, a stored diff).
 */
class UsrGrpUserLogDiffHandlerTest {

    /** what the consumer told the broker (PermLogDiffConsumerTest.consume is not visible from this package) */
    static List<String> consume(ExtHandleMsg msg) {
        List<String> answers = new ArrayList<>();
        // MessageAcker is a dynamic proxy that records each invoked method's name, so the returned
        // list shows every acker call in order.
        new PermLogDiffConsumer().onMessage(msg, "m1", false, (MessageAcker) Proxy.newProxyInstance(MessageAcker.class.getClassLoader(),
                new Class<?>[] {MessageAcker.class}, (proxy, method, args) -> {
                    answers.add(method.getName());
                    return null;
                }));
        return answers;
    }

    @BeforeEach
    void setUp() {
        clear("t_perm_log", "t_perm_log_user", "t_perm_log_diff_usrgrpu", "t_sec_usergroup");
        user(1001, "张三", "zhangsan");
        // Deleting 1009 keeps it unknown whatever other tests left in t_sec_user.
        sql("delete from t_sec_user where fid = 1009");
        sql("insert into t_sec_usergroup (fid, fnumber, fname) values (2001, 'G1', '财务组')");
    }

    @Test
    void membershipChangeWritesDetailRowsFoundUsersAndStatus() {
        // user 1009 and group 2009 are unknown: their rows keep the ids and have empty names
        pendingLog(1, "usergroup_manageuser", null, null, compress("{\"langStr\":\"zh_CN\","
                + "\"del\":[{\"userId\":1001,\"usrGrpId\":2001,\"fromType\":\"1\"}],"
                + "\"add\":[{\"userId\":1009,\"usrGrpId\":2009,\"fromType\":\"x\"}]}"));

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));

        List<Map<String, Object>> rows = rows("select fusrgrp_id, fusrgrp_name, fusrgrp_number, fuser_id, fuser_name, fuser_number,"
                + " fuser_username, ffrom_type, ffrom_type_desc, fop_desc, fdatachange_type, fdatachange_type_desc"
                + " from t_perm_log_diff_usrgrpu where fperm_logid = 1 order by fuser_id");
        assertEquals(2, rows.size());
        // Known user 1001 and group 2001 are fully resolved; fromType "1" gets a description.
        assertEquals(List.of(2001L, "财务组", "G1", 1001L, "张三", "U1001", "zhangsan", "1", "手动添加", "删除用户组与用户关系", "del", "删除"),
                List.copyOf(rows.get(0).values()));
        // For the unknown ids, the row keeps the ids with empty names, and the unrecognized
        // fromType "x" gets an empty description.
        assertEquals(List.of(2009L, "", "", 1009L, "", "", "", "x", "", "新增用户组与用户关系", "add", "新增"),
                List.copyOf(rows.get(1).values()));
        // Only 1001 is recorded as affected; the unknown 1009 is left out.
        assertEquals(List.of(Map.of("fuser_id", 1001L, "fname", "张三")),
                rows("select fuser_id, fname from t_perm_log_user where fperm_logid = 1"));
        assertEquals(Map.of("fhas_gendiff", "1", "fgendiff_result", "success"),
                rows("select fhas_gendiff, fgendiff_result from t_perm_log where fid = 1").get(0));
    }

    @Test
    void emptyDiffDeletesTheRowAndBadContentIsRecordedAsItsResult() {
        // An empty del list and a null add list together count as no change, so log 1 is removed.
        pendingLog(1, "usergroup_manageuser", null, null, compress("{\"langStr\":\"zh_CN\",\"del\":[],\"add\":null}"));
        // Log 2 has plain text where compressed content is expected, so decompression fails and
        // the error is kept on the row.
        pendingLog(2, "user_assign_ug", null, null, "not compressed");

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));

        assertEquals(0, count("select count(*) from t_perm_log where fid = 1"));
        Map<String, Object> bad = rows("select fhas_gendiff, fgendiff_result from t_perm_log where fid = 2").get(0);
        assertEquals("1", bad.get("fhas_gendiff"));
        assertNotEquals("success", bad.get("fgendiff_result"));
        assertEquals(0, count("select count(*) from t_perm_log_diff_usrgrpu"));
    }
}
