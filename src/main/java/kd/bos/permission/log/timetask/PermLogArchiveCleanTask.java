/*
 * Scheduled job that, when permission logging is enabled, asks PermLogService for the ids of
 * archived permission log records due for cleanup. It removes them from perm_log_archive with a
 * single delete filtered on those ids, then logs the elapsed milliseconds.
 */
package kd.bos.permission.log.timetask;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 权限日志归档清理定时任务类
 *  
 */
public class PermLogArchiveCleanTask extends AbstractTask {
	
	private static Log log = LogFactory.getLog(PermLogArchiveCleanTask.class);
	
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
		if (!PermCommonUtil.isEnablePermLog()) {
			return;
		}
		List<Long> idList = PermLogService.getNeedArchieveCleanPermLogId();
		// A null or empty id list ends the run early, so no delete is issued with an empty
		// in-filter.
		if (null == idList || idList.isEmpty()) {
			return;
		}
		log.debug("权限日志归档清理-定时任务, 启动");
        long startTime = System.currentTimeMillis();
		
        DeleteServiceHelper.delete("perm_log_archive", new QFilter[] {new QFilter("id", "in", idList)});
        long spendTime = System.currentTimeMillis() - startTime;
        log.debug("权限日志归档清理-定时任务, 完成所花费时长：" + spendTime);
	}

}
