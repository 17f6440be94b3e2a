package kd.bos.permission.log.helper;

import static kd.bos.permission.log.TestDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.permission.model.perm.req.PermLogReq;

/**
 * The operation-log request built from request parameters and defaults.
 */
class PermLogHelperTest {

    @BeforeEach
    void setUp() {
        // merge keeps setUp repeatable. Form bos_usergroup belongs to app9 of cloud9, so the
        // request gets its app and cloud through the form.
        sql("merge into t_meta_bizapp (fid, fnumber, fname, fbizcloudid) key(fid) values ('app9', 'app9', '应用9', 'cloud9')");
        sql("merge into t_meta_form (fnumber, fname, fbizappid) key(fnumber) values ('bos_usergroup', '用户组', 'app9')");
    }

    @Test
    void requestCarriesBusiTypeAppCloudAndClient() {
        // The op comes from permlog_op ("save"), not from the "op0" argument. The empty
        // permlog_opbtn leaves the "btn0" argument in place.
        Map<String, String> params = Map.of("ENTSAVE_PERMLOG", "1", "permlog_busitype", "usergroup_manageuser", "permlog_op", "save",
                "permlog_opbtn", "");

        PermLogReq req = PermLogHelper.wrapOperPermLogReq(params, "bos_usergroup", "ug_assign_user", "op0", "btn0", "m0");

        // The busi-from text joins the form name with a label for the busi type.
        assertEquals("用户组：管理用户", req.getBusiFrom());
        assertEquals("usergroup_manageuser", req.getBusiType());
        assertEquals("bos_usergroup", req.getFormIdentity());
        assertEquals("app9", req.getAppId());
        assertEquals("cloud9", req.getCloudId());
        assertEquals("save", req.getOp());
        assertEquals("btn0", req.getOpbtn());
        assertEquals("m0", req.getInterfaceMethod());
        // Client type and IP are taken from the current request context.
        assertTrue(req.isQueryFL());
        assertNotNull(req.getOperTime());
        assertEquals(RequestContext.get().getClient(), req.getClientType());
        assertEquals(RequestContext.get().getLoginIP(), req.getClientIp());
    }

    @Test
    void noRequestWithoutTheFlagOrWithTheLogOff() {
        // Null params, a flag other than "1", or the log switched off all yield null, so callers
        // must check before using the request.
        assertNull(PermLogHelper.wrapOperPermLogReq(null, "bos_usergroup", "ug_assign_user", "op0", "btn0", "m0"));
        assertNull(PermLogHelper.wrapOperPermLogReq(Map.of("ENTSAVE_PERMLOG", "0"), "bos_usergroup", "ug_assign_user", "op0", "btn0", "m0"));
        withPermLogOff(() -> assertNull(PermLogHelper.wrapOperPermLogReq(Map.of("ENTSAVE_PERMLOG", "1"),
                "bos_usergroup", "ug_assign_user", "op0", "btn0", "m0")));
    }
}
