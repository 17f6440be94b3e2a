/*
 * Validates a queued request to build permission log differences and sends it either to ES storage
 * or to the database, settling the message with ack, deny or discard on every path. After the
 * payload type, the log type and a non-zero count pass their checks, EsUtils picks the branch. The
 * ES branch calls GenDiffService.genDiff2Es. The database branch first checks that the log form
 * can be created and then calls genDiff2DB. Only an ES failure is denied; every other failure is
 * discarded.
 */
package kd.bos.permission.log.consumer;

import com.alibaba.fastjson.JSON;

import kd.bos.bd.log.enums.EnumBDLogType;
import kd.bos.bd.log.model.ExtHandleMsg;
import kd.bos.bd.log.util.EsUtils;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 生成权限日志消费者入口
 */
public class PermLogDiffConsumer implements MessageConsumer {

    /**
     * One static logger shared by all instances; each rejected or failed message is logged here at
     * warn level before it is settled.
     */
    private static Log logger = LogFactory.getLog(PermLogDiffConsumer.class);

    /**
     * 处理逻辑：
     * 1.若该类型日志已部署到ES，生成差异并保存至ES，失败则deny
     * 2.否则校验日志表单后，生成差异并保存至数据库
     *
     * @param body
     * @param messageId
     * @param resend 是否重试消息
     * @param messageAcker
     */
    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker messageAcker) {
        // #. 不符合要求的的消息直接丢弃即可: 内容报错、日志类型找不到、数量为空
        // #. 保存至数据库，没有问题则ack；否则discard

        ExtHandleMsg extHandleMsg = null;
        // Any body that is not an ExtHandleMsg, null included, skips this block and is discarded
        // at the end of the method.
        if (body instanceof ExtHandleMsg) {
            extHandleMsg = (ExtHandleMsg) body;
            String logType = extHandleMsg.getLogType();
            Integer num = extHandleMsg.getNum();
            // A null count and a count of zero are both invalid, while a negative count passes
            // this check; for example num = -1 with a valid log type goes on to the type lookup.
            if (StringUtils.isEmpty(logType) || null == num || num.equals(0)) {
                // #. 非法数据 消息直接丢弃即可
                logger.warn("PermLogDiffConsumer.onMessage, param invalid, extHandleMsg：{}", JSON.toJSONString(extHandleMsg));
                messageAcker.discard(messageId);
                return;
            }

            // A non-empty log type that EnumBDLogType does not know is dropped rather than
            // retried.
            boolean checkLogType = EnumBDLogType.checkLogType(logType);
            if (!checkLogType) {
                // #. 不存在的日志类型 丢弃
                logger.warn("PermLogDiffConsumer.onMessage, 日志类型不存在或非法!");
                messageAcker.discard(messageId);
                return;
            }

            String logTypeDesc = EnumBDLogType.getDescriByType(logType);
            // item1 chooses the ES branch, and item2 is passed unchanged to genDiff2Es.
            Tuple<Boolean, String> deployEs = EsUtils.hasDeployedEs(logType);
            if (deployEs.item1) {
                // #. 日志表已经部署到ES
                try {
                    GenDiffService.genDiff2Es(extHandleMsg, deployEs.item2);
                } catch (Exception e) {
                    logger.warn("PermLogDiffConsumer.onMessage, [{}], 产生日志差异，并存储 es 异常!", logTypeDesc, e);
                    // An ES failure is denied, unlike the database path, so the broker may
                    // redeliver it; a successful ES write is acked.
                    messageAcker.deny(messageId);
                    return;
                }
                messageAcker.ack(messageId);
                return;
            }

            // #. 日志表未部署到ES，直接保存至数据库
            try {
                // Checks that the log form's metadata exists. A null result and an exception both
                // mean the diff has nowhere to be stored, so the message is discarded before any
                // diff work starts.
                DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject(logType);
                if (null == logObj) {
                    logger.warn("PermLogDiffConsumer.onMessage, [{}], 产生日志差异，表单:{} 不存在", logTypeDesc, logType);
                    messageAcker.discard(messageId);
                    return;
                }
            } catch (Exception e) {
                logger.warn("PermLogDiffConsumer.onMessage, [{}], 产生日志差异，表单:{} 元数据不存在", logTypeDesc, logType, e);
                messageAcker.discard(messageId);
                return;
            }

            try {
                // The boolean from genDiff2DB decides between ack and discard, and an exception is
                // also discarded, so a database failure is never redelivered, unlike the ES
                // branch.
                boolean ack = GenDiffService.genDiff2DB(extHandleMsg);
                if (ack) {
                    messageAcker.ack(messageId);
                }
                else {
                    messageAcker.discard(messageId);
                }
            } catch (Exception e) {
                logger.warn("PermLogDiffConsumer.onMessage, [{}], 产生日志差异， 数据库 异常!", logTypeDesc, e);
                messageAcker.discard(messageId);
                return;
            }

            return;
        }

        logger.warn("PermLogDiffConsumer.onMessage, 传入参数类型不是提醒生成日志差异!");
        messageAcker.discard(messageId);
    }
}
