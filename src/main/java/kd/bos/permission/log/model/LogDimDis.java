/*
 * Models a data-dimension permission entry for one user and works out, per dimension type, which
 * entries were removed or added between a before list and an after list, then writes those
 * differences to the log database. logCompareMutiThread groups dimension ids by dimType, hands
 * each type's entries to a single-thread pool through diff, which calls logCompare, and merges the
 * results into del and add lists along with size figures. save2DB takes such differences, looks up
 * cloud, app, entity, permission item, dimension and user names, and batch-inserts one row per
 * entry tied to the given log id. Equality, and so the difference itself, covers the DimPermItem
 * fields plus userId.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.PermMessage;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.log.model.common.DimPermItem;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

/**
 * 日志比较：数据对象时的差异化信息
 * 
 * @see DimPermItem
 *
 */
public class LogDimDis extends DimPermItem implements Serializable {

	private static final long serialVersionUID = 2274474876034747419L;
	
	private static final Log log = LogFactory.getLog(LogDimDis.class);

	/**
	 * With one worker thread, submitted comparisons run one after another; the pool is static, so
	 * all calls to this class share it.
	 */
	private static ThreadPool pool = ThreadPools.newFixedThreadPool("Permission_LogDimDis_Pool", 1);
	
	/**
	 * 不同版本记录关联字段，用于构建关联关系
	 */
	private String fid;

	/**
	 * 用户Id
	 */
	private Long userId;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Two entries differ if the DimPermItem part differs or the user differs, so the same
		// grant held by another user counts as a separate entry.
		if (!super.equals(o)) return false;
		LogDimDis logDimDis = (LogDimDis) o;
		return Objects.equals(userId, logDimDis.userId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), userId);
	}

	/**
	 * 根据维度类型及业务来比较版本间差异
	 * 
	 * @param preList 操作前数据
	 * @param afterList 操作后数据
	 * @return 差异数据
	 */
	public static Map<String,Object> logCompareMutiThread(List<LogDimDis> preList,List<LogDimDis> afterList) {
		// del and add are created up front so that both the early return and the normal return
		// yield both keys; ELEMENTBYTES and ELEMENTCOUNT are set only on the normal path.
		Map<String,Object> map = new HashMap<>(3);
		map.put("del", new LinkedList<>());
		map.put("add", new LinkedList<>());
		try {
			Map<String,Set<Long>> dimTypeDimIdSetMap = new HashMap<>(8);
			for (LogDimDis one : preList) {
				dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k->new HashSet<>(8)).add(one.getDimId());		
			}
			for (LogDimDis one : afterList) {
				dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k->new HashSet<>(8)).add(one.getDimId());				
			}			
			// Reached only when both input lists are empty; the map then holds two empty lists and
			// no size keys.
			if (null==dimTypeDimIdSetMap||dimTypeDimIdSetMap.isEmpty()) {
				return map;
			}
			List<LogDimDis> del = (List<LogDimDis>) map.get("del");
			List<LogDimDis> add = (List<LogDimDis>) map.get("add");
			for(Map.Entry<String,Set<Long>> dimTypeDimIdSet:dimTypeDimIdSetMap.entrySet()) {
				Set<Long> dimIdSet = dimTypeDimIdSet.getValue();
				String dimType = dimTypeDimIdSet.getKey();
				// Each type's entries are filtered out of the full lists once, then narrowed by
				// dim id when a task is built.
				List<LogDimDis> dimTypePreList = preList.stream().filter(ldd -> Objects.equals(dimType, ldd.getDimType())).collect(Collectors.toList());
				List<LogDimDis> dimTypeAfterList = afterList.stream().filter(ldd -> Objects.equals(dimType, ldd.getDimType())).collect(Collectors.toList());
				Iterator<Long> iterator = dimIdSet.iterator();
				int i=0;
				int oneThreadDeal = 1;
				List<Long> list = new ArrayList<>(oneThreadDeal);
				List<Future> futureList = new ArrayList<>(dimIdSet.size());
				while (iterator.hasNext()) {
					Long dimId = iterator.next();
					list.add(dimId);
					// With oneThreadDeal at 1, i % 1 is 0 for every i, so this branch never runs;
					// every dim id of the type stays in list and is submitted as one task after
					// the loop.
					if ((i%oneThreadDeal!=0)) {
						List<Long> oneThreadList = list;
						List<LogDimDis> oneThreadPreList = dimTypePreList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId())).collect(Collectors.toList());
						List<LogDimDis> oneThreadAfterList = dimTypeAfterList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId())).collect(Collectors.toList());						
						futureList.add(pool.submit(diff(oneThreadPreList, oneThreadAfterList)));
						list.clear();
					}
					i++;
				}
				// 剩余未提交的dimId统一提交计算
				if (!CollectionUtils.isEmpty(list)) {
					List<Long> oneThreadList = list;
					List<LogDimDis> oneThreadPreList = dimTypePreList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId())).collect(Collectors.toList());
					List<LogDimDis> oneThreadAfterList = dimTypeAfterList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId())).collect(Collectors.toList());						
					futureList.add(pool.submit(diff(oneThreadPreList, oneThreadAfterList)));
				}
				if (!CollectionUtils.isEmpty(futureList)) {
					// Results are merged in submission order; the first failing task is logged
					// with both full lists and rethrown as a KDBizException with code "0", and any
					// later futures are left unread.
					for (Future<Map<String, List<LogDimDis>>> future : futureList) {
						try {
							Map<String, List<LogDimDis>> futureMap = future.get();
							List<LogDimDis> futureDel = futureMap.get("del");
							List<LogDimDis> futureAdd = futureMap.get("add");
							del.addAll(futureDel);
							add.addAll(futureAdd);
						} catch (Exception e) {
							log.error("LogDimDis.logCompareMutiThread --> error, preList:{}, afterList:{}", preList, afterList, e);
							throw new KDBizException(new ErrorCode("0", e.getMessage()));
						}
					}					
				}
			}	
			// The size estimate takes the first deleted and the first added entry as samples,
			// passing null where a list is empty.
			Long elementBytes = PermMessage.getListEleOccupyBytes(CollectionUtils.isEmpty(del)?null:del.get(0), CollectionUtils.isEmpty(add)?null:add.get(0), null);
			map.put("ELEMENTBYTES", elementBytes);
			// Example: 3 deleted and 2 added entries give an ELEMENTCOUNT of 5.
			map.put("ELEMENTCOUNT", del.size()+add.size());
			return map;
		}catch (Exception e) {
			// Any other failure, such as a null input list, is logged and rewrapped the same way.
			log.error("LogDimDis.logCompareMutiThread --> error, preList:{}, afterList:{}", preList, afterList, e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
				
	}
	
	/**
	 * Wraps logCompare in a Callable so it can run on the pool; a failure is logged together with
	 * the slice the task was given and rethrown as a KDBizException.
	 */
	private static Callable<Map<String, List<LogDimDis>>> diff(List<LogDimDis> preList, List<LogDimDis> afterList){
		return new Callable<Map<String,List<LogDimDis>>>() {
			@Override
			public Map<String, List<LogDimDis>> call() throws Exception {
				try {
					return logCompare(preList, afterList);
				}catch(Exception ex) {
					log.error("LogDimDis.diff --> error, preList:{}, afterList:{}", preList, afterList, ex);
					throw new KDBizException(new ErrorCode("0", ex.getMessage()));
				}
			}
		};
	}
	
	/**
	 * 根据版本记录关联记录并入库
	 * 
	 * @param diffList 不同版本差异集合
	 * @param fid 版本记录关联id
	 */
	public static void save2DB(List<LogDimDis> diffList,Long fid) {
		// Passing null makes the three-argument form load every lookup map itself.
		save2DB(diffList, fid, null);
	}
	
	/**
	 * 根据版本记录关联记录并入库
	 * 
	 * @param diffList 不同版本差异集合
	 * @param fid 版本记录关联id
	 * @param map 包含allCloudMap(全部的云), allAppIdNameMap(全部的应用id名称map),entityNameMap(全部的实体id名称map)
	 */
	public static void save2DB(List<LogDimDis> diffList,Long fid,Map<String,Object> map) {
		Map<String, List<LogDimDis>> dimTypeRecordMap = new HashMap<>(8);
		Set<Long> userIdSet = new HashSet<>(8);
		// Grouping by dimType lets dimension names be fetched with one lookup per type, and the
		// user ids gathered here feed a single user lookup for all rows.
		for (LogDimDis one : diffList) {
			userIdSet.add(one.getUserId());
			dimTypeRecordMap.computeIfAbsent(one.getDimType(), k->new ArrayList<>(10)).add(one);
		}
		
		// An empty diffList returns here, before any lookup or insert.
		if (null==dimTypeRecordMap||dimTypeRecordMap.isEmpty()) {
			return;
		}
		// A caller saving many batches can pass a map built once; it must carry all seven keys
		// filled here, since each one is read below without a null check.
		if (null==map) {
			map = new HashMap<>(8);
			Map<String, DynamicObject> allCloudMap = AppHelper.getAllCloudMap();
			Map<String, String> allAppIdNameMap = AppHelper.getAllAppIdNameMap();//全部的应用id名称map
			Map<String,String> entityNameMap = FormHelper.getAllEntityNameMap(RequestContext.get().getLang().name());//全部的实体id名称map
			Map<String, String> allPermItemMap = PermItemHelper.getAllPermItemIdNameMap();
			Map<String, PermCtrlType> entPermCtrlTypeMap = IsoDimHelper.getEntPermCtrlTypeMap(null);
			String includeDesc = ConstantsHelper.getInclude();//包含
			String notIncludeDesc = ConstantsHelper.getNotInclude();//不包含
			map.put("allCloudMap", allCloudMap);
			map.put("allAppIdNameMap", allAppIdNameMap);
			map.put("entityNameMap", entityNameMap);
			map.put("allPermItemMap", allPermItemMap);
			map.put("entPermCtrlTypeMap", entPermCtrlTypeMap);
			map.put("includeDesc", includeDesc);
			map.put("notIncludeDesc", notIncludeDesc);
		}
		Map<String, DynamicObject> allCloudMap = (Map<String, DynamicObject>) map.get("allCloudMap");
		Map<String, String> allAppIdNameMap = (Map<String,String>)map.get("allAppIdNameMap");
		Map<String,String> entityNameMap = (Map<String,String>)map.get("entityNameMap");
		Map<String, String> allPermItemMap = (Map<String, String>) map.get("allPermItemMap");
		Map<String, PermCtrlType> entPermCtrlTypeMap = (Map<String, PermCtrlType>) map.get("entPermCtrlTypeMap");
		Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(userIdSet, null);
		String includeDesc = (String) map.get("includeDesc");
		String notIncludeDesc = (String) map.get("notIncludeDesc");
		
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append("t_perm_log_diff_dimdis");
		sb.append("(fid, fperm_logid, fuser_id, fuser_name, fuser_number, fuser_username, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, fperm_item_id, fperm_item_name, fdim_id, fdim_number, fdim_name, finclude_suborg, finclude_suborg_desc, fdimtype, fdimtypedesc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
		// Twenty-five placeholders, one per column above, in the same order as the row array built
		// below.
		sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		int size = diffList.size();
		// One generated id per input entry; i advances only for rows actually built, so entries
		// skipped for an empty dimType leave their ids unused.
		long[] ids = ID.genLongIds(size);
		List<Object[]> paramList = new ArrayList<>(size);	
		// Every row written by one call gets the same creation time.
		LocalDateTime curTime = LocalDateTime.now();	
		Object[] obj = null;
		// The cloud, dimension and user values are reset for each row, so a row whose lookup misses
		// gets empty values rather than the previous row's.
		String cloudId="",cloudName="",appName="",entityName="",permItemName="",includesuborgDesc="",dimTypeDesc="", dimName="",dimNumber="",trueName="",userNumber="",userName="";
		
		int i = 0;
		for (Map.Entry<String,List<LogDimDis>> dimTypeRecord : dimTypeRecordMap.entrySet()) {
			String dimType = dimTypeRecord.getKey();
			List<LogDimDis> recordList = dimTypeRecord.getValue();			
			// Entries with an empty dimType are not written.
			if (StringUtils.isEmpty(dimType) || null==recordList || recordList.isEmpty()) {
				continue;
			}
			Set<Long> dimIdSet = recordList.stream().map(DimPermItem::getDimId).collect(Collectors.toSet());
			Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(new ArrayList<>(dimIdSet), dimType);// key为dimid
			for (LogDimDis one : recordList) {
				String appId = one.getAppId();
				String entityId = one.getEntityId();
				String permItemId = one.getPermItemId();
				
				// The cloud is found through the app id; when there is no match, both cloud fields
				// stay empty.
				DynamicObject cloudObj = allCloudMap.get(appId);
				cloudId = "";
				cloudName = "";
				if (null!=cloudObj) {
					cloudId = cloudObj.getString("bizcloud.id");
					cloudName = cloudObj.getString("bizcloud.name");
				}
				appName = allAppIdNameMap.get(appId);
				entityName = entityNameMap.get(entityId);
				permItemName = allPermItemMap.get(permItemId);
				String includesuborg = one.getIncludesuborg();
				// "1" maps to the include text, any other non-empty value to the not-include text,
				// and an empty value to an empty description.
				includesuborgDesc = StringUtils.isEmpty(includesuborg)?"":("1".equals(includesuborg)?includeDesc:notIncludeDesc);
				
				/**
				 * 维度类型描述
				 */
				PermCtrlType permCtrlType = entPermCtrlTypeMap.get(dimType);
				// An unknown dimension type gets a single space as its description.
				dimTypeDesc = null==permCtrlType?" ":permCtrlType.getName();
				/**
				 * 维度名称，编号
				 */
				Long dimId = one.getDimId();
				Dim dim =  dimMap.get(dimId);
				dimName = "";
				dimNumber = "";
				if (null!=dim) {
					dimName = dim.getDimName();
					dimNumber = dim.getDimNumber();
				}
				/**
				 * 用户名称，编号
				 */
				Long userIdOne = one.getUserId();
				User user = userInfoMap.get(userIdOne);
				trueName = "";
				userNumber = "";
				userName = "";
				if (null!=user) {
					trueName = StrUtil.nullAbleStr(user.getFtruename());
					userNumber = StrUtil.nullAbleStr(user.getFnumber());
					userName = StrUtil.nullAbleStr(user.getFusername());
				}
				// Column order must match the insert list: row id, the fid that ties the rows to
				// one log record, then user, cloud, app, entity, permission item, dimension,
				// sub-org flag, type, operation, time and change type.
				obj = new Object[] { ids[i], fid, userIdOne, trueName, userNumber, userName,
						StrUtil.nullAbleStr(cloudId), StrUtil.nullAbleStr(cloudName), 
						StrUtil.nullAbleStr(appId), StrUtil.nullAbleStr(appName), 
						StrUtil.nullAbleStr(entityId), StrUtil.nullAbleStr(entityName), 
						StrUtil.nullAbleStr(permItemId), StrUtil.nullAbleStr(permItemName),
						dimId, StrUtil.nullAbleStr(dimNumber), StrUtil.nullAbleStr(dimName), 
						StrUtil.nullAbleStr(includesuborg), StrUtil.nullAbleStr(includesuborgDesc), 
						StrUtil.nullAbleStr(one.getDimType()),StrUtil.nullAbleStr(dimTypeDesc), 
						StrUtil.nullAbleStr(one.getOpDesc()), 
						curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
				paramList.add(obj);
				i++;
			}
		}
		// Rows are written through the log database route in batches of
		// PermHelperConst.SQL_INSERT_BATCH_NUM_5000.
		SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
		
	}

	/**
	 * 根据维度类型及业务来比较版本间差异
	 * 
	 * @param preList 操作前数据
	 * @param afterList 操作后数据
	 * @return 差异数据
	 */
	public static Map<String, List<LogDimDis>> logCompare(List<LogDimDis> preList,
			List<LogDimDis> afterList) {
		Map<String, List<LogDimDis>> m = new HashMap<>(2);
		// ListUtil.removeAll is applied in both directions: preList set against afterList gives
		// del, and afterList set against preList gives add.
		List<LogDimDis> delList = ListUtil.removeAll(preList, afterList);
		List<LogDimDis> addList = ListUtil.removeAll(afterList, preList);
		m.put("del", delList);
		m.put("add", addList);
		return m;
	}
	
	public String getFid() {
		return fid;
	}


	public void setFid(String fid) {
		this.fid = fid;
	}


	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
}
