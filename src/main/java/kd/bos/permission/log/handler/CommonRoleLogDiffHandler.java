/*
 * Turns a compressed JSON diff of a common role's permissions into detail rows in the
 * permission-log tables. saveLogDiff decompresses the diff and parses it into an untyped map.
 * saveDiffDetail then turns each keyed section (base info, function permissions, field
 * permissions, field permission schemes, data rules, data rule properties and authorization scope)
 * into typed lists through a Jackson write-then-read round trip, and hands each section to its own
 * method. The section methods fill in display names from lookup maps that are loaded once per
 * call, tag each row with a change type, write rows under the log id fid, and report whether they
 * found anything. If no section reports a change, the log record is deleted; otherwise the
 * affected users are stored, the generation status is set and permChangedExt is called.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.AdminGroupHelper;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.DrHelper;
import kd.bos.permission.cache.helper.FieldPermSchemeHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.LogFieldPerm;
import kd.bos.permission.log.model.LogFuncPerm;
import kd.bos.permission.log.model.LogNewDataRule;
import kd.bos.permission.log.model.LogNewDataRuleProp;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.AdmGroup;
import kd.bos.permission.model.perm.ComRole;
import kd.bos.permission.model.perm.ComRoleAdminGrp;
import kd.bos.permission.model.perm.FieldPerm;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.permission.model.perm.NewDrPerm;
import kd.bos.permission.model.perm.NewDrPrPerm;
import kd.bos.permission.model.perm.comrole.ComRoleFuncPerm;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * Diff handler for common-role permission logs. Apart from the static logger it keeps no state, so
 * every call works only from its arguments and the lookups it makes itself.
 */
public class CommonRoleLogDiffHandler implements PermLogDiffHandler {
	
	private static Log log=LogFactory.getLog(CommonRoleLogDiffHandler.class);

	/**
	 * Left empty: in this class, detail rows come only from the diff content given to saveLogDiff,
	 * not from before and after images.
	 */
	@Override
	public void genLogDiff(Long fid, String preImage, String afterImage) {
		
	}

	/**
	 * Entry point for one log record fid. Any exception, including a KDBizException rethrown by
	 * saveDiffDetail, is caught here. The failure then shows up only as the generation status and
	 * is not passed on to the caller.
	 */
	@Override
	public void saveLogDiff(Long fid, String diffContent) {
		  try { 
			// diffContent arrives compressed. The uncompressed JSON text is parsed here, and the
			// same text is passed unchanged to permChangedExt at the end.
			String uncompress = StrUtil.uncompress(diffContent);
			ObjectMapper objectMapper = new ObjectMapper();
			// Parsed as a raw Map, so nested values stay as Jackson's generic lists, maps, strings
			// and numbers until each one is re-read into a typed class.
			@SuppressWarnings("unchecked")
			Map<String, Object> diffMap = objectMapper.readValue(uncompress, Map.class);
			// Returns false both when no log row exists for fid and when no section found a
			// change. In either case the record is deleted below and nothing else is written.
			boolean existsDiff = saveDiffDetail(fid, diffMap);
			if(!existsDiff){
				//无变更则不记录
				PermLogService.del(Sets.newHashSet(fid));
				return;
			}
			//转换其他类型数据
			String langStr = (String) diffMap.get("langStr");
			
			ObjectMapper influenUserIdSetMapper = new ObjectMapper();
			// Serialising the untyped value and reading it back converts it to List<String>. If
			// the key is absent, get returns null, Jackson writes the text null, and readValue
			// returns null, which the next line handles.
			List<String> influenUserIdSet = influenUserIdSetMapper.readValue(influenUserIdSetMapper.writeValueAsString(diffMap.get("influenUserIdSet")), influenUserIdSetMapper.getTypeFactory().constructParametricType(List.class, String.class));
			// User ids arrive as strings and become Longs, so ["1001","1002","1001"] gives {1001,
			// 1002}. Duplicates collapse in the set. A null or empty list gives an empty set, and
			// a non-numeric id throws NumberFormatException, which the catch below records.
			Set<Long> influenUser = null != influenUserIdSet && !influenUserIdSet.isEmpty() ? influenUserIdSet.stream().map(Long::valueOf).collect(Collectors.toSet()) : Collections.emptySet();
			//影响用户详情
			List<User> userList = UserHelper.getUserListBySet(influenUser, langStr);
			// Stores the resolved user list against the same log id fid.
			saveInfluenceUser(fid, userList);
			// Status is set to success before permChangedExt runs. If that call throws, the catch
			// below overwrites the status with the exception message.
			GenDiffService.updateHasGenDiff(fid, "success");
			//记录变更日志
			permChangedExt("perm_role", uncompress, fid);

		} catch (Exception e) {
			log.warn("CommonRoleAssignOrgUserLogDiffHandler.saveLogDiff error", e);
			// Records the exception message in place of "success", so a failed run can be told
			// apart by its status. The message may be null for some exceptions.
			GenDiffService.updateHasGenDiff(fid, e.getMessage());
		}		
	}
	
	/**
	 * Loads the shared lookup maps, decodes every section of diffMap, and calls each section
	 * writer. It returns true if any section reported a change. Every failure is logged and
	 * rethrown as KDBizException with code "0" and the original message.
	 */
	private boolean saveDiffDetail(Long fid,Map<String, Object> diffMap) {
		try {
			Map<String,String> selectField=new HashMap<>(8);
			selectField.put("fbusi_type", "fbusi_type");
			// Only the presence of a result matters. The fbusi_type value itself is not read
			// anywhere in this method.
			Map<String, String> results = PermLogService.selectSingleFromPermLog(selectField, fid);
			//判断日志是否存在，不存在则不记录
			if(null==results || results.isEmpty()) return false;
			String langStr = (String)diffMap.get("langStr");
			//通用名称
			Map<String, String> appIdNameMap = AppHelper.getAllAppIdNameMap();
			Map<String, String> entityNameMap = FormHelper.getEntityNameMap(null,langStr);
			//基础公有缓存对象
			Map<String, DynamicObject> cloudMap = AppHelper.getCloudMap(null);
			Map<String, String> allPermitemMap = PermItemHelper.getAllPermItemIdNameMap();
			//解析数据,日志存在，则解析数据
			
			
			ObjectMapper baseInfoDB_preMapper = new ObjectMapper();
			//基础数据变更
			ComRole baseInfoDB_pre = baseInfoDB_preMapper.readValue(baseInfoDB_preMapper.writeValueAsString(diffMap.get("baseInfoDB_pre")), ComRole.class);
			// Both snapshots use the same round trip as the lists. A missing key yields a null
			// ComRole rather than an exception.
			ObjectMapper baseInfoDB_afterMapper = new ObjectMapper();
			ComRole baseInfoDB_after = baseInfoDB_afterMapper.readValue(baseInfoDB_afterMapper.writeValueAsString(diffMap.get("baseInfoDB_after")), ComRole.class);
			// Only compares the two snapshots and writes no rows. The function-permission section
			// called next reads its own three keys from diffMap.
			boolean baseInfoDiff = saveDiffDetail_baseInfo(fid, baseInfoDB_pre, baseInfoDB_after);
			//功能权限变更
			boolean funcPermDiff = saveDiffDetail_funcPerm(fid, diffMap, cloudMap, appIdNameMap, entityNameMap, allPermitemMap);
			//字段权限列表变更
			ObjectMapper delFieldPermMapper = new ObjectMapper();
			// Same round-trip conversion as the user ids. A missing key gives null, and the next
			// line replaces it.
			List<FieldPerm> delFieldPerm = delFieldPermMapper.readValue(delFieldPermMapper.writeValueAsString(diffMap.get("delFieldPerm")), delFieldPermMapper.getTypeFactory().constructParametricType(List.class, FieldPerm.class));
			// An empty list in place of null lets the section methods stream and loop without null
			// checks.
			delFieldPerm = null==delFieldPerm ? new ArrayList<>(0) : delFieldPerm;
			ObjectMapper addFieldPermMapper = new ObjectMapper();
			List<FieldPerm> addFieldPerm = addFieldPermMapper.readValue(addFieldPermMapper.writeValueAsString(diffMap.get("addFieldPerm")), addFieldPermMapper.getTypeFactory().constructParametricType(List.class, FieldPerm.class));
			addFieldPerm = null==addFieldPerm ? new ArrayList<>(0) : addFieldPerm;
			// Passed to FormHelper.getEntityFieldNameMultiEnt in both the field-permission and the
			// data-rule-property sections. Whatever that helper stores in it during the first
			// section is therefore available to the second.
			Map<String, Map<String, Object>> hasLoadMap=new HashMap<>(8);
			boolean fieldPermDiff = saveDiffDetail_fieldPerm(fid, delFieldPerm, addFieldPerm, cloudMap, appIdNameMap, entityNameMap, allPermitemMap, hasLoadMap);
			//字段权限方案列表变更
			ObjectMapper delFpsMapper = new ObjectMapper();
			// The scheme lists are read from the keys delFpsPerm and addFpsPerm.
			List<FieldPermScheme> delFps = delFpsMapper.readValue(delFpsMapper.writeValueAsString(diffMap.get("delFpsPerm")), delFpsMapper.getTypeFactory().constructParametricType(List.class, FieldPermScheme.class));
			delFps = null==delFps ? new ArrayList<>(0) : delFps;
			ObjectMapper addFpsMapper = new ObjectMapper();
			List<FieldPermScheme> addFps = addFpsMapper.readValue(addFpsMapper.writeValueAsString(diffMap.get("addFpsPerm")), addFpsMapper.getTypeFactory().constructParametricType(List.class, FieldPermScheme.class));
			addFps = null==addFps ? new ArrayList<>(0) : addFps;
			// The scheme section fetches scheme names itself, so it needs no permission item map.
			boolean fpsDiff = saveDiffDetail_fps(fid, delFps, addFps, cloudMap, appIdNameMap, entityNameMap);
			//新版数据规则列表变更
			ObjectMapper delNewDrPermMapper = new ObjectMapper();
			// The data-rule diff comes in six lists: deleted, added and updated for rules, and the
			// same three for rule properties. Each defaults to an empty list.
			List<NewDrPerm> delNewDrPerm = delNewDrPermMapper.readValue(delNewDrPermMapper.writeValueAsString(diffMap.get("delNewDrPerm")), delNewDrPermMapper.getTypeFactory().constructParametricType(List.class, NewDrPerm.class));
			delNewDrPerm = null==delNewDrPerm ? new ArrayList<>(0) : delNewDrPerm;
			ObjectMapper addNewDrPermMapper = new ObjectMapper();
			List<NewDrPerm> addNewDrPerm = addNewDrPermMapper.readValue(addNewDrPermMapper.writeValueAsString(diffMap.get("addNewDrPerm")), addNewDrPermMapper.getTypeFactory().constructParametricType(List.class, NewDrPerm.class));
			addNewDrPerm = null==addNewDrPerm ? new ArrayList<>(0) : addNewDrPerm;
			ObjectMapper updateNewDrPermMapper = new ObjectMapper();
			List<NewDrPerm> updateNewDrPerm = updateNewDrPermMapper.readValue(updateNewDrPermMapper.writeValueAsString(diffMap.get("updateNewDrPerm")), updateNewDrPermMapper.getTypeFactory().constructParametricType(List.class, NewDrPerm.class));
			updateNewDrPerm = null==updateNewDrPerm ? new ArrayList<>(0) : updateNewDrPerm;
			ObjectMapper delNewDrPrPermMapper = new ObjectMapper();
			List<NewDrPrPerm> delNewDrPrPerm = delNewDrPrPermMapper.readValue(delNewDrPrPermMapper.writeValueAsString(diffMap.get("delNewDrPrPerm")), delNewDrPrPermMapper.getTypeFactory().constructParametricType(List.class, NewDrPrPerm.class));
			delNewDrPrPerm = null==delNewDrPrPerm ? new ArrayList<>(0) : delNewDrPrPerm;
			ObjectMapper addNewDrPrPermMapper = new ObjectMapper();
			List<NewDrPrPerm> addNewDrPrPerm = addNewDrPrPermMapper.readValue(addNewDrPrPermMapper.writeValueAsString(diffMap.get("addNewDrPrPerm")), addNewDrPrPermMapper.getTypeFactory().constructParametricType(List.class, NewDrPrPerm.class));
			addNewDrPrPerm = null==addNewDrPrPerm ? new ArrayList<>(0) : addNewDrPrPerm;
			ObjectMapper updateNewDrPrPermMapper = new ObjectMapper();
			List<NewDrPrPerm> updateNewDrPrPerm = updateNewDrPrPermMapper.readValue(updateNewDrPrPermMapper.writeValueAsString(diffMap.get("updateNewDrPrPerm")), updateNewDrPrPermMapper.getTypeFactory().constructParametricType(List.class, NewDrPrPerm.class));
			updateNewDrPrPerm = null==updateNewDrPrPerm ? new ArrayList<>(0) : updateNewDrPrPerm;
			//数据规则
			Set<Long> drIdSet=new HashSet<>(8);
			// Each record carries two rule ids. getDataRuleId is the rule after the change, and
			// getDataRuleName holds the earlier rule's id as a numeric string. Both go into one
			// set, so a single query names every rule. A non-numeric name throws
			// NumberFormatException, which is wrapped below.
			for (final NewDrPerm newDrPerm : delNewDrPerm) {
				drIdSet.add(newDrPerm.getDataRuleId());
				//前数据规则
				drIdSet.add(Long.valueOf(newDrPerm.getDataRuleName()));
			}
			for (final NewDrPerm newDrPerm : addNewDrPerm) {
				drIdSet.add(newDrPerm.getDataRuleId());
				//前数据规则
				drIdSet.add(Long.valueOf(newDrPerm.getDataRuleName()));
			}
			for (final NewDrPerm newDrPerm : updateNewDrPerm) {
				drIdSet.add(newDrPerm.getDataRuleId());
				//前数据规则
				drIdSet.add(Long.valueOf(newDrPerm.getDataRuleName()));
			}
			
			for (final NewDrPrPerm newDrPrPerm : delNewDrPrPerm) {
				drIdSet.add(newDrPrPerm.getDataRuleId());
				//前数据规则
				drIdSet.add(Long.valueOf(newDrPrPerm.getDataRuleName()));
			}
			for (final NewDrPrPerm newDrPrPerm : addNewDrPrPerm) {
				drIdSet.add(newDrPrPerm.getDataRuleId());
				//前数据规则
				drIdSet.add(Long.valueOf(newDrPrPerm.getDataRuleName()));
			}
			for (final NewDrPrPerm newDrPrPerm : updateNewDrPrPerm) {
				drIdSet.add(newDrPrPerm.getDataRuleId());
				//前数据规则
				drIdSet.add(Long.valueOf(newDrPrPerm.getDataRuleName()));
			}
			// One lookup for all collected ids, keyed by rule id. The converters read the rule
			// name from the "fname" entry of each value map.
			Map<Long, Map<String, Object>> dataRuleMap = DrHelper.getDataRuleMap(new ArrayList<>(drIdSet));
			
			//数据规则明细
			boolean drDiff = saveDiffDetail_DR(fid, delNewDrPerm, addNewDrPerm, updateNewDrPerm, cloudMap, appIdNameMap, entityNameMap, allPermitemMap,dataRuleMap);
			//数据规则属性明细
			boolean drprDiff = saveDiffDetail_DRProp(fid, delNewDrPrPerm, addNewDrPrPerm, updateNewDrPrPerm, cloudMap, appIdNameMap, entityNameMap, allPermitemMap,dataRuleMap,hasLoadMap);
			//授权范围列表
			ObjectMapper delComRoleAdminGrpMapper = new ObjectMapper();
			// Authorization-scope lists in three kinds: deleted, added and updated. Each defaults
			// to an empty list like the others.
			List<ComRoleAdminGrp> delComRoleAdminGrp = delComRoleAdminGrpMapper.readValue(delComRoleAdminGrpMapper.writeValueAsString(diffMap.get("delComRoleAdminGrp")), delComRoleAdminGrpMapper.getTypeFactory().constructParametricType(List.class, ComRoleAdminGrp.class));
			delComRoleAdminGrp = null==delComRoleAdminGrp ? new ArrayList<>(0) : delComRoleAdminGrp;
			ObjectMapper addComRoleAdminGrpMapper = new ObjectMapper();
			List<ComRoleAdminGrp> addComRoleAdminGrp = addComRoleAdminGrpMapper.readValue(addComRoleAdminGrpMapper.writeValueAsString(diffMap.get("addComRoleAdminGrp")), addComRoleAdminGrpMapper.getTypeFactory().constructParametricType(List.class, ComRoleAdminGrp.class));
			addComRoleAdminGrp = null==addComRoleAdminGrp ? new ArrayList<>(0) : addComRoleAdminGrp;
			ObjectMapper updateComRoleAdminGrpMapper = new ObjectMapper();
			List<ComRoleAdminGrp> updateComRoleAdminGrp = updateComRoleAdminGrpMapper.readValue(updateComRoleAdminGrpMapper.writeValueAsString(diffMap.get("updateComRoleAdminGrp")), updateComRoleAdminGrpMapper.getTypeFactory().constructParametricType(List.class, ComRoleAdminGrp.class));
			updateComRoleAdminGrp = null==updateComRoleAdminGrp ? new ArrayList<>(0) : updateComRoleAdminGrp;
			// Role ids and admin group ids from all three lists are gathered so that each kind is
			// resolved by one batch lookup.
			Set<String> roleIdSet=new HashSet<>(8);
			Set<String> admGrpIdSet=new HashSet<>(8);
			if(CollectionUtils.isNotEmpty(delComRoleAdminGrp)) {
				for (final ComRoleAdminGrp adminGrp : delComRoleAdminGrp) {
					roleIdSet.add(adminGrp.getRoleId());
					admGrpIdSet.add(adminGrp.getAdminGroupId());
				}
			}
			if(CollectionUtils.isNotEmpty(addComRoleAdminGrp)) {
				for (final ComRoleAdminGrp adminGrp : addComRoleAdminGrp) {
					roleIdSet.add(adminGrp.getRoleId());
					admGrpIdSet.add(adminGrp.getAdminGroupId());
				}
			}
			if(CollectionUtils.isNotEmpty(updateComRoleAdminGrp)) {
				for (final ComRoleAdminGrp adminGrp : updateComRoleAdminGrp) {
					roleIdSet.add(adminGrp.getRoleId());
					admGrpIdSet.add(adminGrp.getAdminGroupId());
				}
			}
			// The result is keyed by the role id string, which is how fullComRoleAdminGrp looks up
			// each row.
			Map<String, ComRole> comRoleBaseMap = PermRoleHelper.getComRoleBaseMap(roleIdSet, null);
			// A null or non-numeric admin group id throws NumberFormatException here. The catch
			// below wraps it.
			Set<Long> admGrpIdLongSet = admGrpIdSet.stream().map(Long::valueOf).collect(Collectors.toSet());
			Map<Long, AdmGroup> admGroupInfoMap = AdminGroupHelper.getAdmGroupInfoMap(admGrpIdLongSet);
			boolean admGrpDiff = saveDiffDetail_admGrp(fid, delComRoleAdminGrp, addComRoleAdminGrp, updateComRoleAdminGrp, comRoleBaseMap, admGroupInfoMap);
			// Every section has already run and written its rows by this point. The OR only
			// combines the flags, so one changed section is enough to keep the log.
			return baseInfoDiff || funcPermDiff || fieldPermDiff || fpsDiff || drDiff || drprDiff || admGrpDiff;
		} catch (Exception ex) {
			log.warn("CommonRoleLogDiffHandler.saveDiffDetail error,", ex);
			// Any failure, including one from a section method that has already wrapped it,
			// becomes a KDBizException with code "0", which saveLogDiff catches.
			throw new KDBizException(new ErrorCode("0", ex.getMessage()));
	    }
	}
	
	/**
	 * Reports a change when the two snapshots are not equal under Objects.equals, which counts two
	 * nulls as equal. It writes nothing, so a base-info change only stops the log from being
	 * deleted.
	 */
	private boolean saveDiffDetail_baseInfo(Long fid,ComRole baseInfoDB_pre,ComRole baseInfoDB_after) {
		if(Objects.equals(baseInfoDB_pre, baseInfoDB_after)){
			return false;
		}
		return true;
	}
	
	/**
	 * Writes authorization-scope changes, meaning a role's admin groups. The three lists are
	 * filled in place by fullComRoleAdminGrp and merged into one list, in the order deleted,
	 * added, updated. Each row is inserted into t_perm_log_diff_roleadmgr. Returns false without
	 * writing when all three lists are empty.
	 */
	private boolean saveDiffDetail_admGrp(Long fid, List<ComRoleAdminGrp> delComRoleAdminGrp, List<ComRoleAdminGrp> addComRoleAdminGrp,
			List<ComRoleAdminGrp> updateComRoleAdminGrp,Map<String, ComRole> comRoleBaseMap, Map<Long, AdmGroup> admGroupInfoMap) {
		try {
			String delDescConst = ConstantsHelper.getDel();
			String addDescConst = ConstantsHelper.getAdd();
			String updateDescConst = ConstantsHelper.getUpdate();
			EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
			EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
			EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
			String useScopeRangeDesc = ConstantsHelper.getUseScopeRange();
			String yesDesc = ConstantsHelper.getYesDesc();
			String noDesc = ConstantsHelper.getNoDesc();
			// The list of deleted rows also collects the added and updated rows. Its order sets
			// which generated id each row receives.
			List<ComRoleAdminGrp> del = delComRoleAdminGrp.stream().map(x -> {
				return fullComRoleAdminGrp(comRoleBaseMap, admGroupInfoMap, delDescConst, useScopeRangeDesc, delDCTEnum,
						yesDesc, noDesc, x);
			}).collect(Collectors.toList());
			if(CollectionUtils.isNotEmpty(addComRoleAdminGrp)) {
				List<ComRoleAdminGrp> add = addComRoleAdminGrp.stream().map(x -> {
					return fullComRoleAdminGrp(comRoleBaseMap, admGroupInfoMap, addDescConst, useScopeRangeDesc, addDCTEnum,
							yesDesc, noDesc, x);
				}).collect(Collectors.toList());
				del.addAll(add);
			}
			if(CollectionUtils.isNotEmpty(updateComRoleAdminGrp)) {
				List<ComRoleAdminGrp> update = updateComRoleAdminGrp.stream().map(x -> {
					return fullComRoleAdminGrp(comRoleBaseMap, admGroupInfoMap, updateDescConst, useScopeRangeDesc, updateDCTEnum,
							yesDesc, noDesc, x);
				}).collect(Collectors.toList());
				del.addAll(update);
			}
			// All three inputs are empty, so nothing is inserted and no ids are generated.
			if(null==del || del.isEmpty()) return false;
			StringBuilder sb=new StringBuilder();
			sb.append("insert into ").append("t_perm_log_diff_roleadmgr");
			sb.append("(fid, fperm_logid, frole_id, frole_number, frole_name, fadmingroup_id, fadmingroup_num, fadmingroup_name, fmodifiable, fmodifiable_desc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
			sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int size = del.size();
			// One generated id per row: ids[i] is the primary key of row i, so size must equal the
			// number of rows.
			long[] ids = ID.genLongIds(size);
			List<Object[]> paramList = new ArrayList<>(size);
			LocalDateTime curTime = LocalDateTime.now();
			Object[] obj = null;
			for(int i=0;i<size;i++){
				ComRoleAdminGrp one = del.get(i);
				String roleId = StrUtil.nullAbleStr(one.getRoleId());
				String roleName = StrUtil.nullAbleStr(one.getRoleName());
				String roleNumber = StrUtil.nullAbleStr(one.getRoleNumber());
				String adminGroupId = StrUtil.nullAbleStr(one.getAdminGroupId());
				String adminGroupName = StrUtil.nullAbleStr(one.getAdminGroupName());
				String adminGroupNumber = StrUtil.nullAbleStr(one.getAdminGroupNumber());
				// The flag is stored as a boolean, and its yes/no text, set in
				// fullComRoleAdminGrp, goes in its own column.
				boolean modifiable = one.isModifiable();
				String modifiableDesc = StrUtil.nullAbleStr(one.getModifiableDesc());
				String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
				// Values must follow the column list exactly. Role number comes before role name
				// here, and an empty admin group id is stored as 0. For example, admin group id
				// "42" becomes 42L, while "" becomes 0L.
				obj = new Object[] {ids[i], fid, roleId, roleNumber, roleName, StringUtils.isEmpty(adminGroupId)?0L:Long.parseLong(adminGroupId), adminGroupNumber,
						adminGroupName, modifiable, modifiableDesc,
						opDesc, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
				paramList.add(obj);
			}
			// Written to the log database route with the named batch-size constant, where the
			// other sections in this class pass null.
			SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log,true);
			return true;
		} catch (Exception e) {
			log.warn("CommonRoleLogDiffHandler.saveDiffDetail_admGrp error,", e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
	}
	
	/**
	 * Writes data-rule property changes. Each deleted, added or updated NewDrPrPerm is converted
	 * by newDrPrPerm2Prop, the results are merged in that order, and they are inserted into
	 * t_perm_log_diff_newdrprop. Returns false when all three lists are empty.
	 */
	private boolean saveDiffDetail_DRProp(Long fid,List<NewDrPrPerm> delList,List<NewDrPrPerm> addList,List<NewDrPrPerm> updateList,Map<String, DynamicObject> cloudMap,
			 Map<String, String> appIdNameMap, Map<String, String> entityNameMap, Map<String, String> allPermitemMap, Map<Long, Map<String, Object>> dataRuleMap,
			Map<String, Map<String, Object>> hasLoadMap) {
		try {
			String delDescConst = ConstantsHelper.getDel();
			String addDescConst = ConstantsHelper.getAdd();
			String updateDescConst = ConstantsHelper.getUpdate();
			EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
			EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
			EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
			String dataRuleDesc = ConstantsHelper.getDataRule();
			// dataRuleMap must already hold the ids from these lists, because the converter only
			// reads from it and an unknown id produces an empty rule name.
			List<LogNewDataRuleProp> del = delList.stream().map(x -> {
				return newDrPrPerm2Prop(cloudMap, appIdNameMap, entityNameMap, dataRuleMap,hasLoadMap, delDescConst,
						dataRuleDesc, delDCTEnum, x);
			}).collect(Collectors.toList());
			List<LogNewDataRuleProp> add = addList.stream().map(x -> {
				return newDrPrPerm2Prop(cloudMap, appIdNameMap, entityNameMap, dataRuleMap,hasLoadMap, addDescConst, dataRuleDesc,
						addDCTEnum, x);
			}).collect(Collectors.toList());
			List<LogNewDataRuleProp> update = updateList.stream().map(x -> {
				return newDrPrPerm2Prop(cloudMap, appIdNameMap, entityNameMap, dataRuleMap,hasLoadMap, updateDescConst, dataRuleDesc,
						updateDCTEnum, x);
			}).collect(Collectors.toList());
			// Merged in the order deleted, added, updated, which is the order in which rows
			// receive ids.
			del.addAll(add);
			del.addAll(update);
			if(null ==del || del.isEmpty()) return false;
			
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append("t_perm_log_diff_newdrprop");
			sb.append(
					"(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, fprop_key, "
							+ "fprop_name, fprop_entnum, fprop_entname, fpre_data_ruleid, fpre_data_rulename, "
							+ "fafter_data_ruleid, fafter_data_rulename, fcreate_time, fdatachange_type, fdatachange_type_desc)");
			// Nineteen placeholders, one for each column listed above.
			sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int size = del.size();
			long[] ids = ID.genLongIds(size);
			List<Object[]> paramList = new ArrayList<>(size);
			LocalDateTime curTime = LocalDateTime.now();
			Object[] obj = null;
			for (int i = 0; i < size; i++) {
				LogNewDataRuleProp one = del.get(i);
				String cloudId = StrUtil.nullAbleStr(one.getCloudId());
				String cloudName = StrUtil.nullAbleStr(one.getCloudName());
				String appId = StrUtil.nullAbleStr(one.getAppId());
				String appName = StrUtil.nullAbleStr(one.getAppName());
				String entityId = StrUtil.nullAbleStr(one.getEntityId());
				String entityName = StrUtil.nullAbleStr(one.getEntityName());
				String propKey = StrUtil.nullAbleStr(one.getPropKey());
				String propName = StrUtil.nullAbleStr(one.getPropName());
				String propEntNum = StrUtil.nullAbleStr(one.getPropEntNum());
				String propEntName = StrUtil.nullAbleStr(one.getPropEntName());
				String preDataRuleName = StrUtil.nullAbleStr(one.getPreDataRuleName());
				String afterDataRuleName = StrUtil.nullAbleStr(one.getAfterDataRuleName());
				
				// The two rule ids go in as Long objects next to their names: the earlier rule
				// first, then the later one.
				obj = new Object[] { ids[i], fid, cloudId, cloudName, appId, appName, entityId, entityName, propKey,
						propName, propEntNum, propEntName, one.getPreDataRuleId(), preDataRuleName,
						one.getAfterDataRuleId(), afterDataRuleName, curTime, one.getDataChangeType().getType(),
						one.getDataChangeTypeDesc() };
				paramList.add(obj);
			}
			// Batch size is passed as null, as in the other detail writers except the
			// authorization-scope one.
			SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log,true);
			return true;
		} catch (Exception e) {
			log.warn("CommonRoleLogDiffHandler.saveDiffDetail_DRProp error,", e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
		
	}
	
	/**
	 * Fills display fields on the given row and returns the same object, so the input lists are
	 * changed in place. A role or admin group missing from the lookup maps leaves its name and
	 * number as empty strings, not null.
	 */
	private ComRoleAdminGrp fullComRoleAdminGrp(Map<String, ComRole> comRoleBaseMap,
			Map<Long, AdmGroup> admGroupInfoMap, String descConst, String useScopeRangeDesc,
			EnumsDataChangeType DCTEnum, String yesDesc, String noDesc, ComRoleAdminGrp one) {
		String roleName="";
		String roleNumber="";
		String adminGroupName="";
		String adminGroupNumber="";
		String modifiableDesc="";
		String roleId = StrUtil.nullAbleStr(one.getRoleId());
		// The lookup uses the same string form of the role id that was collected for
		// getComRoleBaseMap.
		ComRole comRole = comRoleBaseMap.get(roleId);
		if(null !=comRole) {
			roleName = comRole.getName();
			roleNumber = comRole.getNumber();
		}
		String adminGroupId = StrUtil.nullAbleStr(one.getAdminGroupId());
		// Long.valueOf throws NumberFormatException for an empty or non-numeric admin group id. In
		// that case the whole section fails and is wrapped by the caller.
		AdmGroup admGroup = admGroupInfoMap.get(Long.valueOf(adminGroupId));
		if(null !=admGroup) {
			adminGroupName = admGroup.getName();
			adminGroupNumber = admGroup.getNumber();
		}
		boolean modifiable = one.isModifiable();
		// The yes or no text is picked from the modifiable flag on the row itself, not from any
		// lookup.
		modifiableDesc = modifiable ? yesDesc : noDesc;
		one.setRoleName(roleName);
		one.setRoleNumber(roleNumber);
		one.setAdminGroupName(adminGroupName);
		one.setAdminGroupNumber(adminGroupNumber);
		one.setModifiableDesc(modifiableDesc);
		one.setDataChangeType(DCTEnum);
		one.setDataChangeTypeDesc(descConst);
		// The operation text joins the change-type text and the scope text. For example, the add
		// constant followed by the use-scope text gives the add description for this row.
		one.setOpDesc(descConst + useScopeRangeDesc);
		return one;
	}
	
	/**
	 * Builds one log row from a data-rule property record. It names the cloud, app, entity,
	 * property and property entity, and resolves both the earlier and the later rule names from
	 * dataRuleMap.
	 */
	private static LogNewDataRuleProp newDrPrPerm2Prop(Map<String, DynamicObject> cloudMap,
			Map<String, String> appIdNameMap, Map<String, String> entityNameMap, Map<Long, Map<String, Object>> dataRuleMap,
			Map<String, Map<String, Object>> hasLoadMap, String descConst, String dataRuleDesc,
			EnumsDataChangeType DCTEnum, NewDrPrPerm x) {
		LogNewDataRuleProp lfp = new LogNewDataRuleProp();
		String appId = x.getAppId();
		String entityNumber = x.getEntityNumber();
		String propKey = x.getPropKey();
		String propEntNum = x.getPropEntNum();
		Long afterDataRuleId = x.getDataRuleId();
		// Despite the getter name, this value is the earlier rule's id as a numeric string. It is
		// parsed further down.
		String preDataRuleId = x.getDataRuleName();
		
		// The row's own cloud id is the default. A cloudMap entry for the app replaces it and also
		// supplies the cloud name.
		lfp.setCloudId(x.getCloudId());
		DynamicObject cloud = cloudMap.get(appId);
		if (null != cloud) {
			lfp.setCloudId(cloud.getString("bizcloud.id"));
			lfp.setCloudName(cloud.getString("bizcloud.name"));
		}
		
		lfp.setAppId(appId);
		lfp.setAppName(appIdNameMap.get(appId));
		
		lfp.setEntityId(entityNumber);
		lfp.setEntityName(entityNameMap.get(entityNumber));
		
		lfp.setPropKey(propKey);
		// Resolves the property's display name through FormHelper, using the shared hasLoadMap
		// that the field-permission section also used.
		String propName = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityNumber, propKey);
		lfp.setPropName(propName);
		
		lfp.setPropEntNum(propEntNum);
		// The property's entity number is named through the same entityNameMap as the main entity,
		// and is null if it is unknown.
		lfp.setPropEntName(entityNameMap.get(propEntNum));
		
		// Throws NumberFormatException on a non-numeric value. That cannot be reached if the same
		// value already parsed during id collection in saveDiffDetail.
		Long preDataRuleIdL = Long.valueOf(preDataRuleId);
		lfp.setPreDataRuleId(preDataRuleIdL);
		Map<String, Object> preDataRuleMap = dataRuleMap.get(preDataRuleIdL);
		// A missing or empty rule entry gives an empty name rather than null, so a deleted rule
		// still produces a row.
		String preDataRuleName = null != preDataRuleMap && !preDataRuleMap.isEmpty() ? (String)preDataRuleMap.get("fname") : "";
		lfp.setPreDataRuleName(preDataRuleName);
		
		lfp.setAfterDataRuleId(afterDataRuleId);
		Map<String, Object> afterDataRuleMap = dataRuleMap.get(afterDataRuleId);
		// The later rule is resolved the same way, using the Long id taken directly from the
		// record.
		String afterDataRuleName = null != afterDataRuleMap && !afterDataRuleMap.isEmpty() ? (String)afterDataRuleMap.get("fname") : "";
		lfp.setAfterDataRuleName(afterDataRuleName);
		
		lfp.setDataChangeType(DCTEnum);
		lfp.setDataChangeTypeDesc(descConst);
		lfp.setOpDesc(descConst + dataRuleDesc);
		return lfp;
	}
	
	/**
	 * Writes data-rule changes for permission items. Each deleted, added or updated NewDrPerm is
	 * converted by newDrPerm2DR, merged in that order, and inserted into t_perm_log_diff_newdr.
	 * Returns false when there are no rows.
	 */
	private boolean saveDiffDetail_DR(Long fid, List<NewDrPerm> delList, List<NewDrPerm> addList,
			List<NewDrPerm> updateList, Map<String, DynamicObject> cloudMap, Map<String, String> appIdNameMap,
			Map<String, String> entityNameMap, Map<String, String> allPermitemMap, Map<Long, Map<String, Object>> dataRuleMap) {
		try {
			String delDescConst = ConstantsHelper.getDel();
			String addDescConst = ConstantsHelper.getAdd();
			String updateDescConst = ConstantsHelper.getUpdate();
			EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
			EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
			EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
			String dataRuleDesc = ConstantsHelper.getDataRule();
			// Each list maps with its own change-type text and enum. The record-to-row logic is
			// shared in newDrPerm2DR.
			List<LogNewDataRule> del = delList.stream().map(x -> {
				return newDrPerm2DR(cloudMap, appIdNameMap, entityNameMap, allPermitemMap, dataRuleMap, delDescConst,
						dataRuleDesc, delDCTEnum, x);
			}).collect(Collectors.toList());
			List<LogNewDataRule> add = addList.stream().map(x -> {
				return newDrPerm2DR(cloudMap, appIdNameMap, entityNameMap, allPermitemMap, dataRuleMap, addDescConst, dataRuleDesc,
						addDCTEnum, x);
			}).collect(Collectors.toList());
			List<LogNewDataRule> update = updateList.stream().map(x -> {
				return newDrPerm2DR(cloudMap, appIdNameMap, entityNameMap, allPermitemMap, dataRuleMap, updateDescConst, dataRuleDesc,
						updateDCTEnum, x);
			}).collect(Collectors.toList());
			del.addAll(add);
			del.addAll(update);
			// All three lists were empty, so nothing is inserted.
			if (null == del || del.isEmpty()) return false;
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append("t_perm_log_diff_newdr");
			sb.append(
					"(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, fperm_item_id, fperm_item_name, fpre_data_ruleid, "
					+ "fpre_data_rulename, fafter_data_ruleid, fafter_data_rulename, fcreate_time, fdatachange_type, fdatachange_type_desc)");
			// Seventeen placeholders, one for each listed column.
			sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int size = del.size();
			long[] ids = ID.genLongIds(size);
			List<Object[]> paramList = new ArrayList<>(size);
			LocalDateTime curTime = LocalDateTime.now();
			Object[] obj = null;
			for (int i = 0; i < size; i++) {
				LogNewDataRule one = del.get(i);
				String cloudId = StrUtil.nullAbleStr(one.getCloudId());
				String cloudName = StrUtil.nullAbleStr(one.getCloudName());
				String appId = StrUtil.nullAbleStr(one.getAppId());
				String appName = StrUtil.nullAbleStr(one.getAppName());
				String entityId = StrUtil.nullAbleStr(one.getEntityId());
				String entityName = StrUtil.nullAbleStr(one.getEntityName());
				String permItemId = StrUtil.nullAbleStr(one.getPermItemId());
				String permItemName = StrUtil.nullAbleStr(one.getPermItemName());
				String preDataRuleName = StrUtil.nullAbleStr(one.getPreDataRuleName());
				String afterDataRuleName = StrUtil.nullAbleStr(one.getAfterDataRuleName());
				
				// The values array follows the column list. The permission item id and name take
				// the place held by the property columns in the property table.
				obj = new Object[] { ids[i], fid, cloudId, cloudName, appId, appName, entityId, entityName, permItemId,
						permItemName, one.getPreDataRuleId(), preDataRuleName,
						one.getAfterDataRuleId(), afterDataRuleName, curTime, one.getDataChangeType().getType(),
						one.getDataChangeTypeDesc() };
				paramList.add(obj);
			}
			// Written to the log route with a null batch size.
			SqlUtil.syncInsert(paramList, sb.toString(), null, DBRoute.log,true);
			return true;
		} catch (Exception e) {
			log.warn("CommonRoleLogDiffHandler.saveDiffDetail_DR error,", e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
	}
	
	/**
	 * Builds one log row from a data-rule record, in the same way as newDrPrPerm2Prop, but it
	 * names the permission item through allPermitemMap instead of a property.
	 */
	private static LogNewDataRule newDrPerm2DR(Map<String, DynamicObject> cloudMap,
			Map<String, String> appIdNameMap, Map<String, String> entityNameMap, Map<String, String> allPermitemMap,
			Map<Long, Map<String, Object>> dataRuleMap, String descConst, String dataRuleDesc,
			EnumsDataChangeType DCTEnum, NewDrPerm x) {
		LogNewDataRule lfp = new LogNewDataRule();
		String appId = x.getAppId();
		String entityNumber = x.getEntityNumber();
		String permItemId = x.getPermItemId();
		Long afterDataRuleId = x.getDataRuleId();
		// The earlier rule's id is held as a numeric string in the name field. It is parsed and
		// resolved below.
		String preDataRuleId = x.getDataRuleName();
		
		// The record's cloud id is the default, and it is replaced when cloudMap has an entry for
		// the app.
		lfp.setCloudId(x.getCloudId());
		DynamicObject cloud = cloudMap.get(appId);
		if (null != cloud) {
			lfp.setCloudId(cloud.getString("bizcloud.id"));
			lfp.setCloudName(cloud.getString("bizcloud.name"));
		}
		
		lfp.setAppId(appId);
		lfp.setAppName(appIdNameMap.get(appId));
		
		lfp.setEntityId(entityNumber);
		lfp.setEntityName(entityNameMap.get(entityNumber));
		
		lfp.setPermItemId(permItemId);
		// An unknown permission item id leaves the name null until the insert loop converts it
		// with nullAbleStr.
		lfp.setPermItemName(allPermitemMap.get(permItemId));
		
		// Parsed into a Long for both the stored id and the dataRuleMap lookup key, because the
		// map is keyed by Long.
		Long preDataRuleIdL = Long.valueOf(preDataRuleId);
		lfp.setPreDataRuleId(preDataRuleIdL);
		Map<String, Object> preDataRuleMap = dataRuleMap.get(preDataRuleIdL);
		String preDataRuleName = null != preDataRuleMap && !preDataRuleMap.isEmpty() ? (String)preDataRuleMap.get("fname") : "";
		lfp.setPreDataRuleName(preDataRuleName);
		
		lfp.setAfterDataRuleId(afterDataRuleId);
		Map<String, Object> afterDataRuleMap = dataRuleMap.get(afterDataRuleId);
		String afterDataRuleName = null != afterDataRuleMap && !afterDataRuleMap.isEmpty() ? (String)afterDataRuleMap.get("fname") : "";
		lfp.setAfterDataRuleName(afterDataRuleName);
		
		lfp.setDataChangeType(DCTEnum);
		lfp.setDataChangeTypeDesc(descConst);
		lfp.setOpDesc(descConst + dataRuleDesc);
		return lfp;
	}
	
	/**
	 * Writes field-permission changes. Field permissions have only deleted and added lists, with
	 * no update kind. Each row is named and tagged and inserted into t_perm_log_diff_fieldperm.
	 * Returns false when both lists are empty.
	 */
	private boolean saveDiffDetail_fieldPerm(Long fid, List<FieldPerm> delList, List<FieldPerm> addList,
			Map<String, DynamicObject> cloudMap, Map<String, String> appIdNameMap, Map<String, String> entityNameMap,
			Map<String, String> allPermitemMap,Map<String, Map<String, Object>> hasLoadMap) {
		try {
			String delDescConst = ConstantsHelper.getDel();
			String addDescConst = ConstantsHelper.getAdd();
			EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
			EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
			String fieldPermDesc = ConstantsHelper.getFieldPerm();
			// The deleted and added mappings are the same apart from the change-type text and enum
			// they set.
			List<LogFieldPerm> del = delList.stream().map(x -> {
				LogFieldPerm lfp = new LogFieldPerm();
				String appId = x.getAppId();
				String entityNumber = x.getEntityNumber();
				String controlMode = x.getControlMode();
				String fieldName = x.getFieldName();
				
				lfp.setCloudId(x.getCloudId());
				DynamicObject cloud = cloudMap.get(appId);
				if (null != cloud) {
					lfp.setCloudId(cloud.getString("bizcloud.id"));
					lfp.setCloudName(cloud.getString("bizcloud.name"));
				}
				
				lfp.setAppId(appId);
				lfp.setAppName(appIdNameMap.get(appId));
				
				lfp.setEntityId(entityNumber);
				lfp.setEntityName(entityNameMap.get(entityNumber));
				
				lfp.setFieldName(fieldName);
				// The field's display name comes from FormHelper through the shared hasLoadMap,
				// which the data-rule-property section reuses later.
				String filedComment = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityNumber, fieldName);
				lfp.setFieldComment(filedComment);
				
				lfp.setControlMode(controlMode);
				// The control mode text is derived from the control mode code through
				// ConstantsHelper.
				lfp.setControlModeDesc(ConstantsHelper.getControlModelDesc(controlMode));
		
				lfp.setDataChangeType(delDCTEnum);
				lfp.setDataChangeTypeDesc(delDescConst);
				lfp.setOpDesc(delDescConst + fieldPermDesc);
				return lfp;
			}).collect(Collectors.toList());
			List<LogFieldPerm> add = addList.stream().map(x -> {
				LogFieldPerm lfp = new LogFieldPerm();
				String appId = x.getAppId();
				String entityNumber = x.getEntityNumber();
				String controlMode = x.getControlMode();
				String fieldName = x.getFieldName();
				
				lfp.setCloudId(x.getCloudId());
				DynamicObject cloud = cloudMap.get(appId);
				if (null != cloud) {
					lfp.setCloudId(cloud.getString("bizcloud.id"));
					lfp.setCloudName(cloud.getString("bizcloud.name"));
				}
				
				lfp.setAppId(appId);
				lfp.setAppName(appIdNameMap.get(appId));
				
				lfp.setEntityId(entityNumber);
				lfp.setEntityName(entityNameMap.get(entityNumber));
				
				lfp.setFieldName(fieldName);
				String filedComment = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityNumber, fieldName);
				lfp.setFieldComment(filedComment);
				
				lfp.setControlMode(controlMode);
				lfp.setControlModeDesc(ConstantsHelper.getControlModelDesc(controlMode));
		
				lfp.setDataChangeType(addDCTEnum);
				lfp.setDataChangeTypeDesc(addDescConst);
				lfp.setOpDesc(addDescConst + fieldPermDesc);
				return lfp;
			}).collect(Collectors.toList());
			// The added rows are appended after the deleted rows, which fixes their id order.
			del.addAll(add);
			if(null==del || del.isEmpty()) return false;
			
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ").append("t_perm_log_diff_fieldperm");
			sb.append(
					"(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, ffield_name, "
					+ "ffield_comment, fcontrol_mode, fcontrol_modedesc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
			// Sixteen placeholders, one for each column listed above.
			sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int size = del.size();
			long[] ids = ID.genLongIds(size);
			List<Object[]> paramList = new ArrayList<>(size);
			LocalDateTime curTime = LocalDateTime.now();
			Object[] obj = null;
			for(int i=0;i<size;i++){
				LogFieldPerm one = del.get(i);
				String cloudId = StrUtil.nullAbleStr(one.getCloudId());
				String cloudName = StrUtil.nullAbleStr(one.getCloudName());
				String appId = StrUtil.nullAbleStr(one.getAppId());
				String appName = StrUtil.nullAbleStr(one.getAppName());
				String entityId = StrUtil.nullAbleStr(one.getEntityId());
				String entityName = StrUtil.nullAbleStr(one.getEntityName());
				String fieldName = StrUtil.nullAbleStr(one.getFieldName());
				String fieldComment = StrUtil.nullAbleStr(one.getFieldComment());
				String controlMode = StrUtil.nullAbleStr(one.getControlMode());
				String controlModeDesc = StrUtil.nullAbleStr(one.getControlModeDesc());
				String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
				// Field name, then comment, then control mode and its text, in column order.
				obj = new Object[] {ids[i], fid, cloudId, cloudName, appId, appName, entityId, entityName,
						fieldName,fieldComment,
						controlMode, controlModeDesc,opDesc, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
				paramList.add(obj);
			}	
			// Written to the log route with a null batch size.
			SqlUtil.syncInsert(paramList, sb.toString(), null, DBRoute.log,true);
			return true;
		} catch (Exception e) {
			log.warn("CommonRoleLogDiffHandler.saveDiffDetail_fieldPerm error,", e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
	}
	
	/**
	 * Writes field-permission-scheme changes. It collects the scheme ids from both lists, fetches
	 * each scheme's current name and sensitive flag, fills the rows in place, and inserts them
	 * into t_perm_log_diff_fps. Returns false early when both lists are empty.
	 */
	private boolean saveDiffDetail_fps(Long fid,List<FieldPermScheme> delFps,List<FieldPermScheme> addFps,Map<String, DynamicObject> cloudMap,
			Map<String, String> appIdNameMap, Map<String, String> entityNameMap) {
		try {
			//权限方案
			Set<Long> fpsIdSet=new HashSet<>(8);
			// Ids from both lists go into one set, so a scheme that appears in both is fetched
			// once.
			if(null !=delFps && !delFps.isEmpty()){
				for (final FieldPermScheme delFp : delFps) {
					fpsIdSet.add(delFp.getId());
				}
			}
			if(null !=addFps && !addFps.isEmpty()){
				for (final FieldPermScheme addFp : addFps) {
					fpsIdSet.add(addFp.getId());
				}
			}
			// With no scheme ids there are no rows, so the function returns before any lookup or
			// insert.
			if(null == fpsIdSet || fpsIdSet.isEmpty()) return false;
			
			// Scheme details are fetched by id. A scheme that is not found leaves the name and
			// sensitive flag empty for its rows.
			Map<Long, FieldPermScheme> fpsMap = FieldPermSchemeHelper.getFpsMap(fpsIdSet);
			
			String delDescConst = ConstantsHelper.getDel();
			String addDescConst = ConstantsHelper.getAdd();
			EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
			EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
			String fpsDesc = ConstantsHelper.getFps();
			String fpsSensitiveOpDesc = ConstantsHelper.getFpsSensitive();
			
			for (final FieldPermScheme x : delFps) {
				String appId = x.getAppId();
				String entityNumber = x.getEntityNumber();
				DynamicObject cloud = cloudMap.get(appId);
				if (null != cloud) {
					x.setCloudId(cloud.getString("bizcloud.id"));
					x.setCloudName(cloud.getString("bizcloud.name"));
				}
				x.setAppName(appIdNameMap.get(appId));
				x.setEntityName(entityNameMap.get(entityNumber));
				
				// The row takes its name and sensitive flag from the fetched scheme, not from the
				// diff, and uses an empty string when the scheme is missing.
				FieldPermScheme fieldPermScheme = fpsMap.get(x.getId());
				x.setName(null == fieldPermScheme ? "" :fieldPermScheme.getName());
				String sensitive = null == fieldPermScheme ? "" : fieldPermScheme.getSensitive();
				x.setSensitive(sensitive);
				
				x.setDataChangeType(delDCTEnum);
				x.setDataChangeTypeDesc(delDescConst);
				// Only a sensitive value of exactly "1" selects the sensitive-scheme suffix. For
				// example, "1" gives the delete text plus the sensitive text, while "" or "0"
				// gives the delete text plus the plain scheme text.
				String opDescSuffix = StringUtils.isNotEmpty(sensitive) && Objects.equals("1", sensitive) ? fpsSensitiveOpDesc : fpsDesc;
				x.setOpDesc(delDescConst + opDescSuffix);
			}
			for (final FieldPermScheme x : addFps) {
				String appId = x.getAppId();
				String entityNumber = x.getEntityNumber();
				DynamicObject cloud = cloudMap.get(appId);
				if (null != cloud) {
					x.setCloudId(cloud.getString("bizcloud.id"));
					x.setCloudName(cloud.getString("bizcloud.name"));
				}
				x.setAppName(appIdNameMap.get(appId));
				x.setEntityName(entityNameMap.get(entityNumber));
				
				FieldPermScheme fieldPermScheme = fpsMap.get(x.getId());
				x.setName(null == fieldPermScheme ? "" :fieldPermScheme.getName());
				String sensitive = null == fieldPermScheme ? "" : fieldPermScheme.getSensitive();
				x.setSensitive(sensitive);
				
				x.setDataChangeType(addDCTEnum);
				x.setDataChangeTypeDesc(addDescConst);
				String opDescSuffix = StringUtils.isNotEmpty(sensitive) && Objects.equals("1", sensitive) ? fpsSensitiveOpDesc : fpsDesc;
				x.setOpDesc(addDescConst + opDescSuffix);
			}
			// Appends to the list passed in, so the caller's delFps now also holds the added
			// schemes, in the order deleted then added.
			delFps.addAll(addFps);
			if(null ==delFps || delFps.isEmpty()) return false;
			
			StringBuilder sb=new StringBuilder();
			sb.append("insert into ").append("t_perm_log_diff_fps");
			sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_num, fentity_name, ffpschemeid, ffpschemename, fsensitive, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
			// Fifteen placeholders, one for each column listed above.
			sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int size = delFps.size();
			long[] ids = ID.genLongIds(size);
			List<Object[]> paramList = new ArrayList<>(size);
			LocalDateTime curTime = LocalDateTime.now();
			Object[] obj = null;
			for(int i=0;i<size;i++){
				FieldPermScheme one = delFps.get(i);
				String cloudId = StrUtil.nullAbleStr(one.getCloudId());
				String cloudName = StrUtil.nullAbleStr(one.getCloudName());
				String appId = StrUtil.nullAbleStr(one.getAppId());
				String appName = StrUtil.nullAbleStr(one.getAppName());
				// Here the entity is stored by its number in the fentity_num column, unlike the
				// other tables, which use an entity id column.
				String entityNumber = StrUtil.nullAbleStr(one.getEntityNumber());
				String entityName = StrUtil.nullAbleStr(one.getEntityName());
				String ffpschemename = StrUtil.nullAbleStr(one.getName());
				String sensitive = StrUtil.nullAbleStr(one.getSensitive());
				String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
				// The scheme's own id goes in as ffpschemeid, next to its fetched name and
				// sensitive flag.
				obj = new Object[] {ids[i], fid, cloudId, cloudName, appId, appName, entityNumber, entityName,
						one.getId(),ffpschemename,sensitive, opDesc, curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
				paramList.add(obj);
			}
			// Written to the log route with a null batch size.
			SqlUtil.syncInsert(paramList, sb.toString(), null, DBRoute.log,true);
			return true;
		} catch (Exception e) {
			log.warn("CommonRoleLogDiffHandler.saveDiffDetail_fps error,", e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
	}
	
	/**
	 * Writes function-permission changes. It decodes its three lists from diffMap, names each row,
	 * and saves them through LogFuncPerm.save2DB under fid. Returns false when all lists are
	 * empty.
	 */
	private boolean saveDiffDetail_funcPerm(Long fid, Map<String, Object> diffMap,
			Map<String, DynamicObject> cloudMap, Map<String, String> appIdNameMap, Map<String, String> entityNameMap,Map<String, String> allPermitemMap)
			throws JsonProcessingException {
		ObjectMapper delPermItemMapper = new ObjectMapper();
		// The diff keys delPermItem, addPermItem and updatePermItem are decoded outside the try. A
		// JsonProcessingException therefore leaves through the throws clause and is wrapped by
		// saveDiffDetail, not by this method.
		List<ComRoleFuncPerm> delList = delPermItemMapper.readValue(delPermItemMapper.writeValueAsString(diffMap.get("delPermItem")), delPermItemMapper.getTypeFactory().constructParametricType(List.class, ComRoleFuncPerm.class));
		// A missing key decodes to null and becomes an empty list, so the stream below always has
		// a source.
		delList = null==delList ? new ArrayList<>(0) : delList;
		ObjectMapper addPermItemMapper = new ObjectMapper();
		List<ComRoleFuncPerm> addList = addPermItemMapper.readValue(addPermItemMapper.writeValueAsString(diffMap.get("addPermItem")), addPermItemMapper.getTypeFactory().constructParametricType(List.class, ComRoleFuncPerm.class));
		addList = null==addList ? new ArrayList<>(0) : addList;
		ObjectMapper updatePermItemMapper = new ObjectMapper();
		List<ComRoleFuncPerm> updateList = updatePermItemMapper.readValue(updatePermItemMapper.writeValueAsString(diffMap.get("updatePermItem")), updatePermItemMapper.getTypeFactory().constructParametricType(List.class, ComRoleFuncPerm.class));
		updateList = null==updateList ? new ArrayList<>(0) : updateList;
		try {
			String delDescConst = ConstantsHelper.getDel();
			String addDescConst = ConstantsHelper.getAdd();
			String updateDescConst = ConstantsHelper.getUpdate();
			EnumsDataChangeType delDCTEnum = EnumsDataChangeType.DEL;
			EnumsDataChangeType addDCTEnum = EnumsDataChangeType.ADD;
			EnumsDataChangeType updateDCTEnum = EnumsDataChangeType.UPDATE;
			String funcPermDesc = ConstantsHelper.getFuncPerm();
			// The deleted rows form the base list. The added and updated rows are appended only
			// when their lists are not empty.
			List<LogFuncPerm> del = delList.stream().map(x -> {
				LogFuncPerm lfp = new LogFuncPerm();
				String appId = x.getAppId();
				String entityNumber = x.getEntityNumber();
				String permItemId = x.getPermItemId();
				
				// The record's cloud id is kept unless cloudMap has an entry for the app id, which
				// then supplies both the cloud id and the name.
				lfp.setCloudId(x.getCloudId());
				DynamicObject cloud = cloudMap.get(appId);
				if (null != cloud) {
					lfp.setCloudId(cloud.getString("bizcloud.id"));
					lfp.setCloudName(cloud.getString("bizcloud.name"));
				}
				
				lfp.setAppId(appId);
				lfp.setAppName(appIdNameMap.get(appId));
				
				lfp.setEntityId(entityNumber);
				lfp.setEntityName(entityNameMap.get(entityNumber));
				
				lfp.setPermItemId(permItemId);
				lfp.setPermItemName(allPermitemMap.get(permItemId));
				lfp.setDataChangeType(delDCTEnum);
				lfp.setDataChangeTypeDesc(delDescConst);
				lfp.setOpDesc(delDescConst + funcPermDesc);
				return lfp;
			}).collect(Collectors.toList());
			//新增
			if(CollectionUtils.isNotEmpty(addList)) {
				// Added rows are mapped like the deleted rows, with the add change-type text and
				// enum.
				List<LogFuncPerm> add = addList.stream().map(x -> {
					LogFuncPerm lfp = new LogFuncPerm();
					String appId = x.getAppId();
					String entityNumber = x.getEntityNumber();
					String permItemId = x.getPermItemId();
					
					lfp.setCloudId(x.getCloudId());
					DynamicObject cloud = cloudMap.get(appId);
					if (null != cloud) {
						lfp.setCloudId(cloud.getString("bizcloud.id"));
						lfp.setCloudName(cloud.getString("bizcloud.name"));
					}
					
					lfp.setAppId(appId);
					lfp.setAppName(appIdNameMap.get(appId));
					
					lfp.setEntityId(entityNumber);
					lfp.setEntityName(entityNameMap.get(entityNumber));
					
					lfp.setPermItemId(permItemId);
					lfp.setPermItemName(allPermitemMap.get(permItemId));
					
					lfp.setDataChangeType(addDCTEnum);
					lfp.setDataChangeTypeDesc(addDescConst);
					lfp.setOpDesc(addDescConst + funcPermDesc);
					return lfp;
				}).collect(Collectors.toList());
				del.addAll(add);
			}
			
			//更新
			if(CollectionUtils.isNotEmpty(updateList)) {
				// Updated rows are mapped the same way with the update text. The permission item
				// name is still looked up by id and is null if the id is unknown.
				List<LogFuncPerm> update = updateList.stream().map(x -> {
					LogFuncPerm lfp = new LogFuncPerm();
					String appId = x.getAppId();
					String entityNumber = x.getEntityNumber();
					String permItemId = x.getPermItemId();
					
					lfp.setCloudId(x.getCloudId());
					DynamicObject cloud = cloudMap.get(appId);
					if (null != cloud) {
						lfp.setCloudId(cloud.getString("bizcloud.id"));
						lfp.setCloudName(cloud.getString("bizcloud.name"));
					}
					
					lfp.setAppId(appId);
					lfp.setAppName(appIdNameMap.get(appId));
					
					lfp.setEntityId(entityNumber);
					lfp.setEntityName(entityNameMap.get(entityNumber));
					
					lfp.setPermItemId(permItemId);
					String permItemName = allPermitemMap.get(permItemId);
					
					lfp.setPermItemName(permItemName);
					
					lfp.setDataChangeType(updateDCTEnum);
					lfp.setDataChangeTypeDesc(updateDescConst);
					lfp.setOpDesc(updateDescConst + funcPermDesc);
					return lfp;
				}).collect(Collectors.toList());
				del.addAll(update);
			}
			// All three lists were empty, so nothing is saved.
			if(null==del || del.isEmpty()) return false;
			
			// Unlike the other sections, the rows are written by LogFuncPerm.save2DB rather than
			// by a SQL insert built here.
			LogFuncPerm.save2DB(del, fid);
			return true;
		} catch (Exception e) {
			log.warn("CommonRoleLogDiffHandler.saveDiffDetail_funcPerm error,", e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
	}
}
