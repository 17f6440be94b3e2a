/*
 * Scheduled job that moves permission log rows from t_perm_log into t_perm_log_archive and then
 * purges their detail rows. start fetches the ids due for archiving, builds one insert statement
 * over COLUMN and one select by fid, and calls doArchive for each id. doArchive copies each
 * selected row into a record whose filing time is replaced by the run's start time and hands it to
 * batchInsert. batchInsert then runs, inside a new transaction, the archive insert, the delete
 * from t_perm_log, the deletes from each table in ARCHIVE_CLEAR_CHILD_TABLE and the business-type
 * cleanup in delOtherChildTab.
 */
package kd.bos.permission.log.timetask;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.log.factory.PermLogServiceFactory;
import kd.bos.permission.log.handler.PermLogDiffHandler;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.schedule.executor.AbstractTask;

import org.apache.commons.lang3.StringUtils;

/**
 * 权限日志归档定时任务类，日志归档至归档表
 *  
 */
public class PermLogArchiveTask extends AbstractTask {
	
	private static Log log = LogFactory.getLog(PermLogArchiveTask.class);
	
	/**
	 * 归档需要同步的字段
	 */
    private static final String[] COLUMN = new String[] {"fid", "fnumber", "fbusi_from", "fbusi_type", "fcloud_id", "fcloud_name", "fapp_id", "fapp_name", 
    		"fform_identity", "fform_name", "fperm_item_id", "fperm_item_name", "fop", "fopbtn", "finterface_method", "fop_item_id", "fop_item_number", 
    		"fop_item_name", "fpre_data", "fafter_data", "fdiff_content", "foper_id", "foper_name", "foper_number", "foper_username", 
    		"foper_org_id", "foper_org_name", "foper_time", "fop_desc", "fclient_type", "fclient_ip", "fclient_name", "fcreate_time", 
    		"fmodify_time", "fhas_gendiff", "ffiling_time"};
	
	/**
	 * 归档的一些关联明细，在未归档日志中，在日志归档完成后进行删除
	 */
    private static final String[] ARCHIVE_CLEAR_CHILD_TABLE = new String[] {
    		"t_perm_log_user",
    		//common
    		"t_perm_log_diff_funcperm", "t_perm_log_diff_fieldperm",
    		//dimension
    		"t_perm_log_diff_newdr", "t_perm_log_diff_newdrprop", "t_perm_log_diff_dimuser", "t_perm_log_diff_commrole", "t_perm_log_diff_busirole",
    		"t_perm_log_diff_bcperm",
    		//disable
			"t_perm_log_diff_disperm",
			//模糊匹配规则
			"t_perm_log_diff_dimrange",
			//用户组织
			"t_perm_log_diff_user",
			//role
			"t_perm_log_diff_dimrole",
			//function
			"t_perm_log_diff_dimfunc",
			//field
			"t_perm_log_diff_dimfield",
			//newdr
			"t_perm_log_diff_dimnewdr", "t_perm_log_diff_dimnewdrp",
			//disambles
			"t_perm_log_diff_dimdis",
			//param-copytaruser
    		"t_perm_log_copytaruser",
    		//busiunit
    		"t_perm_log_diff_busiunit",
			//bd_admin
			"t_perm_log_diff_admorg", "t_perm_log_diff_admorgusr",
			//app
			"t_perm_log_diff_app",
			//operator
			"t_perm_log_diff_oprinfo", "t_perm_log_diff_oprdirect", "t_perm_log_diff_oprexusr", "t_perm_log_diff_oprexusgr", "t_perm_log_diff_oprexrole",
			//dataresource
			"t_perm_log_diff_drinfo"
	};

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
		if (!PermCommonUtil.isEnablePermLog()) {
			return;
		}
		
		log.debug("权限日志归档-定时任务, 启动");
        long startTime = System.currentTimeMillis();
		
		start();
		
		long spendTime = System.currentTimeMillis() - startTime;
        log.debug("权限日志归档-定时任务, 完成所花费时长：" + spendTime);
	}

	private void start() {
		// Taken once per run, so every row archived in this run gets the same ffiling_time.
		Date curTime = new Date();
		
		List<Long> idList = PermLogService.getNeedArchievePermLogId();
		if (CollectionUtils.isEmpty(idList)) {
			return;
		}
		
		// The insert lists columns in COLUMN order, matching the positions doArchive fills; for
		// example index 3 is fbusi_type, which delOtherChildTab reads back.
		String writeRecordSql = calcWriteRecordSql(COLUMN, "t_perm_log_archive");
		log.debug("权限日志归档-定时任务, 执行的插入sql语句【" + writeRecordSql + "】");
		int archiveCount = 0;
		
		// Selecting in COLUMN order lets doArchive read row.get(j) at the same index it writes
		// record[j].
		String sql = new StringBuilder()
				.append("select ").append(StringUtils.join(COLUMN, ",")).append(" from ").append("t_perm_log")
				.append(" where fid = ?").toString();
		// archiveCount is passed into each call and returned, so the logged total grows across
		// ids; an exception from one id stops the remaining ids.
		for (Long id : idList) {
			archiveCount = doArchive(curTime, writeRecordSql, archiveCount, sql, id);
		}
	}

	private int doArchive(Date curTime, String writeRecordSql, int archiveCount, String sql, Long id) {
		// With batchSize 1 each fetched row is inserted and deleted in its own transaction, so the
		// flush after the loop only does work if the batch size is raised.
		int batchSize = 1;
		List<Object> fidList = new LinkedList<>();
		List<Object[]> writeBuffer = new ArrayList<>(batchSize);
		try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.log, sql, new Object[] {id})) {
			while (ds.hasNext()) {
				Row row = ds.next();
				Object[] record = new Object[COLUMN.length];
				for (int j = 0; j < COLUMN.length; j++) {
					String columnName = COLUMN[j];
					// The fid of each row is collected alongside the record so batchInsert deletes
					// exactly the rows it has just archived.
					if ("fid".equals(columnName)) {
						fidList.add(row.get(j));
					}
					// ffiling_time is not copied from the source row but set to curTime, recording
					// when the row was archived.
					if ("ffiling_time".equals(columnName)) {
						record[j] = curTime;
					} else {
						record[j] = row.get(j);
					}
				}
            	writeBuffer.add(record);
                if (writeBuffer.size() >= batchSize) {
                	batchInsert(writeBuffer, writeRecordSql, fidList);
            		archiveCount += writeBuffer.size();
                	// Buffer and id list are cleared together so they stay aligned for the next
                	// batch.
                	writeBuffer.clear();
                	fidList.clear();
                }
			}
			if (!writeBuffer.isEmpty()) {
				batchInsert(writeBuffer, writeRecordSql, fidList);
        		archiveCount += writeBuffer.size();
				writeBuffer.clear();
				fidList.clear();
			}
			
			log.debug("权限日志归档-定时任务, 归档数据量共：{}", archiveCount);
		} catch (Exception e) {
			// Logged and rethrown, which ends the run at this id.
			log.warn("权限日志归档-定时任务, 发生异常", e);
			throw e;
		}
		return archiveCount;
	}
	
	private void batchInsert(List<Object[]> records, String writeRecordSql, List<Object> fidList) {
		// TX.requiresNew gives each batch its own transaction, and markRollback on failure undoes
		// the insert and the deletes together; errors inside delOtherChildTab are caught there and
		// do not trigger this rollback.
		try (TXHandle txHandle = TX.requiresNew()) {
			try {
				// 归档写入
				DB.executeBatch(DBRoute.log, writeRecordSql, records);
				
            	// 清理原子表的数据
            	List<String> fidStrList = fidList.stream().map(String::valueOf).collect(Collectors.toList());
            	// Ids are joined into a literal list, e.g. [101, 102] gives "101,102", used in the
            	// in-clause for the main table and each child table.
            	String fidStr = String.join(",", fidStrList);
            	StringBuilder delSql = new StringBuilder();
            	delSql.append("delete from ").append("t_perm_log");
            	delSql.append(" where fid in (").append(fidStr).append(')');
            	DB.execute(DBRoute.log, delSql.toString());
            	StringBuilder delSb = null;
            	// Child tables link to the log through fperm_logid rather than fid.
            	for (int i = 0; i < ARCHIVE_CLEAR_CHILD_TABLE.length; i++) {
            		delSb = new StringBuilder();
                	delSb.append("delete from ").append(ARCHIVE_CLEAR_CHILD_TABLE[i]);
                	delSb.append(" where fperm_logid in (").append(fidStr).append(')');
                	DB.execute(DBRoute.log, delSb.toString());
				}
            	// 清理其它类型日志明细表数据
            	delOtherChildTab(records, fidStr);
			} catch (Exception error) {
				txHandle.markRollback();
				throw error;
			}
		}
	}
	
	/**
	 * 删除其它日志子表记录
	 * @param records
	 * @param fidStr
	 */
	private void delOtherChildTab(List<Object[]> records, String fidStr) {
		String busiType = "";
		try {
			// Only the first record's fbusi_type (index 3 in COLUMN) chooses the handler, which
			// fits the one-record batches doArchive produces.
			Object[] objects = records.get(0);
			if (null == objects || 0 == objects.length) {
				return;
			}
			busiType = (String) objects[3];
			if (StringUtils.isEmpty(busiType)) {
				return;
			}
			// Cleanup stops quietly when the type is unknown or has no diff handler; otherwise the
			// handler class named by the type is looked up and deletes its own child rows for
			// these ids.
			PermLogBusiType permLogBusiType = PermLogService.getPermLogBusiType(busiType);
			if (null == permLogBusiType) {
				return;
			}
			String diffHandler = permLogBusiType.getDiffHandler();
			if (StringUtils.isEmpty(diffHandler)) {
				return;
			}
			PermLogDiffHandler handler = (PermLogDiffHandler) PermLogServiceFactory.getServiceByClassName(diffHandler);
			handler.delChildTab(fidStr);
		} catch (Exception e) {
			// Errors are only logged, so a failed extra cleanup does not roll back the archive
			// transaction.
			log.warn("PermLogArchiveTask.delOtherChildTab error, 删除其他日志子表记录, 异常, busiType:{}, fidStr:{}", busiType, fidStr, e);
		}
	}

	/**
	 * 插入归档表数据的sql语句
	 * @return
	 */
    public String calcWriteRecordSql(String[] column, String table) {
    	List<String> valueHolders = new ArrayList<>(column.length);
        for (int i = 0; i < column.length; i++) {
        	valueHolders.add("?");
        }
        // The table name is filled in with String.format; for columns a,b and table t the result
        // is insert into t (a,b) values(?,?).
        String writeSqlTemplate = "insert into %s (" + StringUtils.join(column, ",") + ") values(" + StringUtils.join(valueHolders, ",") + ")";
        return String.format(writeSqlTemplate, table);
    }
}
