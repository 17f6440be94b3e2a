/*
 * Builds the localized text used in permission log entries: a common log prefix, fixed
 * "module：action" source labels for roles, user authorization, administrators, special data
 * permissions and data rule schemes, and sentences describing which users a special data
 * permission operation affects. Every string comes from ResManager under the bos-permission-log
 * resource with a ConstantsHelper_n key, and the Chinese text is the default. The two
 * getOprAffectUserDesc overloads pick one of the three affected-user sentences. The choice rests
 * on the business type, the app id and the app's all-user flag.
 */
package kd.bos.permission.log.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 日志常量
 */
@SdkInternal
public class ConstantsHelper {

	/**
	 * Appends a full-width comma to the localized bracketed tag, so with the default text the
	 * result is "[权限日志]，" and a message can follow it directly.
	 */
	public static String getLogPrefix() {
		return new StringBuilder(
				ResManager.loadKDString("[权限日志]", "ConstantsHelper_0", "bos-permission-log")).append("，").toString();
	}

	/**
	 * These deprecated getters each return one fixed label; this group covers common role add,
	 * modify, delete, enable and disable under keys ConstantsHelper_1 to ConstantsHelper_5.
	 */
	@Deprecated
	public static String getCommonRoleAddSaveBusifrom() {
		return ResManager.loadKDString("通用角色：新增", "ConstantsHelper_1", "bos-permission-log");
	}

	@Deprecated
	public static String getCommonRoleModifySaveBusifrom() {
		return ResManager.loadKDString("通用角色：修改", "ConstantsHelper_2", "bos-permission-log");
	}

	@Deprecated
	public static String getCommonRoleDelBusifrom() {
		return ResManager.loadKDString("通用角色：删除", "ConstantsHelper_3", "bos-permission-log");
	}

	@Deprecated
	public static String getCommonRoleEnableBusifrom() {
		return ResManager.loadKDString("通用角色：启用", "ConstantsHelper_4", "bos-permission-log");
	}

	@Deprecated
	public static String getCommonRoleDisableBusifrom() {
		return ResManager.loadKDString("通用角色：禁用", "ConstantsHelper_5", "bos-permission-log");
	}

	/**
	 * Unlike the fixed labels, this one is built per form: the form's display name from FormHelper
	 * fills the %s, so a form named X gives "通用角色：X".
	 */
	public static String getCommonRoleAssignorguserBusifrom(String formIdentity) {
		String formName = FormHelper.getFormName(formIdentity);
		// Any translation of key ConstantsHelper_6 must keep exactly one %s, or String.format
		// fails or drops the form name.
		return String.format(ResManager.loadKDString("通用角色：%s", "ConstantsHelper_6", "bos-permission-log"), formName);
	}

	/**
	 * Deprecated business role labels, keys ConstantsHelper_7 to ConstantsHelper_12, including the
	 * assign-user action.
	 */
	@Deprecated
	public static String getBusiRoleAddSaveBusifrom() {
		return ResManager.loadKDString("业务角色：新增", "ConstantsHelper_7", "bos-permission-log");
	}

	@Deprecated
	public static String getBusiRoleModifySaveBusifrom() {
		return ResManager.loadKDString("业务角色：修改", "ConstantsHelper_8", "bos-permission-log");
	}

	@Deprecated
	public static String getBusiRoleDelBusifrom() {
		return ResManager.loadKDString("业务角色：删除", "ConstantsHelper_9", "bos-permission-log");
	}

	@Deprecated
	public static String getBusiRoleEnableBusifrom() {
		return ResManager.loadKDString("业务角色：启用", "ConstantsHelper_10", "bos-permission-log");
	}

	@Deprecated
	public static String getBusiRoleDisableBusifrom() {
		return ResManager.loadKDString("业务角色：禁用", "ConstantsHelper_11", "bos-permission-log");
	}

	@Deprecated
	public static String getBusiRoleAssignuserBusifrom() {
		return ResManager.loadKDString("业务角色：分配用户", "ConstantsHelper_12", "bos-permission-log");
	}

	/**
	 * Deprecated user authorization labels, keys ConstantsHelper_13 to ConstantsHelper_18: direct
	 * grant, direct deny, role assignment, copy and clear.
	 */
	@Deprecated
	public static String getUserDirectSaveBusifrom() {
		return ResManager.loadKDString("用户授权：直接授权", "ConstantsHelper_13", "bos-permission-log");
	}

	@Deprecated
	public static String getUserDirectDisFunSaveBusifrom() {
		return ResManager.loadKDString("用户授权：直接禁权", "ConstantsHelper_14", "bos-permission-log");
	}

	@Deprecated
	public static String getUserAssignRoleSaveBusifrom() {
		return ResManager.loadKDString("用户授权：分配通用角色", "ConstantsHelper_15", "bos-permission-log");
	}

	@Deprecated
	public static String getUserAssignBusiRoleSaveBusifrom() {
		return ResManager.loadKDString("用户授权：分配业务角色", "ConstantsHelper_16", "bos-permission-log");
	}

	@Deprecated
	public static String getUserCopyPermSaveBusifrom() {
		return ResManager.loadKDString("用户授权：复制权限", "ConstantsHelper_17", "bos-permission-log");
	}

	@Deprecated
	public static String getUserClearPermSaveBusifrom() {
		return ResManager.loadKDString("用户授权：清除权限", "ConstantsHelper_18", "bos-permission-log");
	}

	/**
	 * Deprecated administrator labels, keys ConstantsHelper_19 to ConstantsHelper_21.
	 */
	@Deprecated
	public static String getAdminGroupPermSaveBusifrom() {
		return ResManager.loadKDString("管理员：分组授权", "ConstantsHelper_19", "bos-permission-log");
	}

	@Deprecated
	public static String getAdminAddBusifrom() {
		return ResManager.loadKDString("管理员：新增", "ConstantsHelper_20", "bos-permission-log");
	}

	@Deprecated
	public static String getAdminDelBusifrom() {
		return ResManager.loadKDString("管理员：删除", "ConstantsHelper_21", "bos-permission-log");
	}

	/**
	 * Deprecated special data permission labels, keys ConstantsHelper_22 to ConstantsHelper_30,
	 * covering rule lifecycle, director and the three kinds of exception.
	 */
	@Deprecated
	public static String getOprAddSaveBusifrom() {
		return ResManager.loadKDString("特殊数据权限：新增", "ConstantsHelper_22", "bos-permission-log");
	}

	@Deprecated
	public static String getOprModifySaveBusifrom() {
		return ResManager.loadKDString("特殊数据权限：修改", "ConstantsHelper_23", "bos-permission-log");
	}

	@Deprecated
	public static String getOprDelBusifrom() {
		return ResManager.loadKDString("特殊数据权限：删除", "ConstantsHelper_24", "bos-permission-log");
	}

	@Deprecated
	public static String getOprEnableBusifrom() {
		return ResManager.loadKDString("特殊数据权限：启用", "ConstantsHelper_25", "bos-permission-log");
	}

	@Deprecated
	public static String getOprDisableBusifrom() {
		return ResManager.loadKDString("特殊数据权限：禁用", "ConstantsHelper_26", "bos-permission-log");
	}

	@Deprecated
	public static String getOprDirectorBusifrom() {
		return ResManager.loadKDString("特殊数据权限：指定主管", "ConstantsHelper_27", "bos-permission-log");
	}

	@Deprecated
	public static String getOprExusrBusifrom() {
		return ResManager.loadKDString("特殊数据权限：例外用户", "ConstantsHelper_28", "bos-permission-log");
	}

	@Deprecated
	public static String getOprExusrgrpBusifrom() {
		return ResManager.loadKDString("特殊数据权限：例外用户组", "ConstantsHelper_29", "bos-permission-log");
	}

	@Deprecated
	public static String getOprExroleBusifrom() {
		return ResManager.loadKDString("特殊数据权限：例外通用角色", "ConstantsHelper_30", "bos-permission-log");
	}

	/**
	 * Global rule case: affected users are all enabled users in every app at the moment of the
	 * operation, minus exception users, exception user group users and users of exception common
	 * roles.
	 */
	public static String oprGlobalAffectUserDesc() {
		return ResManager.loadKDString(
				"该特殊数据权限规则为全局规则，本次操作影响的用户为：操作时刻，所有应用下，全部可用用户-（例外用户+例外用户组用户+例外通用角色关联的用户）。",
				"ConstantsHelper_31", "bos-permission-log");
	}

	/**
	 * All-user app case: all enabled users at the moment of the operation, minus the same three
	 * exception sets.
	 */
	public static String oprAllUserAffectUserDesc() {
		return ResManager.loadKDString("当前应用为全员应用，本次操作影响的用户为：操作时刻，全部可用用户-（例外用户+例外用户组用户+例外通用角色关联的用户）。",
				"ConstantsHelper_32", "bos-permission-log");
	}

	/**
	 * Non-all-user app case: only users reached through the form's common roles, business roles or
	 * direct grants, minus the same three exception sets.
	 */
	public static String oprNotAllUserAffectUserDesc() {
		return ResManager.loadKDString(
				"当前应用为非全员应用，本次操作影响的用户为：操作时刻，该表单关联的通用角色用户+业务角色用户+直接授权的用户-（例外用户+例外用户组用户+例外通用角色关联的用户）。",
				"ConstantsHelper_33", "bos-permission-log");
	}

	/**
	 * Deprecated data rule scheme labels, keys ConstantsHelper_34 to ConstantsHelper_38.
	 */
	@Deprecated
	public static String getDrAddSaveBusifrom() {
		return ResManager.loadKDString("数据规则方案：新增", "ConstantsHelper_34", "bos-permission-log");
	}

	@Deprecated
	public static String getDrModifySaveBusifrom() {
		return ResManager.loadKDString("数据规则方案：修改", "ConstantsHelper_35", "bos-permission-log");
	}

	@Deprecated
	public static String getDrDelBusifrom() {
		return ResManager.loadKDString("数据规则方案：删除", "ConstantsHelper_36", "bos-permission-log");
	}

	@Deprecated
	public static String getDrEnableBusifrom() {
		return ResManager.loadKDString("数据规则方案：启用", "ConstantsHelper_37", "bos-permission-log");
	}

	@Deprecated
	public static String getDrDisableBusifrom() {
		return ResManager.loadKDString("数据规则方案：禁用", "ConstantsHelper_38", "bos-permission-log");
	}

	/**
	 * A null business type short-circuits to the global sentence and ignores appId. Otherwise the
	 * type's code decides, through PermLogBusiType.checkNeedCountAffectUser, whether users are
	 * counted.
	 */
	public static String getOprAffectUserDesc(String appId, PermLogBusiType permLogBusiType) {
		if (null == permLogBusiType) {
			return ConstantsHelper.oprGlobalAffectUserDesc();
		}

		return getOprAffectUserDesc(appId,
				PermLogBusiType.checkNeedCountAffectUser(permLogBusiType.getBusiType()));
	}

	/**
	 * Checks are ordered: counting wins first, then an empty app id means global, and only then is
	 * app metadata loaded. For example, appId "a" with needCountAffectUser false and an all-user
	 * app yields the all-user sentence.
	 */
	public static String getOprAffectUserDesc(String appId, boolean needCountAffectUser) {
		// 需要统计影响用户时不返回描述
		if (needCountAffectUser) {
			// An empty string, not null, is returned, so callers always get a String.
			return "";
		}

		// 全局影响用户
		if (StringUtils.isEmpty(appId)) {
			return ConstantsHelper.oprGlobalAffectUserDesc();
		}

		AppInfo appInfo = AppHelper.getMetaAppInfo(appId);
		// The app's all-user flag alone selects between the remaining two sentences.
		boolean isAllUserApp = appInfo.isAllUserApp();

		if (isAllUserApp) {
			return ConstantsHelper.oprAllUserAffectUserDesc();
		} else {
			return ConstantsHelper.oprNotAllUserAffectUserDesc();
		}
	}

}
