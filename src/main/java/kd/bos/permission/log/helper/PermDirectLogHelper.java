/*
 * Builds the before and after images that permission change logs store for a user, and queries the
 * user's directly granted permissions for those logs. The three image methods check that the user
 * exists, gather role or copy-target data, and serialize a log model to JSON with Jackson. If
 * anything fails they return the exception message instead. The query methods read business roles,
 * disabled permissions, function permissions and field permissions with plain SQL through
 * DB.query, mapping rows to log models inside a ResultSetHandler. The function permission entry
 * points split large dimension id sets into batches, run them on one shared two-thread pool and
 * join the results after a latch; getNewDataRule expands a user's data rules into
 * per-permission-item and per-property rows.
 */
package kd.bos.permission.log.helper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.DataRuleCache;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.DateUtil;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.log.model.LogBusiRole;
import kd.bos.permission.log.model.LogCopyTarUser;
import kd.bos.permission.log.model.LogDimDis;
import kd.bos.permission.log.model.LogDimField;
import kd.bos.permission.log.model.LogDimFunc;
import kd.bos.permission.log.model.LogDimNewDr;
import kd.bos.permission.log.model.LogDimNewDrPr;
import kd.bos.permission.log.model.LogDimNewDrWrapper;
import kd.bos.permission.log.model.LogUserAsignBusiRole;
import kd.bos.permission.log.model.LogUserClearPermSave;
import kd.bos.permission.log.model.LogUserCopyPermSave;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 变更日志单据头保存信息
 */
@SdkInternal
public class PermDirectLogHelper {
	
	private static Log log = LogFactory.getLog(PermDirectLogHelper.class);
	/**
	 * Static and shared by every call to getFuncPermList and getFuncPermListMulti. With two
	 * threads, at most two batches run at once across all callers and the rest wait in the pool's
	 * queue, so one large request can delay another.
	 */
	private static ThreadPool pool = ThreadPools.newFixedThreadPool("Permission_PermDirectLogHelper_Pool", 2);
	
	/**
	 * 用户分配业务角色保存信息
	 * @param userId 用户id
	 * @param langStr 语言编码
	 * @param isAfterImage true:新值，false:旧值
	 * @return 用户分配业务角色json结果
	 */
	public static String userAssignBusiRoleSaveImage(Long userId, String langStr, boolean isAfterImage) {
		// Starts as an empty model so that the early returns below still serialize to JSON instead
		// of returning null.
		LogUserAsignBusiRole logModel = new LogUserAsignBusiRole();
		try {
			// Null and zero both mean no user. The null test must come first because the zero
			// comparison unboxes the Long.
			if (null == userId || 0 == userId) {
				log.debug("PermDirectLogHelper.userAssignBusiRoleSaveImage userId illegal, userId:{}, langStr:{}", userId, langStr);
				return new ObjectMapper().writeValueAsString(logModel);
			}
			
			// The lookup confirms the user exists and supplies the User object placed in the
			// affected list of the after image.
			Map<Long, User> baseInfoMap = UserHelper.getUserInfoMapByIds(Sets.newHashSet(userId), langStr);
			if(CollectionUtils.isEmpty(baseInfoMap)) {
				log.debug("PermDirectLogHelper.userAssignBusiRoleSaveImage baseInfo is empty, userId:{}, langStr:{}", userId, langStr);
				return new ObjectMapper().writeValueAsString(logModel);
			}
			
			User baseInfo = baseInfoMap.get(userId);
			
			// Roles are read for both images, so a before and an after JSON taken around a save
			// can be compared role by role.
			List<LogBusiRole> dimRoleList = getBusiRoleList(userId, langStr);
			
			List<User> userList = new ArrayList<>(1);
			// Only the after image names the affected user; the before image serializes an empty
			// affected list.
			if(isAfterImage) {
				userList = Collections.singletonList(baseInfo);
			}
			
			logModel = new LogUserAsignBusiRole(dimRoleList);
			logModel.setAffectUserList(userList);
			
			return new ObjectMapper().writeValueAsString(logModel);
		} catch (Exception e) {
			// The message text becomes the image, so a failing lookup still yields a log value,
			// but one that is not JSON.
			log.warn("PermDirectLogHelper.userAssignBusiRoleSaveImage error, userId:{}, langStr:{}", userId, langStr, e);
			return e.getMessage();
		}
	}
	
	/**
	 * 复制用户权限保存信息
	 * @param userId 用户id
	 * @param langStr 语言编码
	 * @param isAfterImage true:新值，false:旧值
	 * @return 复制用户权限json结果
	 */
	public static String copyPermSaveImage(Long userId, String langStr, boolean isAfterImage,List<Long> targetUserIds,
			boolean isCopyRole, boolean isCopyBizRole,boolean isCopyDisfunperm,boolean isCopyUserperm) {
		// Starts empty so the early returns still serialize to JSON.
		LogUserCopyPermSave logModel = new LogUserCopyPermSave();
		try {
			if (null == userId || 0 == userId) {
				log.debug("PermDirectLogHelper.copyPermSaveImage userId illegal, userId:{}, langStr:{}", userId, langStr);
				return new ObjectMapper().writeValueAsString(logModel);
			}
			
			// The source user only has to exist; none of its data goes into the model, only the
			// target users do.
			Map<Long, User> baseInfoMap = UserHelper.getUserInfoMapByIds(Sets.newHashSet(userId), langStr);
			if(CollectionUtils.isEmpty(baseInfoMap)) {
				log.debug("PermDirectLogHelper.copyPermSaveImage baseInfo is empty, userId:{}, langStr:{}", userId, langStr);
				return new ObjectMapper().writeValueAsString(logModel);
			}

			// Target ids pass through a HashSet, so duplicate ids collapse to one user. A null
			// list makes the HashSet constructor throw a NullPointerException, which the catch
			// below turns into the returned message.
			List<User> userList =UserHelper.getUserListBySet(new HashSet<>(targetUserIds), langStr);
			List<LogCopyTarUser> tarUserList = new ArrayList<>(userList.size());
			// Each target user gets one entry per enabled copy flag, differing only in the
			// operation description. Example: two targets with isCopyRole and isCopyUserperm set
			// give four entries: user A common role, user A direct perm, user B common role, user
			// B direct perm.
			userList.stream().forEach(x -> {
				if (isCopyRole) {
					LogCopyTarUser logCopyTarUser = new LogCopyTarUser();
					logCopyTarUser.setUserId(x.getFid());
					logCopyTarUser.setTrueName(x.getFtruename());
					logCopyTarUser.setUserNumber(x.getFnumber());
					logCopyTarUser.setUserName(x.getFusername());
					logCopyTarUser.setOpDesc(ConstantsHelper.getCopyCommonRole());
					tarUserList.add(logCopyTarUser);
				}
				if(isCopyBizRole) {
					LogCopyTarUser logCopyTarUser = new LogCopyTarUser();
					logCopyTarUser.setUserId(x.getFid());
					logCopyTarUser.setTrueName(x.getFtruename());
					logCopyTarUser.setUserNumber(x.getFnumber());
					logCopyTarUser.setUserName(x.getFusername());
					logCopyTarUser.setOpDesc(ConstantsHelper.getCopyBusiRole());
					tarUserList.add(logCopyTarUser);
				}
				if(isCopyDisfunperm) {
					LogCopyTarUser logCopyTarUser = new LogCopyTarUser();
					logCopyTarUser.setUserId(x.getFid());
					logCopyTarUser.setTrueName(x.getFtruename());
					logCopyTarUser.setUserNumber(x.getFnumber());
					logCopyTarUser.setUserName(x.getFusername());
					logCopyTarUser.setOpDesc(ConstantsHelper.getCopyForbidPerm());
					tarUserList.add(logCopyTarUser);
				}
				if(isCopyUserperm) {
					LogCopyTarUser logCopyTarUser = new LogCopyTarUser();
					logCopyTarUser.setUserId(x.getFid());
					logCopyTarUser.setTrueName(x.getFtruename());
					logCopyTarUser.setUserNumber(x.getFnumber());
					logCopyTarUser.setUserName(x.getFusername());
					logCopyTarUser.setOpDesc(ConstantsHelper.getCopyDirectPerm());
					tarUserList.add(logCopyTarUser);
				}
			});

			// Every resolved target user is listed as affected in both images, unlike the role
			// assignment image, which lists the user only in the after image.
			logModel = new LogUserCopyPermSave(tarUserList);
			logModel.setAffectUserList(userList);
			return new ObjectMapper().writeValueAsString(logModel);
		} catch (Exception e) {
			log.warn("PermDirectLogHelper.copyPermSaveImage error, userId:{}, langStr:{}", userId, langStr, e);
			return e.getMessage();
		}
	}
	
	/**
	 * 清理用户权限保存信息
	 * @param userId 用户id
	 * @param langStr 语言编码
	 * @param isAfterImage true:新值，false:旧值
	 * @return 清理用户权限json结果
	 */
	public static String clearPermSaveImage(Long userId, String langStr, boolean isAfterImage) {
		// Starts empty so the early returns still serialize to JSON.
		LogUserClearPermSave logModel = new LogUserClearPermSave();
		try {
			if (null == userId || 0 == userId) {
				log.debug("PermDirectLogHelper.clearPermSaveImage userId illegal, userId:{}, langStr:{}", userId, langStr);
				return new ObjectMapper().writeValueAsString(logModel);
			}
			
			Map<Long, User> baseInfoMap = UserHelper.getUserInfoMapByIds(Sets.newHashSet(userId), langStr);
			if(CollectionUtils.isEmpty(baseInfoMap)) {
				log.debug("PermDirectLogHelper.clearPermSaveImage baseInfo is empty, userId:{}, langStr:{}", userId, langStr);
				return new ObjectMapper().writeValueAsString(logModel);
			}
			// No role or permission data is captured for a clear; the image records only which
			// user is affected.
			List<User> affectUserList = logModel.getAffectUserList();
			// The after image appends the cleared user, looked up again by id, to the list
			// obtained from the model; the before image leaves that list as constructed.
			if(isAfterImage) {
				Set<Long> set = new HashSet<>(1);
				set.add(userId);
				affectUserList.addAll(UserHelper.getUserListBySet(set, langStr));
			}
			
			return new ObjectMapper().writeValueAsString(logModel);
		} catch (Exception e) {
			log.warn("PermDirectLogHelper.clearPermSaveImage error, userId:{}, langStr:{}", userId, langStr, e);
			return e.getMessage();
		}
	}

	/**
	 * 用户角色
	 */
	public static List<LogBusiRole> getBusiRoleList(Long userId, String langStr) {
		// 用户角色列表
		if (null == userId || 0L == userId) {
			// An empty list rather than null lets callers add to or serialize the result without a
			// check.
			return new ArrayList<>(1);
		}

		// Both joins are left joins, so a user role row whose role or translation row is missing
		// still appears, with nulls in the b or c columns.
		StringBuilder sql = new StringBuilder("select b.fid, b.fnumber , b.fname , c.fname, a.fstarttime, a.fendtime ");
		sql.append(" from t_perm_userbizrole a ");
		sql.append(" left join t_perm_bizrole b on a.fbizroleid  = b.fid");
		// The locale placeholder comes before the user placeholder, matching the order of params
		// below.
		sql.append(" left join t_perm_bizrole_l c on c.fid = b.fid and c.flocaleid = ?");
		sql.append(" where a.fuserid = ?");

		Object[] params = new Object[] { langStr, userId };

		return DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<List<LogBusiRole>>() {
			@Override
			public List<LogBusiRole> handle(ResultSet rs) throws SQLException {
				List<LogBusiRole> list = new ArrayList<>(8);
				LogBusiRole one = null;
				while(rs.next()) {
					one = new LogBusiRole();
					one.setRoleNumber(rs.getString("fnumber"));
					one.setBizRoleId(rs.getString("fid"));
					
					// 两列同名，按位置读取：第3列为业务角色名称，第4列为多语言名称
					String bName = rs.getString(3);
					String cName = rs.getString(4);
					// The localized name wins; when the translation row is missing or its name is
					// empty, the base role name from column 3 is used.
					one.setRoleName(StringUtils.isEmpty(cName) ? bName : cName);
					
					String startTimeStr = rs.getString("fstarttime");
					String endTimeStr = rs.getString("fendtime");
					// Only the first 19 characters are parsed, the length of the yyyy-MM-dd
					// HH:mm:ss pattern, so trailing fractional seconds in the stored string are
					// dropped. A non-empty string shorter than 19 characters would make substring
					// throw.
					Date startTime = StringUtils.isEmpty(startTimeStr) ? null : DateUtil.toDate(startTimeStr.substring(0,19), "yyyy-MM-dd HH:mm:ss");
					Date endTime = StringUtils.isEmpty(endTimeStr) ? null : DateUtil.toDate(endTimeStr.substring(0,19), "yyyy-MM-dd HH:mm:ss");
					one.setStarTime(startTime);
					one.setEndTime(endTime);
					
					list.add(one);
				}
				return list;
			}
		});
	}
	

	/**
	 * 获取用户被禁的权限列表
	 * @param userId 用户id
	 * @param dimIdSet 权限维度-权限组/业务单元 id集合
	 * @param dimType 维度类型
	 * @param langStr 语言编码
	 * @return 被禁的权限列表
	 */
	public static List<LogDimDis> getDimDisList(Long userId, Set<Long> dimIdSet, String dimType, String langStr) {
		// Null or zero user gives an empty list without touching the database.
		if (null == userId || 0 == userId) {
			return new ArrayList<>(1);
		}
		
		StringBuilder sb = new StringBuilder("select a.forgid, a.fdimtype, a.fpermitemid, a.fbizappid , a.fentitytypeid , a.fisincludesuborg, a.fid");
		sb.append(" from t_perm_disfunperm a");
		sb.append(" where a.fuserid = ? ");
		// Ids are written into the SQL text rather than bound. For ids 101 and 205 the clause
		// becomes " and a.forgid in(101,205)", and the order produced by the parallel stream does
		// not matter for IN. A null or empty set adds no filter, so every disabled permission of
		// the user is returned.
		if(!CollectionUtils.isEmpty(dimIdSet)) {
			List<String> dimIdList = dimIdSet.parallelStream().map(String :: valueOf).collect(Collectors.toList());
			String dimIdIdStr = String.join(",", dimIdList);
			sb.append(" and a.forgid in(").append(dimIdIdStr).append(')');
		}
		if(StringUtils.isNotEmpty(dimType)) {
			sb.append(" and a.fdimtype = ?");
		}
		
		// The array must line up with the placeholders: userId always, then dimType only when the
		// type clause was appended.
		Object[] params = StringUtils.isNotEmpty(dimType) ? new Object[]{ userId, dimType } : new Object[]{ userId };
		return DB.query(DBRoute.basedata, sb.toString(), params, new ResultSetHandler<List<LogDimDis>>() {
			@Override
			public List<LogDimDis> handle(ResultSet rs) throws SQLException {
				List<LogDimDis> list = new ArrayList<>(8);
				LogDimDis one = null;
				
				Long dimId = 0L;
				String includesuborg = "";
				// This local shadows the dimType parameter. Each row's type comes from the
				// fdimtype column, which equals the parameter whenever a type filter was applied.
				String dimType = "";
				String fid = "";
				while(rs.next()) {
					String appId = rs.getString("fbizappid");
					String entityId = rs.getString("fentitytypeid");
					String permItemId = rs.getString("fpermitemid");
					
					dimId = rs.getLong("forgid");
					includesuborg = rs.getString("fisincludesuborg");
					dimType = rs.getString("fdimtype");
					fid = rs.getString("fid");
					
					one = new LogDimDis();
					one.setFid(fid);
					one.setUserId(userId);
					one.setDimId(dimId);
					one.setIncludesuborg(includesuborg);
					one.setDimType(dimType);
					one.setPermItemId(permItemId);
					one.setAppId(appId);
					one.setEntityId(entityId);
					
					list.add(one);
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取用户被禁的权限列表
	 * @param userId 用户id
	 * @param dimIdSet 权限维度-权限组/业务单元 id集合
	 * @param dimTypeInfos 维度类型
	 * @param langStr 语言编码
	 * @return 被禁的权限列表
	 */
	public static List<LogDimDis> getDimDisListMulti(Long userId, Set<Long> dimIdSet,
			Map<String, String[]> dimTypeInfos, Map<String, String> dimInfoMap, String langStr) {
		if (null == userId || 0 == userId) {
			return new ArrayList<>(1);
		}
		
		// Parameters are collected in a list because the number of type placeholders varies.
		// userId must stay first to match "a.fuserid = ?".
		List<Object> paramList = new ArrayList<>();
		paramList.add(userId);
		StringBuilder sb = new StringBuilder("select a.forgid, a.fdimtype, a.fpermitemid, a.fbizappid , a.fentitytypeid , a.fisincludesuborg, a.fid");
		sb.append(" from t_perm_disfunperm a");
		sb.append(" where a.fuserid = ? ");
		// Same inlining as in getDimDisList: ids become literal text in the IN list, and an empty
		// set leaves the dimension id unfiltered.
		if(!CollectionUtils.isEmpty(dimIdSet)) {
			List<String> dimIdList = dimIdSet.parallelStream().map(String :: valueOf).collect(Collectors.toList());
			String dimIdIdStr = String.join(",", dimIdList);
			sb.append(" and a.forgid in(").append(dimIdIdStr).append(')');
		}
		// Only the keys of dimTypeInfos are used, one placeholder each. Example: keys A and B give
		// " and a.fdimtype IN (?,?) " with params [userId, A, B]. The same key set feeds both the
		// placeholders and the params, so their counts match.
		if(!CollectionUtils.isEmpty(dimTypeInfos)) {
			Set<String> dimTypeSet = dimTypeInfos.keySet();
			String dimTypeSbStr = String.join(",", Collections.nCopies(dimTypeSet.size(), "?"));
			sb.append(" and a.fdimtype IN (").append(dimTypeSbStr).append(") ");
			paramList.addAll(dimTypeSet);
		}
		
		Object[] params = paramList.toArray();
		return DB.query(DBRoute.basedata, sb.toString(), params, new ResultSetHandler<List<LogDimDis>>() {
			@Override
			public List<LogDimDis> handle(ResultSet rs) throws SQLException {
				List<LogDimDis> list = new ArrayList<>(8);
				LogDimDis one = null;
				
				Long dimId = 0L;
				String includesuborg = "";
				String dimType = "";
				String fid = "";
				while(rs.next()) {
					String appId = rs.getString("fbizappid");
					String entityId = rs.getString("fentitytypeid");
					String permItemId = rs.getString("fpermitemid");

					dimType = rs.getString("fdimtype");

					dimId = rs.getLong("forgid");
					includesuborg = rs.getString("fisincludesuborg");
					fid = rs.getString("fid");
					
					one = new LogDimDis();
					one.setFid(fid);
					one.setUserId(userId);
					one.setDimId(dimId);
					one.setIncludesuborg(includesuborg);
					one.setDimType(dimType);
					one.setPermItemId(permItemId);
					one.setAppId(appId);
					one.setEntityId(entityId);
					
					list.add(one);
				}
				return list;
			}
		});
	}


	/**
	 * 功能权限匹配批次数量，有多线程处理
	 * @param userId 用户id
	 * @param dimIdSet 维度id集合
	 * @param dimTypeInfos 维度类型
	 * @return 功能权限列表
	 */
	private static List<LogDimFunc> getFuncPermListDoMulti(Long userId, Set<String> dimIdSet,
			Map<String, String[]> dimTypeInfos) {
		// Null or zero user returns an empty list, so batches never query without a user filter.
		if (null == userId || 0 == userId) {
			return new ArrayList<>(1);
		}

		List<Object> paramList = new ArrayList<>();
		paramList.add(userId);
		StringBuilder sb = new StringBuilder();
		sb.append("select a.fdimtype, a.fdimid , a.fisincludesub, a.fbizappid , a.fentitytypeid , a.fpermitemid");
		sb.append(" from t_perm_userpermdetail a");
		sb.append(" where a.fuserid = ?");
		// With no ids the query is limited to positive dimension ids instead of reading all rows.
		// With ids, each string is inlined unchanged into the IN list, so every entry must already
		// be a numeric literal for the SQL to parse.
		if(CollectionUtils.isEmpty(dimIdSet)) {
			sb.append(" and a.fdimid > 0");
		} else {
			List<String> dimIdList = dimIdSet.parallelStream().map(String :: valueOf).collect(Collectors.toList());
			String dimIdIdStr = String.join(",", dimIdList);
			sb.append(" and a.fdimid in(").append(dimIdIdStr).append(')');
		}
		if(!CollectionUtils.isEmpty(dimTypeInfos)) {
			Set<String> dimTypeSet = dimTypeInfos.keySet();
			String dimTypeSbStr = String.join(",", Collections.nCopies(dimTypeSet.size(), "?"));
			sb.append(" and a.fdimtype IN (").append(dimTypeSbStr).append(") ");
			paramList.addAll(dimTypeSet);
		}

		Object[] params = paramList.toArray();
		// Reads from DBRoute.base, while the role, disabled-permission and data rule queries use
		// DBRoute.basedata.
		return DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<List<LogDimFunc>>() {
			@Override
			public List<LogDimFunc> handle(ResultSet rs) throws Exception {
				List<LogDimFunc> list = new ArrayList<>(8);
				LogDimFunc one = null;
				
				// cloudId is never assigned a value from the row, so every LogDimFunc from this
				// method carries an empty cloud id and no names; getFuncPermListDo is the variant
				// that fills names.
				String cloudId = "";
				Long dimId = 0L;
				String includesuborg = "";

				while(rs.next()) {
					String appId = rs.getString("fbizappid");
					String entityId = rs.getString("fentitytypeid");
					String permItemId = rs.getString("fpermitemid");
					dimId = rs.getLong("fdimid");
					String dimType = rs.getString("fdimtype");
					includesuborg = rs.getString("fisincludesub");
					
					one = new LogDimFunc();
					one.setUserId(userId);
					one.setCloudId(cloudId);
					one.setAppId(appId);
					one.setEntityId(entityId);
					one.setPermItemId(permItemId);
					one.setDimId(dimId);
					one.setIncludesuborg(includesuborg);
					one.setDimType(dimType);
					
					list.add(one);
				}
				return list;
			}
		});
	}

	/**
	 * 功能权限匹配批次数量，有多线程处理
	 * @param userId 用户id
	 * @param dimIdSet 维度id集合
	 * @param dimType 维度类型
	 * @return 功能权限列表
	 */
	private static List<LogDimFunc> getFuncPermListDo(Long userId, Set<String> dimIdSet, String dimType,
			Map<String, DynamicObject> allCloudMap,Map<String, String> allAppIdNameMap,
			Map<String, String> entityNameMap,Map<String, String> allPermitemMap,
			Map<Long, Dim> dimMap,
			String dimTypeDesc, String includeDesc, String notIncludeDesc) {
		if (null == userId || 0 == userId) {
			return new ArrayList<>(1);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("select a.fdimtype, a.fdimid , a.fisincludesub, a.fbizappid , a.fentitytypeid , a.fpermitemid");
		sb.append(" from t_perm_userpermdetail a");
		sb.append(" where a.fuserid = ?");
		if(CollectionUtils.isEmpty(dimIdSet)) {
			sb.append(" and a.fdimid > 0");
		} else {
			List<String> dimIdList = dimIdSet.parallelStream().map(String :: valueOf).collect(Collectors.toList());
			String dimIdIdStr = String.join(",", dimIdList);
			sb.append(" and a.fdimid in(").append(dimIdIdStr).append(')');
		}
		if(StringUtils.isNotEmpty(dimType)) {
			sb.append(" and a.fdimtype = ?");
		}

		// userId is always bound; dimType is bound second only when its clause was appended above.
		Object[] params = StringUtils.isNotEmpty(dimType) ? new Object[] {userId, dimType} : new Object[] {userId};
		return DB.query(DBRoute.base, sb.toString(), params, new ResultSetHandler<List<LogDimFunc>>() {
			@Override
			public List<LogDimFunc> handle(ResultSet rs) throws Exception {
				List<LogDimFunc> list = new ArrayList<>(8);
				LogDimFunc one = null;
				
				String cloudId = "";
				String cloudName = "";
				String appName = "";
				String entityName = "";
				String permItemName = "";
				Long dimId = 0L;
				String dimNumber = "";
				String dimName = "";
				String includesuborg = "";
				String includesuborgDesc = "";
				String dimType = "";
				
				while(rs.next()) {
					String appId = rs.getString("fbizappid");
					String entityId = rs.getString("fentitytypeid");
					String permItemId = rs.getString("fpermitemid");
					
					// Names come from the caller's preloaded maps, so no extra query runs per row.
					// The locals are reset on each row so that a value from the previous row is
					// not carried over when a key is missing.
					DynamicObject cloudObj = allCloudMap.get(appId);
					cloudId = "";
					cloudName = "";
					if(null != cloudObj) {
						cloudId = cloudObj.getString("bizcloud.id");
						cloudName = cloudObj.getString("bizcloud.name");
					}
					// A missing app, entity or permission item id leaves that name null, not
					// empty, unlike cloud and dimension names, which fall back to empty strings.
					appName = allAppIdNameMap.get(appId);
					entityName = entityNameMap.get(entityId);
					permItemName = allPermitemMap.get(permItemId);
					dimId = rs.getLong("fdimid");
					Dim dim = dimMap.get(dimId);
					dimNumber = "";
					dimName = "";
					if(null != dim) {
						dimNumber = dim.getDimNumber();
						dimName = dim.getDimName();
					}
					includesuborg = rs.getString("fisincludesub");
					// "1" maps to includeDesc, any other non-empty value maps to notIncludeDesc,
					// and a null or empty column gives an empty description.
					includesuborgDesc = StringUtils.isEmpty(includesuborg) ? "" : ("1".equals(includesuborg) ? includeDesc : notIncludeDesc);
					dimType = rs.getString("fdimtype");
					
					one = new LogDimFunc();
					one.setCloudId(cloudId);
					one.setCloudName(cloudName);
					one.setAppId(appId);
					one.setAppName(appName);
					one.setEntityId(entityId);
					one.setEntityName(entityName);
					one.setPermItemId(permItemId);
					one.setPermItemName(permItemName);
					
					one.setDimId(dimId);
					one.setDimNumber(dimNumber);
					one.setDimName(dimName);
					one.setIncludesuborg(includesuborg);
					one.setIncludesuborgDesc(includesuborgDesc);
					one.setDimType(dimType);
					// dimTypeDesc comes from the caller and is set unchanged on every row, while
					// dimType is read from each row.
					one.setDimTypeDesc(dimTypeDesc);
					
					list.add(one);
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取功能权限，根据用户id查询用户权限集合，按维度id分批多线程查询
	 * @param userId 用户id
	 * @param dimIdSet 维度id集合
	 * @param dimTypeInfos 维度类型
	 * @return 功能权限
	 */
	public static List<LogDimFunc> getFuncPermListMulti(Long userId, Set<String> dimIdSet, Map<String, String[] > dimTypeInfos) {
		try {
			if (null == userId || 0 == userId) {
				return new ArrayList<>(1);
			}

			// An empty id set runs one unbatched query on the calling thread, filtered to positive
			// dimension ids.
			if(CollectionUtils.isEmpty(dimIdSet)) {
				return getFuncPermListDoMulti(userId, dimIdSet, dimTypeInfos);
			}
			// SqlUtil.getBatchCount(4, n) decides how many groups the ids are split into, and
			// ListUtil.averageAssign spreads the ids over that many lists. The LinkedList copy
			// gives it an ordered list to split, taken from the set.
			int m = SqlUtil.getBatchCount(4, dimIdSet.size());
			
			List<List<String>> listAvg = ListUtil.averageAssign(new LinkedList<>(dimIdSet), m);
			int size = listAvg.size();

			List<Future<List<LogDimFunc>>> futureList = new ArrayList<>(size);
			// The latch is sized to the number of groups actually returned, and each task counts
			// it down in finally, so await returns even when a batch throws.
			final CountDownLatch countDownLatch = new CountDownLatch(size);
			for (int i = 0; i < size; i++) {
				final List<String> scheme = listAvg.get(i);
				futureList.add(pool.submit(new Callable<List<LogDimFunc>>() {
					public List<LogDimFunc> call() throws Exception {
						try {
							// Each batch gets its own HashSet copy of its id group; dimTypeInfos
							// is read by all tasks at once and must not be modified while they
							// run.
							return getFuncPermListDoMulti(userId, new HashSet<>(scheme), dimTypeInfos);
						} catch (Exception e) {
							log.warn("PermDirectLogHelper.getFuncPermList.call error.", e);
							// Rethrowing makes the Future fail, so future.get below throws an
							// ExecutionException, which the outer catch converts.
							throw new Exception(e);
						} finally {
							if (null != countDownLatch) {
								countDownLatch.countDown();
							}
						}
					}
				}));
			}

			// 等待完成
			countDownLatch.await();

			// future.get returns each batch's list in submission order, so results are grouped
			// batch by batch; it throws if that batch failed.
			List<LogDimFunc> resultList = new LinkedList<>();
			for (Future<List<LogDimFunc>> future : futureList) {
				resultList.addAll(future.get());
			}
			
			return resultList;
		} catch (Exception e) {
			log.warn("PermDirectLogHelper.getFuncPermList error", e);
			// Any failure, including an interrupted wait or a failed batch, is logged and replaced
			// by a localized KDBizException, so callers do not receive the underlying SQL or
			// execution exception.
			throw new KDBizException(
					ResManager.loadKDString("获取用户直接授权的功能权限树，发生异常。", "PermDirectLogHelper_0", "bos-permission-log", new Object[0]));
		}
	}
	
	/**
	 * 获取功能权限，根据用户id查询用户权限集合，并关联基础数据（云ID、应用ID、实体ID、权限项ID）和权限数据（维度ID）的名称
	 * @param userId 用户id
	 * @param dimIdSet 维度id集合
	 * @param dimType 维度类型
	 * @return 功能权限
	 */
	public static List<LogDimFunc> getFuncPermList(Long userId, Set<String> dimIdSet, String dimType,
			Map<String, DynamicObject> allCloudMap,Map<String, String> allAppIdNameMap,
			Map<String, String> entityNameMap,Map<String, String> allPermitemMap,
			Map<Long, Dim> dimMap, String dimTypeDesc) {
		try {
			if (null == userId || 0 == userId) {
				return new ArrayList<>(1);
			}
			// The include texts are loaded once on the calling thread and passed into every batch
			// instead of being looked up per row.
			String includeDesc = ConstantsHelper.getInclude();
			String notIncludeDesc = ConstantsHelper.getNotInclude();
			// An empty id set runs a single query on the calling thread, limited to positive
			// dimension ids.
			if(CollectionUtils.isEmpty(dimIdSet)) {
				return getFuncPermListDo(userId, dimIdSet, dimType,
						allCloudMap, allAppIdNameMap, entityNameMap, allPermitemMap, dimMap,
						dimTypeDesc, includeDesc, notIncludeDesc);
			}
			// Batching, latch and result joining work as in getFuncPermListMulti; the name maps
			// are shared read-only by all batches.
			int m = SqlUtil.getBatchCount(4, dimIdSet.size());
			
			List<List<String>> listAvg = ListUtil.averageAssign(new LinkedList<>(dimIdSet), m);
			int size = listAvg.size();

			List<Future<List<LogDimFunc>>> futureList = new ArrayList<>(size);
			final CountDownLatch countDownLatch = new CountDownLatch(size);
			for (int i = 0; i < size; i++) {
				final List<String> scheme = listAvg.get(i);
				futureList.add(pool.submit(new Callable<List<LogDimFunc>>() {
					public List<LogDimFunc> call() throws Exception {
						try {
							return getFuncPermListDo(userId, new HashSet<>(scheme), dimType,
									allCloudMap, allAppIdNameMap, entityNameMap, allPermitemMap, dimMap,
									dimTypeDesc, includeDesc, notIncludeDesc);
						} catch (Exception e) {
							log.warn("PermDirectLogHelper.getFuncPermList.call error.", e);
							throw new Exception(e);
						} finally {
							if (null != countDownLatch) {
								countDownLatch.countDown();
							}
						}
					}
				}));
			}

			// 等待完成
			countDownLatch.await();

			List<LogDimFunc> resultList = new LinkedList<>();
			for (Future<List<LogDimFunc>> future : futureList) {
				resultList.addAll(future.get());
			}
			
			return resultList;
		} catch (Exception e) {
			log.warn("PermDirectLogHelper.getFuncPermList error", e);
			throw new KDBizException(
					ResManager.loadKDString("获取用户直接授权的功能权限树，发生异常。", "PermDirectLogHelper_0", "bos-permission-log", new Object[0]));
		}
	}
	
	/**
	 * 获取字段权限，根据用户id查询用户字段权限集合
	 * @param userId 用户id
	 * @param dimIdSet 维度id集合
	 * @param dimTypeInfos 维度类型
	 * @return 字段权限
	 */
	public static List<LogDimField> getFieldPermListMulti(Long userId, Set<String> dimIdSet, Map<String, String[] > dimTypeInfos) {

		// Not batched and not wrapped in a try block, so database errors reach the caller as
		// thrown, unlike the function permission entry points.
		if (null == userId || 0 == userId) {
			return new ArrayList<>(1);
		}
		
		List<Object> paramList = new ArrayList<>();
		paramList.add(userId);
		StringBuilder sb = new StringBuilder();
		// The left join keeps a user field permission row even when its detail row is missing;
		// app, entity, field name and control mode then come back null.
		sb.append("select a.forgid, a.fdimtype, a.fisincludesuborg, b.fbizappid, b.fentitytypeid, b.ffieldname, b.fcontrolmode");
		sb.append(" from t_perm_userfieldperm a ");
		sb.append(" left join t_perm_fieldpermdetail b on a.ffieldpermid = b.fid");
		sb.append(" where a.fuserid = ?");
		if(CollectionUtils.isEmpty(dimIdSet)) {
			sb.append(" and a.forgid > 0");
		} else {
			List<String> dimIdList = dimIdSet.parallelStream().map(String :: valueOf).collect(Collectors.toList());
			String dimIdIdStr = String.join(",", dimIdList);
			sb.append(" and a.forgid in(").append(dimIdIdStr).append(')');
		}
		if(!CollectionUtils.isEmpty(dimTypeInfos)) {
			Set<String> dimTypeSet = dimTypeInfos.keySet();
			String dimTypeSbStr = String.join(",", Collections.nCopies(dimTypeSet.size(), "?"));
			sb.append(" and a.fdimtype IN (").append(dimTypeSbStr).append(") ");
			paramList.addAll(dimTypeSet);
		}
		
		Object[] params = paramList.toArray();
		return DB.query(DBRoute.base, sb.toString(),
				params, new ResultSetHandler<List<LogDimField>>() {
			@Override
			public List<LogDimField> handle(ResultSet rs) throws Exception {
				List<LogDimField> list = new ArrayList<>(8);
				LogDimField one = null;
				
				// The name and description locals are never reassigned, so every row carries empty
				// strings for them; only ids, field name, control mode, include flag and dimension
				// type come from the query.
				String cloudId = "";
				String cloudName = "";
				String appName = "";
				String entityName = "";
				String fieldComment = "";
				String controlModeDesc = "";
				Long dimId = 0L;
				String dimNumber = "";
				String dimName = "";
				String includesuborg = "";
				String includesuborgDesc = "";
				String dimType = "";
				while(rs.next()) {
					String appId = rs.getString("fbizappid");
					String entityId = rs.getString("fentitytypeid");
					String ffieldname = rs.getString("ffieldname");
					String fcontrolmode = rs.getString("fcontrolmode");
					dimId = rs.getLong("forgid");
					dimType = rs.getString("fdimtype");
					includesuborg = rs.getString("fisincludesuborg");
					
					one = new LogDimField();
					one.setCloudId(cloudId);
					one.setCloudName(cloudName);
					one.setAppId(appId);
					one.setAppName(appName);
					one.setEntityId(entityId);
					one.setEntityName(entityName);
					one.setFieldName(ffieldname);
					one.setFieldComment(fieldComment);
					one.setControlMode(fcontrolmode);
					one.setControlModeDesc(controlModeDesc);
					
					one.setDimId(dimId);
					one.setDimNumber(dimNumber);
					one.setDimName(dimName);
					one.setIncludesuborg(includesuborg);
					one.setIncludesuborgDesc(includesuborgDesc);
					one.setDimType(dimType);
					
					list.add(one);
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取字段权限，根据用户id查询用户字段权限集合
	 * @param userId 用户id
	 * @param dimIdSet 维度id集合
	 * @param dimType 维度类型
	 * @param allCloudMap 云、应用id映射信息,key:appId
	 * @param allAppIdNameMap 应用id-应用名称 映射信息,key:appId
	 * @param entityNameMap 实体id-实体名称 映射信息,key:entityId
	 * @param dimMap 维度id对应的信息,key:dimId
	 * @param dimTypeDesc 维度类型名称
	 * @return 字段权限
	 */
	public static List<LogDimField> getFieldPermList(Long userId, Set<String> dimIdSet, String dimType,
			Map<String, DynamicObject> allCloudMap,Map<String, String> allAppIdNameMap,
			Map<String, String> entityNameMap,Map<Long, Dim> dimMap, String dimTypeDesc) {

		if (null == userId || 0 == userId) {
			return new ArrayList<>(1);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("select a.forgid, a.fdimtype, a.fisincludesuborg, b.fbizappid, b.fentitytypeid, b.ffieldname, b.fcontrolmode");
		sb.append(" from t_perm_userfieldperm a ");
		sb.append(" left join t_perm_fieldpermdetail b on a.ffieldpermid = b.fid");
		sb.append(" where a.fuserid = ?");
		// As in the other queries, no ids means positive dimension ids only, and given ids are
		// inlined as literal text.
		if(CollectionUtils.isEmpty(dimIdSet)) {
			sb.append(" and a.forgid > 0");
		} else {
			List<String> dimIdList = dimIdSet.parallelStream().map(String :: valueOf).collect(Collectors.toList());
			String dimIdIdStr = String.join(",", dimIdList);
			sb.append(" and a.forgid in(").append(dimIdIdStr).append(')');
		}
		if(StringUtils.isNotEmpty(dimType)) {
			sb.append(" and a.fdimtype = ?");
		}

		// userId is always bound; dimType is bound second only when its clause was appended.
		Object[] params = StringUtils.isNotEmpty(dimType) ? new Object[] {userId, dimType} : new Object[] {userId};
		return DB.query(DBRoute.base, sb.toString(),
				params, new ResultSetHandler<List<LogDimField>>() {
			@Override
			public List<LogDimField> handle(ResultSet rs) throws Exception {
				List<LogDimField> list = new ArrayList<>(8);
				LogDimField one = null;
				
				String cloudId = "";
				String cloudName = "";
				String appName = "";
				String entityName = "";
				String fieldComment = "";
				String controlModeDesc = "";
				Long dimId = 0L;
				String dimNumber = "";
				String dimName = "";
				String includesuborg = "";
				String includesuborgDesc = "";
				String dimType = "";
				while(rs.next()) {
					String appId = rs.getString("fbizappid");
					String entityId = rs.getString("fentitytypeid");
					String ffieldname = rs.getString("ffieldname");
					String fcontrolmode = rs.getString("fcontrolmode");
					// Cloud, app and entity names come from the caller's maps as in
					// getFuncPermListDo, and locals are reset per row so a missing key does not
					// reuse the previous row's value.
					DynamicObject cloudObj = allCloudMap.get(appId);
					cloudId = "";
					cloudName = "";
					if(null != cloudObj) {
						cloudId = cloudObj.getString("bizcloud.id");
						cloudName = cloudObj.getString("bizcloud.name");
					}
					appName = allAppIdNameMap.get(appId);
					entityName = entityNameMap.get(entityId);
					// The control mode description is resolved per row from the raw fcontrolmode
					// value.
					controlModeDesc = ConstantsHelper.getControlModelDesc(fcontrolmode);
					dimId = rs.getLong("forgid");
					Dim dim = dimMap.get(dimId);
					dimNumber = "";
					dimName = "";
					if(null != dim) {
						dimNumber = dim.getDimNumber();
						dimName = dim.getDimName();
					}
					includesuborg = rs.getString("fisincludesuborg");
					// Same "1" rule as for function permissions, but the include texts are fetched
					// from ConstantsHelper on every row.
					includesuborgDesc = StringUtils.isEmpty(includesuborg) ? "" : ("1".equals(includesuborg) ? ConstantsHelper.getInclude() : ConstantsHelper.getNotInclude());
					dimType = rs.getString("fdimtype");
					
					one = new LogDimField();
					one.setCloudId(cloudId);
					one.setCloudName(cloudName);
					one.setAppId(appId);
					one.setAppName(appName);
					one.setEntityId(entityId);
					one.setEntityName(entityName);
					one.setFieldName(ffieldname);
					one.setControlMode(fcontrolmode);
					one.setControlModeDesc(controlModeDesc);

					one.setDimId(dimId);
					one.setDimNumber(dimNumber);
					one.setDimName(dimName);
					one.setIncludesuborg(includesuborg);
					one.setIncludesuborgDesc(includesuborgDesc);
					one.setDimType(dimType);
					one.setDimTypeDesc(dimTypeDesc);
					
					list.add(one);
				}
				return list;
			}
		});
	}
	
	/**
	 * 获取用户的新数据规则
	 *
	 * @param userId 用户id
	 * @return 新数据规则包装
	 */
	@Deprecated
	public static LogDimNewDrWrapper getNewDataRule(Long userId, String langStr,
			Map<String, String> allAppIdNameMap,
			Map<String, String> entityNameMap,
			Map<String, String> allPermitemMap,
			Map<Long, Dim> dimMap, String dimTypeDesc) {
		// Returned empty, not null, on every early exit.
		LogDimNewDrWrapper wrapper = new LogDimNewDrWrapper();
		if (null == userId || 0 == userId) {
			return wrapper;
		}
		// Only the first row is read, so if the user has several rows, the one the database
		// returns first is used.
		StringBuilder sql = new StringBuilder("select fdatarulesid from t_perm_userdatarules where fuserid = ?");
		Object[] params = new Object[] {userId};
		
		Long fdatarulesid = DB.query(DBRoute.basedata, sql.toString(),
				params, new ResultSetHandler<Long>() {
					@Override
					public Long handle(ResultSet rs) throws SQLException {
						if(rs.next()) {
							return rs.getLong("fdatarulesid");
						}
						return 0L;
					}});
		// JDBC getLong returns 0 for SQL NULL, so both "no row" and "null id" end here with an
		// empty wrapper.
		if(0 == fdatarulesid) {
			return wrapper;
		}
		
		// 加载主实体数据
		DynamicObject dataRulesObj = BusinessDataServiceHelper.loadSingle(fdatarulesid, "perm_datarules",
				"id,bizapp,entity,datarule,modifier,modifytime,creator,createtime,number,name");

		// Each entry row pairs an app and an entity with one data rule id; without entries there
		// is nothing to expand.
		DynamicObjectCollection entryc = dataRulesObj.getDynamicObjectCollection("entryentity");
		if(CollectionUtils.isEmpty(entryc)) {
			return wrapper;
		}
        // Cloud information is fetched once for all distinct app ids of the entries instead of
        // once per row.
        Set<String> appIdsSet = entryc.stream().map(rowObj -> rowObj.getString("bizapp_id")).collect(Collectors.toSet());
        Map<String, DynamicObject> appCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdsSet) );

        for (DynamicObject rowObj : entryc) {
			String appId = rowObj.getString("bizapp_id");
			String appName = allAppIdNameMap.get(appId);
			String entityId = rowObj.getString("entity_id");
			// The entity name comes from the loaded object, while the app name comes from the
			// caller's map and is null when the app id is not in it.
			String entityName = rowObj.getString("entity.name");
			String cloudId = "";
			String cloudName = "";
			DynamicObject cloudObj = appCloudMap.get(appId);
			if(null != cloudObj) {
				cloudId = cloudObj.getString("bizcloud.id");
				cloudName = cloudObj.getString("bizcloud.name");
			}

			Long dataRuleId = rowObj.getLong("datarule_id");
			StringBuilder processInfo = new StringBuilder();
			// Each entry's rule is fetched by id through DataRuleCache, and only the first
			// DataRuleInfo returned is used.
			DataRuleInfo[] queryDataRule = DataRuleCache.queryDataRule(new QFilter[] { new QFilter("id", "=", dataRuleId) }, processInfo);
			
			if(ArrayUtils.isNotEmpty(queryDataRule)) {
				// Rows from all entries accumulate in the wrapper: once its list is non-empty it
				// is reused, so each entry appends instead of replacing earlier rows.
				List<LogDimNewDr> rList = CollectionUtils.isEmpty(wrapper.getRuleList()) ? new ArrayList<>(1) : wrapper.getRuleList();
				DataRuleInfo dataRuleInfo = queryDataRule[0];

				List<DataRuleInfo.PermItemsDataRule> permItemsDataRule = dataRuleInfo.getPermItemsDataRule();
				if(!CollectionUtils.isEmpty(permItemsDataRule)) {
					List<LogDimNewDr> ruleList = new ArrayList<>(permItemsDataRule.size());
					LogDimNewDr newDataRule = null;
					
					// One log row per permission item of the rule, named by that item's own nested
					// rule. The permission item name is null when allPermitemMap lacks the id.
					for(DataRuleInfo.PermItemsDataRule dataRule : permItemsDataRule) {
						DataRuleInfo rule = dataRule.getDataRule();
						String permItemId = dataRule.getPermItemId();
						Long id = rule.getId();
						String name = rule.getName().getLocaleValue();
						newDataRule = new LogDimNewDr();
						newDataRule.setCloudId(cloudId);
						newDataRule.setCloudName(cloudName);
						newDataRule.setAppId(appId);
						newDataRule.setAppName(appName);
						newDataRule.setEntityId(entityId);
						newDataRule.setEntityName(entityName);
						newDataRule.setPermItemId(permItemId);
						newDataRule.setPermItemName(allPermitemMap.get(permItemId));
						newDataRule.setDataRuleId(id);
						newDataRule.setDataRuleName(name);
						ruleList.add(newDataRule);
					}
					
					rList.addAll(ruleList);
					wrapper.setRuleList(rList);
				}
				
				List<DataRuleInfo.BdPropsDataRule> bdPropsDataRule = dataRuleInfo.getBdPropsDataRule();
				if(!CollectionUtils.isEmpty(bdPropsDataRule)) {
					List<LogDimNewDrPr> pList = CollectionUtils.isEmpty(wrapper.getPropList()) ? new ArrayList<>(1) : wrapper.getPropList();
					List<LogDimNewDrPr> propList = new ArrayList<>(bdPropsDataRule.size());
					
					// Passed to FormHelper for every property of this entry and recreated for the
					// next entry, which may have a different entity.
					Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(8);
					LogDimNewDrPr newDataRuleProp = null;
					
					for(DataRuleInfo.BdPropsDataRule prop : bdPropsDataRule) {
						String propKey = prop.getPropKey();
						String propName = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityId, propKey);
						String propEntNum = prop.getPropEntNum();
						DataRuleInfo rule = prop.getDataRule();
						Long id = rule.getId();
						String name = rule.getName().getLocaleValue();
						String propEntName = entityNameMap.get(propEntNum);

						newDataRuleProp = new LogDimNewDrPr();
						newDataRuleProp.setCloudId(cloudId);
						newDataRuleProp.setCloudName(cloudName);
						newDataRuleProp.setAppId(appId);
						newDataRuleProp.setAppName(appName);
						newDataRuleProp.setEntityId(entityId);
						newDataRuleProp.setEntityName(entityName);
						newDataRuleProp.setPropKey(propKey);
						newDataRuleProp.setPropName(propName);
						// A null or empty property entity number is stored as an empty string,
						// while a name missing from entityNameMap stays null.
						newDataRuleProp.setPropEntNum(StringUtils.isEmpty(propEntNum) ? "" : propEntNum);
						newDataRuleProp.setPropEntName(propEntName);

						newDataRuleProp.setDataRuleId(id);
						newDataRuleProp.setDataRuleName(name);
						propList.add(newDataRuleProp);
					}
					
					pList.addAll(propList);
					wrapper.setPropList(pList);
				}
			}
		}

		return wrapper;
	}
}
