/*
 * Builds before and after snapshots of a business role for permission operation logs, reading its
 * common roles, business-object permissions, disabled permissions, organization ranges and
 * assigned users from the basedata database route. The JSON image methods call the row-level query
 * methods, and each of those runs one parameterized SQL query and maps its rows into log model
 * objects. Display names come from app, cloud, entity and permission-item lookup maps. The
 * set-based image method instead gathers raw role data through PermBusiRoleHelper and returns one
 * map per role id. The assign-user image merges the users of a serialized pre-image with the
 * current users, so users who were removed also count as affected.
 */
package kd.bos.permission.log.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.PermBusiRoleHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.log.model.LogBizRole;
import kd.bos.permission.log.model.LogBusiRoleAssignUser;
import kd.bos.permission.log.model.LogBusiRoleSave;
import kd.bos.permission.log.model.LogCommonRole;
import kd.bos.permission.log.model.LogDimRange;
import kd.bos.permission.log.model.LogPermBc;
import kd.bos.permission.log.model.LogPermDis;
import kd.bos.permission.log.model.LogUser;
import kd.bos.permission.model.perm.BusiRole;
import kd.bos.permission.model.perm.busirole.BusiRoleBcFuncPerm;
import kd.bos.permission.model.perm.busirole.BusiRoleComRole;
import kd.bos.permission.model.perm.busirole.BusiRoleDimObj;
import kd.bos.permission.model.perm.busirole.BusiRoleDisFuncPerm;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class PermBusiRoleLogHelper {

	/**
	 * Shared logger; illegal input is logged at debug level and caught failures at warn level.
	 */
	private static Log log = LogFactory.getLog(PermBusiRoleLogHelper.class);

	/**
	 * Returns the role snapshot as JSON: common roles, business-object permissions, disabled
	 * permissions and org ranges, plus the affected users when isAfterImage is true. A null or
	 * zero id yields the JSON of an empty LogBusiRoleSave, and any exception yields the exception
	 * message instead of JSON.
	 */
	@Deprecated
	public static String busiRoleEventImage(Long bizRoleId, String langStr, boolean isAfterImage) {
		LogBusiRoleSave logSave = new LogBusiRoleSave();
		try {
			if(null == bizRoleId || 0L == bizRoleId) {
				log.debug("PermBusiRoleLogHelper.busiRoleEventImage bizRoleId illegal, bizRoleId:{}, langStr:{}", bizRoleId, langStr);
				return new ObjectMapper().writeValueAsString(logSave);
			}
			// Each of these four lists comes from its own database query keyed by the role id,
			// with langStr choosing the localized names.
			List<LogCommonRole> commonRoleDiffList = getCommonRoleList(bizRoleId, langStr);
			
			List<LogPermBc> bcDiffList = getPermBcDiffList(bizRoleId, langStr);
			
			List<LogPermDis> forbidDiffList = getPermDisDiffList(bizRoleId, langStr);
			
			List<LogDimRange> orgRangeDiffList = getOrgDiffList(bizRoleId, langStr);
			
			// Before-images keep this empty list, so only an after-image reports which users the
			// change affects.
			List<User> userList = new ArrayList<>(1);
			if(isAfterImage) {
				userList = PermBusiRoleHelper.getUserList(bizRoleId, langStr);
			}
			
			// The first constructor argument is null, so this image carries no role base info.
			logSave = new LogBusiRoleSave(null, commonRoleDiffList, bcDiffList, forbidDiffList, orgRangeDiffList);
			logSave.setAffectUserList(userList);
			return new ObjectMapper().writeValueAsString(logSave);
		}catch(Exception e) {
			log.warn("PermBusiRoleLogHelper.busiRoleEventImage error, bizRoleId:{}, langStr:{}", bizRoleId, langStr, e);
			return e.getMessage();
		}
	}
	
	
	/**
	 * Returns a map from each role id string to a map of its raw data, keyed "baseInfoDB",
	 * "comRoleSetDB", "dimObjSetDB", "bcFuncPermSetDB", "disFuncPermSetDB" and "roleUserIdSet".
	 * Entry data is fetched only when queryFL is true, and user ids only when isAfterImage is
	 * true.
	 */
	public static Map<String, Object> busiRoleEventImage(Set<String> bizRoleIdSet, boolean isAfterImage, boolean queryFL) {
		Map<String, Object> resultMap = new HashMap<>(8);
		try {
			// These start as empty maps so that lookups for data that was not queried return null
			// rather than failing.
			Map<Long, BusiRole> baseInfoMap = new HashMap<Long, BusiRole>(1);
			Map<String, Set<BusiRoleComRole>> comRoleSetMap = new HashMap<String, Set<BusiRoleComRole>>(1);
			Map<String, Set<BusiRoleDimObj>> dimObjSetMap = new HashMap<String, Set<BusiRoleDimObj>>(1);
			Map<String, Set<BusiRoleBcFuncPerm>> bcFuncPermSetMap = new HashMap<String, Set<BusiRoleBcFuncPerm>>(1);
			Map<String, Set<BusiRoleDisFuncPerm>> disFuncPermSetMap = new HashMap<String, Set<BusiRoleDisFuncPerm>>(1);
			Map<String, Set<Long>> roleUserIdSetMap = new HashMap<String, Set<Long>>(1);
			
			// A null or empty id set returns the empty result map at once, with no database calls.
			if(CollectionUtils.isEmpty(bizRoleIdSet)) {
				log.debug("PermBusiRoleLogHelper.busiRoleEventImage, bizRoleIdSet is empty, bizRoleIdSet:{}", bizRoleIdSet);
				return resultMap;
			}
			// Role ids arrive as strings and are parsed to Long here and again when each role's
			// base info is looked up; a non-numeric id throws, the exception is logged below, and
			// the map built so far is returned.
			baseInfoMap = PermBusiRoleHelper.getBusiRoleBaseMap(bizRoleIdSet.stream().map(Long::valueOf).collect(Collectors.toSet()), null);
			if(queryFL) {
				comRoleSetMap = PermBusiRoleHelper.getComRoleSetMap(bizRoleIdSet, "id");
				dimObjSetMap = PermBusiRoleHelper.getDimObjSetMap(bizRoleIdSet, "id");
				bcFuncPermSetMap = PermBusiRoleHelper.getBcFuncPermSetMap(bizRoleIdSet, "id");
				disFuncPermSetMap = PermBusiRoleHelper.getDisFuncPermSetMap(bizRoleIdSet, "id");
			}
			if(isAfterImage) {
				roleUserIdSetMap = PermBusiRoleHelper.getUserIdSetMap(bizRoleIdSet, "id");
			}
			Map<String, Object> map = null;
			// Every requested id gets an entry, even when no data was found for it, so callers can
			// rely on the key being present.
			for(String roleId : bizRoleIdSet) {
				map = new HashMap<>(8);
				map.put("baseInfoDB", baseInfoMap.get(Long.valueOf(roleId)));
				map.put("comRoleSetDB", comRoleSetMap.get(roleId));
				map.put("dimObjSetDB", dimObjSetMap.get(roleId));
				map.put("bcFuncPermSetDB", bcFuncPermSetMap.get(roleId));
				map.put("disFuncPermSetDB", disFuncPermSetMap.get(roleId));
				Set<Long> value = roleUserIdSetMap.get(roleId);
				// User ids are turned into strings, and a role with no users gets an empty set
				// rather than null; for example, {1001L, 1002L} becomes {"1001", "1002"}.
				Set<String> roleUserIdSet = (null == value || value.isEmpty()) ? new HashSet<>(1) : value.stream().map(String::valueOf).collect(Collectors.toSet());
				map.put("roleUserIdSet", roleUserIdSet);
				resultMap.put(roleId, map);
			}
			
		}
		catch(Exception e) {
			log.warn("PermBusiRoleLogHelper.busiRoleEventImage error, bizRoleIdSet:{}", bizRoleIdSet, e);
		}
		return resultMap;
	}
	
	/**
	 * Returns the JSON of the role's number, name and current users. When isAfterImage is true,
	 * the affected users are the current users merged with those in preImg, the serialized
	 * before-image. Illegal ids and roles with no base info give an empty LogBusiRoleAssignUser,
	 * and any exception gives the exception message.
	 */
	public static String busiRoleAssignUserImage(Long bizRoleId, String langStr, boolean isAfterImage, String preImg) {
		LogBusiRoleAssignUser logAssign = new LogBusiRoleAssignUser();
		try {
			if(null == bizRoleId || 0L == bizRoleId) {
				log.debug("PermBusiRoleLogHelper.busiRoleAssignUserImage bizRoleId illegal, bizRoleId:{}, langStr:{}", bizRoleId, langStr);
				return new ObjectMapper().writeValueAsString(logAssign);
			}
			
			LogBizRole baseInfo = getRoleBaseInfo(bizRoleId, langStr);
			// A role that has no row in the localized base-info query has no fid, so it is treated
			// as missing.
			if(null == baseInfo || null == baseInfo.getFid()) {
				log.debug("PermBusiRoleLogHelper.busiRoleAssignUserImage baseInfo is empty, bizRoleId:{}, langStr:{}", bizRoleId, langStr);
				return new ObjectMapper().writeValueAsString(logAssign);
			}
			List<LogUser> logUserList = getUsersByRoleId(bizRoleId, langStr);
			
			logAssign = new LogBusiRoleAssignUser(baseInfo.getFnumber(), baseInfo.getFname(), logUserList);
			List<User> affectUserList = logAssign.getAffectUserList();
			// After-image example: if the pre-image held users {1, 2} and the role now has {2, 3},
			// the affected users are {1, 2, 3}, so the removal of user 1 is also logged.
			if(isAfterImage) {//获取操作后的影响用户
				Set<Long> userIdSet = logUserList.stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
				//未传前置镜像时，只取当前用户
				if(StringUtils.isEmpty(preImg)) {
					affectUserList.addAll(UserHelper.getUserListBySet(userIdSet, langStr));
					logAssign.setAffectUserList(affectUserList);
					return new ObjectMapper().writeValueAsString(logAssign);
				}
				//合并前置镜像中的用户
				LogBusiRoleAssignUser pre = new ObjectMapper().readValue(preImg, LogBusiRoleAssignUser.class);
				if(null == pre || CollectionUtils.isEmpty(pre.getUserList())) {
					affectUserList.addAll(UserHelper.getUserListBySet(userIdSet, langStr));
					logAssign.setAffectUserList(affectUserList);
					return new ObjectMapper().writeValueAsString(logAssign);	
				}
				Set<Long> preUserSet = pre.getUserList().stream().map(kd.bos.permission.log.model.common.User::getUserId).collect(Collectors.toSet());
				userIdSet.addAll(preUserSet);
				affectUserList.addAll(UserHelper.getUserListBySet(userIdSet, langStr));
				logAssign.setAffectUserList(affectUserList);
			}

			//分配用户操作，前置镜像即可，不做处理
			logAssign.setAffectUserList(affectUserList);
			return new ObjectMapper().writeValueAsString(logAssign);
		}
		catch(Exception e) {
			log.warn("PermBusiRoleLogHelper.busiRoleAssignUserImage error, bizRoleId:{}, langStr:{}", bizRoleId, langStr, e);
			// The caller receives this message string in place of a JSON image.
			return e.getMessage();
		}
	}
	
	//返回list而不是map
	public static List<LogUser> getUsersByRoleId(Long bizRoleId, String langStr) {
		// Only the user ids are read here; the user details are loaded in one batch through
		// UserHelper afterwards.
		StringBuilder sql = new StringBuilder("select fuserid from t_perm_userbizrole where fbizroleid=?");
		Object[] params = {bizRoleId};
		Set<Long> userIdSet = new HashSet<>(8);
		DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<Void>(){

			@Override
			public Void handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					// Collecting the ids into a set drops duplicate assignment rows for the same
					// user.
					userIdSet.add(rs.getLong("fuserid"));
				}
				return null;
			}	
		});
		if(CollectionUtils.isEmpty(userIdSet)) {
			return new ArrayList<>(1);
		}
		
		List<User> userList = UserHelper.getUserListBySet(userIdSet, langStr);
		if(CollectionUtils.isEmpty(userList)) {
			return new ArrayList<>(1);
		}
		// Both userNumber and userName take the fusername value.
		return userList.stream().map(x -> {
			LogUser logUser = new LogUser();
			logUser.setUserId(x.getFid());
			logUser.setTrueName(x.getFtruename());
			logUser.setUserNumber(x.getFusername());
			logUser.setUserName(x.getFusername());
			logUser.setPhone(x.getFphone());
			logUser.setEmail(x.getFemail());
			return logUser;
		}).collect(Collectors.toList());
	}
	
	/**
	 * Lists the common roles linked to the business role, with number and name joined from the
	 * role tables; a role with no name row in langStr is left out by the inner join.
	 */
	public static List<LogCommonRole> getCommonRoleList(Long bizRoleId, String langStr) {
		StringBuilder sb = new StringBuilder("select a.froleid, b.fnumber, c.fname, a.fenable");
		sb.append(" from t_perm_bizrolecomrole a");
		sb.append(" inner join t_perm_role b on a.froleid  = b.fid");
		sb.append(" inner join t_perm_role_l c on a.froleid  = c.fid");
		sb.append(" where a.fid = ? and c.flocaleid = ? ");
		Object[] params = { bizRoleId, langStr };
		return DB.query(DBRoute.basedata, sb.toString(), params, new ResultSetHandler<List<LogCommonRole>>() {

			@Override
			public List<LogCommonRole> handle(ResultSet rs) throws SQLException {
				List<LogCommonRole> list = new ArrayList<>(8);
				LogCommonRole one = null;
				while (rs.next()) {
					String froleid = rs.getString("froleid");
					String fnumber = rs.getString("fnumber");
					String fname = rs.getString("fname");
					String fenable = rs.getString("fenable");
					// An empty or "0" fenable shows as disabled and any other value shows as
					// enabled; for example, "1" maps to the enable text.
					String enableDesc = (StringUtils.isEmpty(fenable) || "0".equals(fenable)) ? ConstantsHelper.getDisable() : ConstantsHelper.getEnable();
					one = new LogCommonRole(froleid, fnumber, fname, fenable, enableDesc);
					list.add(one);
				}
				return list;
			}
		});
	}
	
	
	/**
	 * Lists the business-object function permissions of the role and attaches cloud, app, entity
	 * and permission-item names. The four lookup maps are loaded in full on every call, before the
	 * query runs.
	 */
	private static List<LogPermBc> getPermBcDiffList(Long bizRoleId, String langStr) {
		Map<String, DynamicObject> appCloudMap = AppHelper.getAllCloudMap();
		Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();
		Map<String, String> entityNameMap = FormHelper.getAllEntityNameMap(langStr);
		Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();
		StringBuilder sb = new StringBuilder("select fbizappid, fentitytypeid, fpermitemid from t_perm_bizroleperm where fid = ? ");
		Object[] params = { bizRoleId};
		return DB.query(DBRoute.basedata, sb.toString(), params, new ResultSetHandler<List<LogPermBc>>() {

			@Override
			public List<LogPermBc> handle(ResultSet rs) throws SQLException {
				List<LogPermBc> list = new ArrayList<>(8);
				LogPermBc one = null;
				String cloudId = "";
				String cloudName = "";
				String appName = "";
				String entityName = "";
				String permItemName = "";
				while (rs.next()) {
					String appId = rs.getString("fbizappid");
					String entityId = rs.getString("fentitytypeid");
					String permItemId = rs.getString("fpermitemid");
					
					DynamicObject cloudObj = appCloudMap.get(appId);
					// An app with no cloud entry gets empty cloud id and name, while app, entity
					// and item names not found in their maps stay null.
					cloudId = null == cloudObj ? "" : cloudObj.getString("bizcloud.id");
					cloudName = null == cloudObj ? "" : cloudObj.getString("bizcloud.name");
					appName = appIdNameMap.get(appId);
					entityName = entityNameMap.get(entityId);
					permItemName = allPermitemMap.get(permItemId);
					one = new LogPermBc();
					one.setPermItemId(permItemId);
					one.setPermItemName(permItemName);
					
					one.setCloudId(cloudId);
					one.setCloudName(cloudName);
					one.setAppId(appId);
					one.setAppName(appName);
					one.setEntityId(entityId);
					one.setEntityName(entityName);
					list.add(one);
				}
				return list;
			}
		});
	}
	
	/**
	 * Works like getPermBcDiffList but reads the disabled-permission table, producing LogPermDis
	 * rows with the same name lookups.
	 */
	private static List<LogPermDis> getPermDisDiffList(Long bizRoleId, String langStr) {
		Map<String, DynamicObject> appCloudMap = AppHelper.getAllCloudMap();
		Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();
		Map<String, String> entityNameMap = FormHelper.getAllEntityNameMap(langStr);
		Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();
		StringBuilder sb = new StringBuilder("select fbizappid, fentitytypeid, fpermitemid from t_perm_bizroledisperm where fid = ? ");
		Object[] params = { bizRoleId};
		return DB.query(DBRoute.basedata, sb.toString(), params, new ResultSetHandler<List<LogPermDis>>() {

			@Override
			public List<LogPermDis> handle(ResultSet rs) throws SQLException {
				List<LogPermDis> list = new ArrayList<>(8);
				LogPermDis lpd = null;
				String cloudId = "";
				String cloudName = "";
				String appName = "";
				String entityName = "";
				String permItemName = "";
				while (rs.next()) {
					String appId = rs.getString("fbizappid");
					String entityId = rs.getString("fentitytypeid");
					String permItemId = rs.getString("fpermitemid");
					
					DynamicObject cloudObj = appCloudMap.get(appId);
					cloudId = null == cloudObj ? "" : cloudObj.getString("bizcloud.id");
					cloudName = null == cloudObj ? "" : cloudObj.getString("bizcloud.name");
					appName = appIdNameMap.get(appId);
					entityName = entityNameMap.get(entityId);
					permItemName = allPermitemMap.get(permItemId);
					lpd = new LogPermDis();
					lpd.setCloudId(cloudId);
					lpd.setCloudName(cloudName);
					lpd.setAppId(appId);
					lpd.setAppName(appName);
					lpd.setEntityId(entityId);
					lpd.setEntityName(entityName);
					lpd.setPermItemId(permItemId);
					lpd.setPermItemName(permItemName);
					
					list.add(lpd);
				}
				return list;
			}
		});
	}

	/**
	 * Lists the org range rows of the role. Each row passes empty strings for the org number and
	 * name, so only the org id, the include-sub-org flag and the dimension type come from the
	 * database.
	 */
	public static List<LogDimRange> getOrgDiffList(Long bizRoleId, String langStr) {
		StringBuilder sb = new StringBuilder("select forgid, fisincludesuborg, fdimtype from t_perm_bizroleorg where fid = ? ");
		Object[] params = { bizRoleId};
		return DB.query(DBRoute.basedata, sb.toString(), params, new ResultSetHandler<List<LogDimRange>>() {
			
			@Override
			public List<LogDimRange> handle(ResultSet rs) throws SQLException {
				List<LogDimRange> list = new ArrayList<>(8);
				LogDimRange one = null;
				String orgNumber = "";
				String orgName = "";
				while (rs.next()) {
					// getLong returns 0 for a SQL NULL org id, and that value is boxed into
					// forgid.
					Long forgid = rs.getLong("forgid");
					String fisincludesuborg = rs.getString("fisincludesuborg");
					String fdimtype = rs.getString("fdimtype");
					
					//翻译fisincludesuborg
					String fisincludesuborgDesc = StringUtils.isEmpty(fisincludesuborg) ? "" : ("1".equals(fisincludesuborg) ? ConstantsHelper.getInclude() : ConstantsHelper.getNotInclude());
					one = new LogDimRange(forgid, orgNumber, orgName, fisincludesuborg, fisincludesuborgDesc, fdimtype);
					list.add(one);
				}
				return list;
			}
		});
	}

	/**
	 * Loads the role's base columns and its name in langStr into one LogBizRole. It always returns
	 * an object; when no row matches, the setters are never called.
	 */
	public static LogBizRole getRoleBaseInfo(Long bizRoleId, String langStr) {
		StringBuilder sql = new StringBuilder("select a.fid, a.fmasterid, a.fnumber, a.fusertype, a.fstatus, a.fenable,");
		sql.append(" a.fcreatetime, a.fcreatorid, a.fmodifytime, a.fmodifierid, a.fdisablerid, a.fdisabledate, b.fname, a.fdescription");
		sql.append(" from t_perm_bizrole a ");
		sql.append(" inner join t_perm_bizrole_l b on a.fid = b.fid ");
		sql.append(" where a.fid = ? and b.flocaleid = ? ");
		Object[] queryParams = { bizRoleId, langStr };
		return DB.query(DBRoute.basedata, sql.toString(), queryParams, new ResultSetHandler<LogBizRole>() {

			@Override
			public LogBizRole handle(ResultSet rs) throws SQLException {
				LogBizRole role = new LogBizRole();
				// If the join returns more than one row, each row overwrites the fields, so the
				// last row wins.
				while (rs.next()) {
					role.setFid(rs.getLong("fid"));
					role.setFmasterid(rs.getLong("fmasterid"));
					role.setFnumber(rs.getString("fnumber"));
					role.setFusertype(rs.getString("fusertype"));
					role.setFstatus(rs.getString("fstatus"));
					role.setFenable(rs.getString("fenable"));
					role.setFcreatetime(rs.getString("fcreatetime"));
					role.setFcreatorid(rs.getLong("fcreatorid"));
					role.setFmodifytime(rs.getString("fmodifytime"));
					role.setFmodifierid(rs.getLong("fmodifierid"));
					role.setFdisablerid(rs.getLong("fdisablerid"));
					role.setFdisabledate(rs.getString("fdisabledate"));
					role.setFname(rs.getString("fname"));
					role.setFdescription(rs.getString("fdescription"));
				}
				return role;
			}
		});
	}
}
