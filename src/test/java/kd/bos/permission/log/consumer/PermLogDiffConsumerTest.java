/*
 * Drives PermLogDiffConsumer directly. consume hands the consumer a message body together with an
 * acker that records each answer. The tests check both that answer and what became of the pending
 * t_perm_log rows. A perm_log message processes up to its batch size of pending rows, while
 * invalid messages, an uncreatable handler and a disabled perm log leave the rows pending. setUp
 * empties the log and user tables and drops busi type rows above id 1000 before every test.
 */
package kd.bos.permission.log.consumer;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.mq.MessageAcker;
import kd.bos.permission.log.factory.PermLogServiceFactory;

public class PermLogDiffConsumerTest {

    /**
     * After image of a clear-permission save that lists user 1001; the handler copies the listed
     * user's id, true name and user name into t_perm_log_user.
     */
    static final String CLEAR_AFTER = "{\"affectUserList\":[{\"fid\":1001,\"ftruename\":\"张三\",\"fnumber\":\"U1001\","
            + "\"fusername\":\"zhangsan\",\"fphone\":null,\"femail\":null,\"fremark\":null,\"position\":null,\"dpId\":null}]}";

    /** what the consumer told the broker */
    public static List<String> consume(Object body) {
        // Answers are kept in call order, so a test sees every ack, deny or discard sent for
        // message "m1".
        List<String> answers = new ArrayList<>();
        new PermLogDiffConsumer().onMessage(body, "m1", false, new MessageAcker() {
            public void ack(String id) {
                answers.add("ack");
            }

            public void deny(String id) {
                answers.add("deny");
            }

            public void discard(String id) {
                answers.add("discard");
            }
        });
        return answers;
    }

    @BeforeEach
    void setUp() {
        clear("t_perm_log", "t_perm_log_user");
        sql("delete from t_permlog_busitype where fid > 1000");
        user(1001, "张三", "zhangsan");
    }

    @Test
    void clearPermRowRecordsItsAffectedUsers() {
        // The pre image lists no users and the after image lists one, which gives the handler
        // something to record.
        pendingLog(1, "userclearperm_save", "{\"affectUserList\":[]}", CLEAR_AFTER, null);

        assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));

        Map<String, Object> user = rows("select fuser_id, fname, fuser_name from t_perm_log_user where fperm_logid = 1").get(0);
        assertEquals(1001L, ((Number) user.get("fuser_id")).longValue());
        assertEquals("张三", user.get("fname"));
        assertEquals("zhangsan", user.get("fuser_name"));
        Map<String, Object> log = rows("select fhas_gendiff, fgendiff_result from t_perm_log where fid = 1").get(0);
        assertEquals("1", log.get("fhas_gendiff"));
        assertEquals("success", log.get("fgendiff_result"));
    }

    @Test
    void rowOfAnUnconfiguredBusiTypeIsMarkedDoneAndTheNextBatchTakesTheOlderRow() {
        pendingLog(1, "userclearperm_save", "{\"affectUserList\":[]}", CLEAR_AFTER, null);
        // A busi type with no configuration row.
        pendingLog(2, "no_such_type", null, "{}", null);

        // Each message with batch size 1 takes one pending row, so two messages are needed before
        // both rows are marked; only the first answer of each is compared.
        assertEquals(List.of("ack", "ack"), List.of(consume(new ExtHandleMsg("perm_log", 1)).get(0), consume(new ExtHandleMsg("perm_log", 1)).get(0)));
        // The unconfigured row is marked done, with an error text that names its type.
        assertEquals(List.of("1", "success", "1", "busi type not configured: no_such_type"),
                rows("select fhas_gendiff, fgendiff_result from t_perm_log order by fid").stream().flatMap(r -> r.values().stream()).toList());
    }

    @Test
    void invalidMessagesAreDiscardedAndLeaveTheRows() {
        pendingLog(1, "userclearperm_save", null, CLEAR_AFTER, null);

        // An empty log type, a zero batch size, an unknown log type and a body that is not an
        // ExtHandleMsg are each discarded.
        assertEquals(List.of("discard"), consume(new ExtHandleMsg("", 10)));
        assertEquals(List.of("discard"), consume(new ExtHandleMsg("perm_log", 0)));
        assertEquals(List.of("discard"), consume(new ExtHandleMsg("no_such_log", 10)));
        assertEquals(List.of("discard"), consume("perm_log"));
        // None of the discarded messages touched the pending row.
        assertEquals("0", rows("select fhas_gendiff from t_perm_log where fid = 1").get(0).get("fhas_gendiff"));
    }

    @Test
    void esDeploymentIsAckedWithPropertiesAndDeniedWithout() {
        // Marks perm_log as kept in ES; with no properties for it, the message is denied.
        System.setProperty("permlog.es.types", "perm_log");
        try {
            assertEquals(List.of("deny"), consume(new ExtHandleMsg("perm_log", 10)));
            // Once the index properties exist, the same message is acked.
            System.setProperty("permlog.es.properties.perm_log", "{\"index\":\"perm_log\"}");
            assertEquals(List.of("ack"), consume(new ExtHandleMsg("perm_log", 10)));
        } finally {
            System.clearProperty("permlog.es.types");
            System.clearProperty("permlog.es.properties.perm_log");
        }
    }

    @Test
    void handlerThatCannotBeCreatedFailsTheBatchWithItsName() {
        // A configured handler class that does not exist.
        sql("insert into t_permlog_busitype (fid, fbusitype, fdiff_handler, fdirect_savediff, farchivea_period, farchivea_retaindays)"
                + " values (1001, 'broken_type', 'kd.bos.permission.log.handler.NoSuchHandler', FALSE, 90, 365)");
        pendingLog(1, "broken_type", null, "{}", null);

        // The whole message is discarded and the row stays pending.
        assertEquals(List.of("discard"), consume(new ExtHandleMsg("perm_log", 10)));
        assertEquals("0", rows("select fhas_gendiff from t_perm_log where fid = 1").get(0).get("fhas_gendiff"));
        // The factory's exception message names the missing class.
        Exception e = assertThrows(RuntimeException.class,
                () -> PermLogServiceFactory.getServiceByClassName("kd.bos.permission.log.handler.NoSuchHandler"));
        assertTrue(e.getMessage().contains("kd.bos.permission.log.handler.NoSuchHandler"));
    }

    @Test
    void withPermLogOffRowsStayPending() {
        pendingLog(1, "userclearperm_save", null, CLEAR_AFTER, null);

        // The consumer's answer is not checked while perm logging is off; only the row state is.
        withPermLogOff(() -> consume(new ExtHandleMsg("perm_log", 10)));

        assertEquals("0", rows("select fhas_gendiff from t_perm_log where fid = 1").get(0).get("fhas_gendiff"));
        assertEquals(0, count("select count(*) from t_perm_log_user"));
    }
}
