/*
 * Scheduled job that re-sends permission log diff messages whose earlier delivery failed. It reads
 * the rows of t_perm_log_diff_failmsg with fewer than three retries and parses each stored JSON
 * message into BDLogInfo entries. Once a row's next-retry time has passed, it publishes the
 * entries through ExtMQPublishService using the first entry's log type. A successful send deletes
 * the row via clearRecord, while a failed or throwing send goes to updateRecord, which raises the
 * retry count and pushes back the next attempt.
 */
package kd.bos.permission.log.timetask;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bd.log.api.model.BDLogInfo;
import kd.bos.bd.log.rabbitmq.ExtMQPublishService;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 权限操作日志差异异常重试投递
 *  
 */
public class PermLogDiffFailMsgResendTask extends AbstractTask {
	
	private static Log log = LogFactory.getLog(PermLogDiffFailMsgResendTask.class);
	
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
		if (!PermCommonUtil.isEnablePermLog()) {
			return;
		}
		
        StringBuilder sql = new StringBuilder("select fid, fmessage, fretrytimes, fnextretrytime, fcreatetime from ");
        sql.append("t_perm_log_diff_failmsg");
        // Rows that reach three retries are not selected again, so the third failure is the last
        // attempt.
        sql.append(" where fretrytimes <3");
		try (DataSet dataSet =DB.queryDataSet(this.getClass().getName(), DBRoute.log, sql.toString())) {
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				long id = row.getLong(0);
				try {
					String message = row.getString(1);
					List<BDLogInfo> appLogInfoList = JSON.parseArray(message, BDLogInfo.class);
					// A null or empty parse result is skipped without touching the row, so it
					// stays in the table and is read again on every run.
					if (CollectionUtils.isEmpty(appLogInfoList)) {
						continue;
					}
					String logType = appLogInfoList.get(0).getLogType();

					// 已重试次数
					int retryTime = row.getInteger(2);

					// 下次发送时间不为空，并且尚未到达下次发送时间，跳过后续操作
					Long nextTime = row.getLong(3);
					// Zero or null means no delay has been set, so the message is sent at once;
					// times are compared in epoch milliseconds.
					if (null != nextTime && 0L != nextTime && nextTime > System.currentTimeMillis()) {
						continue;
					}
					// 重新投递消息
					boolean result = ExtMQPublishService.getInstance().sendForResult(appLogInfoList, logType);
					if (result) {
						clearRecord(id);
					} else {
						updateRecord(id, retryTime);
					}
				} catch (Exception e) {
					// A message that cannot be parsed or sent counts as a failed retry, and the next rows go on.
					log.warn("PermLogDiffFailMsgResendTask.execute, rabbitmq 权限操作日志重试投递任务, 消息投递异常, id:{}", id, e);
					updateRecord(id, row.getInteger(2));
				}
			}
		} catch (Exception e) {
			// 不可抗力即可
			log.warn("PermLogDiffFailMsgResendTask.execute, rabbitmq 权限操作日志重试投递任务, 运行异常 ", e);
		}
	}

	/**
	 * Deletes by id; a failure is only logged, so the same message may be sent again on a later
	 * run.
	 */
	private void clearRecord(long id) {
		try {
			StringBuilder sql = new StringBuilder("delete from ");
			sql.append("t_perm_log_diff_failmsg");
			sql.append(" where fid=");
			sql.append(id);
			DB.execute(DBRoute.log, sql.toString());
		} catch (Exception e) {
			// 不可抗力即可
			log.warn("PermLogDiffFailMsgResendTask.clearRecord, rabbitmq 权限操作日志重试投递任务，清除发送成功记录失败", e);
		}
	}

	private void updateRecord(long id, int retryTime) {
		// 当前时间加上下一次时间间隔
		long nextRetryTime = System.currentTimeMillis();
		// Backoff grows with the retries already spent: 0 gives now plus 5 minutes, 1 gives plus
		// 10, 2 gives plus 15; any other count leaves the next retry at now.
		if (0 == retryTime) {
			// 一次重试时间设置五分钟
			nextRetryTime += 5 * 60 * 1000;
		} else if (1 == retryTime) {
			// 二次重试时间设置10分
			nextRetryTime += 10 * 60 * 1000;
		} else if (2 == retryTime) {
			// 三次重试时间设置15分
			nextRetryTime += 15 * 60 * 1000;
		}
		StringBuilder sql = new StringBuilder("update ");
		sql.append("t_perm_log_diff_failmsg");
		// The count is stored incremented, e.g. 2 becomes 3, which drops the row out of the
		// select.
		sql.append(" set fretrytimes=").append(retryTime+1).append(',');
		sql.append(" fnextretrytime=").append(nextRetryTime);
		sql.append(" where fid = ").append(id);
		try {
			DB.execute(DBRoute.log, sql.toString());
		}  catch (Exception e) {
			// 不可抗力即可
			log.warn("PermLogDiffFailMsgResendTask.updateRecord, rabbitmq 权限操作日志重试投递任务，更新记录信息失败", e);
		}
	}


}
