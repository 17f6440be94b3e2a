/*
 * Stand-in for the platform's log message publisher: hands the infos on to BDLogHelper and says whether all
 * of them went through.
 */
package kd.bos.bd.log.rabbitmq;

import java.util.List;

import kd.bos.bd.log.api.model.BDLogInfo;
import kd.bos.bd.log.helper.BDLogHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ExtMQPublishService {

    private static final Log log = LogFactory.getLog(ExtMQPublishService.class);
    private static final ExtMQPublishService INSTANCE = new ExtMQPublishService();

    public static ExtMQPublishService getInstance() {
        return INSTANCE;
    }

    public boolean sendForResult(List<BDLogInfo> logs, String logType) {
        try {
            for (BDLogInfo info : logs) {
                BDLogHelper.addBDLog(info);
            }
            return true;
        } catch (RuntimeException e) {
            log.warn("ExtMQPublishService.sendForResult failed, logType:{}", logType, e);
            return false;
        }
    }
}
