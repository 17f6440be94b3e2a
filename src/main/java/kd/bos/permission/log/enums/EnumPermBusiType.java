/*
 * Maps each permission-log business type code to the fully qualified name of its diff handler
 * class, the detail form that holds its log records, a display description and a flag that says
 * whether a direct save records diff content. Callers pass a code string to getEnum or
 * getDetailForm, which scan values() in declaration order and compare codes exactly. The constant
 * that getEnum returns can then be passed to checkNeedCountAffectUser or checkRecordDiffContent.
 * Both of these return false for null, so they can be chained straight after a failed lookup. All
 * data is fixed in the constructor when the enum class initializes.
 */
package kd.bos.permission.log.enums;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.permission.enums.MultiLangEnumBridge;
import kd.sdk.annotation.SdkInternal;

/**
 * <p>权限日志生成业务对应</p>
 */
@SdkInternal
@Deprecated
public enum EnumPermBusiType {

    /**
     * The five common-role lifecycle entries share one handler name and the perm_log_role detail
     * form and differ only in code and description. Each description is computed once by
     * loadKDString when the enum class initializes and is then kept as a plain String.
     */
    COMMON_ROLE_ADD_SAVE("common_role_add_save", "kd.bos.permission.log.handler.CommonRoleLogDiffHandler", "perm_log_role",
            new MultiLangEnumBridge("通用角色：新增", "ConstantsHelper_1", "bos-permission-log").loadKDString(), true),
    COMMON_ROLE_MODIFY_SAVE("common_role_modify_save", "kd.bos.permission.log.handler.CommonRoleLogDiffHandler", "perm_log_role",
            new MultiLangEnumBridge("通用角色：修改", "ConstantsHelper_2", "bos-permission-log").loadKDString(), true),
    COMMON_ROLE_DEL("common_role_del", "kd.bos.permission.log.handler.CommonRoleLogDiffHandler", "perm_log_role",
            new MultiLangEnumBridge("通用角色：删除", "ConstantsHelper_3", "bos-permission-log").loadKDString(), true),
    COMMON_ROLE_ENABLE("common_role_enable", "kd.bos.permission.log.handler.CommonRoleLogDiffHandler", "perm_log_role",
            new MultiLangEnumBridge("通用角色：启用", "ConstantsHelper_4", "bos-permission-log").loadKDString(), true),
    COMMON_ROLE_DISABLE("common_role_disable", "kd.bos.permission.log.handler.CommonRoleLogDiffHandler", "perm_log_role",
            new MultiLangEnumBridge("通用角色：禁用", "ConstantsHelper_5", "bos-permission-log").loadKDString(), true),

    /**
     * These two entries pass an empty description, so getBusiTypeDesc returns "" for them, but
     * they still record diff content on a direct save.
     */
    COMMON_ROLE_ASSIGNORGUSER("common_role_assignorguser", "kd.bos.permission.log.handler.CommonRoleAssignOrgUserLogDiffHandler", "perm_log_diff_dimuser", "", true),
    COMMON_ROLE_ASSIGNUSERORG("common_role_assignuserorg", "kd.bos.permission.log.handler.CommonRoleAssignOrgUserLogDiffHandler", "perm_log_diff_dimuser", "", true),

    /**
     * Uses the same handler name as USERGROUP_ASSIGNCOMMROLE but a different detail form,
     * perm_log_diff_dimug against perm_log_diff_dimrole, so getDetailForm separates the two cases
     * even though the handler is equal.
     */
    COMMON_ROLE_ASSIGNDIMUSRGRP("common_role_assigndimusrgrp", "kd.bos.permission.log.handler.UgRoleDimLogDiffHandler", "perm_log_diff_dimug", "", true),
    COMMON_ROLE_ASSIGNUSRGRPDIM("common_role_assignusrgrpdim", "kd.bos.permission.log.handler.UgRoleDimLogDiffHandler", "perm_log_diff_dimug", "", true),

    COMMON_ROLE_BATCHASSIGNPERM("common_role_batchassignperm", "kd.bos.permission.log.handler.CommonRoleBatchAssignPermLogDiffHandler", "perm_log_rolebatchappend",
            new MultiLangEnumBridge("通用角色：批量追加授权", "ConstantsHelper_39", "bos-permission-log").loadKDString(), true),

    /**
     * The business-role lifecycle codes start with busirole_role_, while the assignment codes
     * below start with busi_role_. Lookups compare whole strings, so callers must send each code
     * exactly as written here. All five lifecycle entries skip diff content on a direct save.
     */
    BUSI_ROLE_ADD_SAVE("busirole_role_add_save", "kd.bos.permission.log.handler.BusiRoleLogDiffHandler", "perm_log_busirole",
            new MultiLangEnumBridge("业务角色：新增", "ConstantsHelper_7", "bos-permission-log").loadKDString(), false),
    BUSI_ROLE_MODIFY_SAVE("busirole_role_modify_save", "kd.bos.permission.log.handler.BusiRoleLogDiffHandler", "perm_log_busirole",
            new MultiLangEnumBridge("业务角色：修改", "ConstantsHelper_8", "bos-permission-log").loadKDString(), false),
    BUSI_ROLE_DEL("busirole_role_del", "kd.bos.permission.log.handler.BusiRoleLogDiffHandler", "perm_log_busirole",
            new MultiLangEnumBridge("业务角色：删除", "ConstantsHelper_9", "bos-permission-log").loadKDString(), false),
    BUSI_ROLE_ENABLE("busirole_role_enable", "kd.bos.permission.log.handler.BusiRoleLogDiffHandler", "perm_log_busirole",
            new MultiLangEnumBridge("业务角色：启用", "ConstantsHelper_10", "bos-permission-log").loadKDString(), false),
    BUSI_ROLE_DISABLE("busirole_role_disable", "kd.bos.permission.log.handler.BusiRoleLogDiffHandler", "perm_log_busirole",
            new MultiLangEnumBridge("业务角色：禁用", "ConstantsHelper_11", "bos-permission-log").loadKDString(), false),

    /**
     * Unlike the business-role lifecycle entries above, both business-role assignment entries
     * record diff content on a direct save.
     */
    BUSI_ROLE_ASSIGNUSER("busi_role_assignuser", "kd.bos.permission.log.handler.BusiRoleAssignUserLogDiffHandler", "perm_log_diff_bizuser",
            new MultiLangEnumBridge("业务角色：分配用户", "ConstantsHelper_12", "bos-permission-log").loadKDString(), true),
    BUSI_ROLE_ASSIGNUG("busi_role_assignug", "kd.bos.permission.log.handler.BusiRoleUgLogDiffHandler", "perm_log_diff_busiroleug",
            new MultiLangEnumBridge("业务角色：分配用户组", "ConstantsHelper_40", "bos-permission-log").loadKDString(), true),

    /**
     * Within user authorization, direct grant, direct deny and common-role assignment record diff
     * content on a direct save. Business-role assignment, permission copy and permission clear do
     * not.
     */
    USERDIRECT_SAVE("userdirect_save", "kd.bos.permission.log.handler.UserDirectSaveLogDiffHandler", "perm_log_user_direct",
            new MultiLangEnumBridge("用户授权：直接授权", "ConstantsHelper_13", "bos-permission-log").loadKDString(), true),
    USERDIRECT_DISFUN_SAVE("userdirect_disfun_save", "kd.bos.permission.log.handler.UserDisFunSaveLogDiffHandler", "perm_log_user_disfun",
            new MultiLangEnumBridge("用户授权：直接禁权", "ConstantsHelper_14", "bos-permission-log").loadKDString(), true),
    USERASSIGNROLE_SAVE("userassignrole_save", "kd.bos.permission.log.handler.UserAssignRoleSaveLogDiffHandler", "perm_log_user_commonrole",
            new MultiLangEnumBridge("用户授权：分配通用角色", "ConstantsHelper_15", "bos-permission-log").loadKDString(), true),
    USERASSIGNBUSIROLE_SAVE("userassignbusirole_save", "kd.bos.permission.log.handler.UserAssignBusiRoleSaveLogDiffHandler", "perm_log_user_bizrole",
            new MultiLangEnumBridge("用户授权：分配业务角色", "ConstantsHelper_16", "bos-permission-log").loadKDString(), false),
    USERCOPYPERM_SAVE("usercopyperm_save", "kd.bos.permission.log.handler.UserCopyPermSaveLogHandler", "perm_log_user_copytaruser",
            new MultiLangEnumBridge("用户授权：复制权限", "ConstantsHelper_17", "bos-permission-log").loadKDString(), false),
    USERCLEARPERM_SAVE("userclearperm_save", "kd.bos.permission.log.handler.UserClearPermSaveLogHandler", "perm_log_user_clearperm",
            new MultiLangEnumBridge("用户授权：清除权限", "ConstantsHelper_18", "bos-permission-log").loadKDString(), false),

    /**
     * Two different handler names write to the same perm_log_admin detail form. None of the
     * administrator entries records diff content on a direct save.
     */
    ADMINGROUPPERM_SAVE("admingroupperm_save", "kd.bos.permission.log.handler.AdminGroupPermSaveLogDiffHandler", "perm_log_admin",
            new MultiLangEnumBridge("管理员：分组授权", "ConstantsHelper_19", "bos-permission-log").loadKDString(), false),
    ADMIN_ADD("admin_add", "kd.bos.permission.log.handler.AdminLogDiffHandler", "perm_log_admin",
            new MultiLangEnumBridge("管理员：新增", "ConstantsHelper_20", "bos-permission-log").loadKDString(), false),
    ADMIN_DEL("admin_del", "kd.bos.permission.log.handler.AdminLogDiffHandler", "perm_log_admin",
            new MultiLangEnumBridge("管理员：删除", "ConstantsHelper_21", "bos-permission-log").loadKDString(), false),

    OPR_ADD_SAVE("opr_add_save", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：新增", "ConstantsHelper_22", "bos-permission-log").loadKDString(), false),
    OPR_MODIFY_SAVE("opr_modify_save", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：修改", "ConstantsHelper_23", "bos-permission-log").loadKDString(), false),
    OPR_DEL("opr_del", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：删除", "ConstantsHelper_24", "bos-permission-log").loadKDString(), false),
    OPR_ENABLE("opr_enable", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：启用", "ConstantsHelper_25", "bos-permission-log").loadKDString(), false),
    OPR_DISABLE("opr_disable", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：禁用", "ConstantsHelper_26", "bos-permission-log").loadKDString(), false),
    /**
     * OPR_DIRECTOR, OPR_EXUSR, OPR_EXUSRGRP and OPR_EXROLE are the only constants for which
     * checkNeedCountAffectUser returns true. The other special-data-permission entries share their
     * handler and form but return false.
     */
    OPR_DIRECTOR("opr_director", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：指定主管", "ConstantsHelper_27", "bos-permission-log").loadKDString(), false),
    OPR_EXUSR("opr_exusr", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：例外用户", "ConstantsHelper_28", "bos-permission-log").loadKDString(), false),
    OPR_EXUSRGRP("opr_exusrgrp", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：例外用户组", "ConstantsHelper_29", "bos-permission-log").loadKDString(), false),
    OPR_EXROLE("opr_exrole", "kd.bos.permission.log.handler.OprLogDiffHandler", "perm_log_operationrole",
            new MultiLangEnumBridge("特殊数据权限：例外通用角色", "ConstantsHelper_30", "bos-permission-log").loadKDString(), false),

    /**
     * None of the data-rule scheme entries records diff content on a direct save.
     */
    DR_ADD_SAVE("dr_add_save", "kd.bos.permission.log.handler.DrLogDiffHandler", "perm_log_diff_dr",
            new MultiLangEnumBridge("数据规则方案：新增", "ConstantsHelper_34", "bos-permission-log").loadKDString(), false),
    DR_MODIFY_SAVE("dr_modify_save", "kd.bos.permission.log.handler.DrLogDiffHandler", "perm_log_diff_dr",
            new MultiLangEnumBridge("数据规则方案：修改", "ConstantsHelper_35", "bos-permission-log").loadKDString(), false),
    DR_DEL("dr_del", "kd.bos.permission.log.handler.DrLogDiffHandler", "perm_log_diff_dr",
            new MultiLangEnumBridge("数据规则方案：删除", "ConstantsHelper_36", "bos-permission-log").loadKDString(), false),
    DR_ENABLE("dr_enable", "kd.bos.permission.log.handler.DrLogDiffHandler", "perm_log_diff_dr",
            new MultiLangEnumBridge("数据规则方案：启用", "ConstantsHelper_37", "bos-permission-log").loadKDString(), false),
    DR_DISABLE("dr_disable", "kd.bos.permission.log.handler.DrLogDiffHandler", "perm_log_diff_dr",
            new MultiLangEnumBridge("数据规则方案：禁用", "ConstantsHelper_38", "bos-permission-log").loadKDString(), false),

    /**
     * All six user-group membership entries, the manual, event and scheduled sync variants among
     * them, share one handler name and the perm_log_diff_usrgrpuser form, and all of them record
     * diff content.
     */
    USERGROUP_MANAGEUSER("usergroup_manageuser", "kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler", "perm_log_diff_usrgrpuser",
            new MultiLangEnumBridge("用户组：管理用户", "ConstantsHelper_61", "bos-permission-log").loadKDString(), true),
    UG_ASSIGN_USER("ug_assign_user", "kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler", "perm_log_diff_usrgrpuser",
            new MultiLangEnumBridge("用户授权：用户组分配用户", "ConstantsHelper_62", "bos-permission-log").loadKDString(), true),
    USER_ASSIGN_UG("user_assign_ug", "kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler", "perm_log_diff_usrgrpuser",
            new MultiLangEnumBridge("用户授权：用户分配用户组", "ConstantsHelper_63", "bos-permission-log").loadKDString(), true),

    USERGROUP_SYNCBYGROUP("usergroup_syncbygroup", "kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler", "perm_log_diff_usrgrpuser",
            new MultiLangEnumBridge("用户组：手动同步用户", "ConstantsHelper_64", "bos-permission-log").loadKDString(), true),
    USERGROUP_SYNCBYEVENT("usergroup_syncbyevent", "kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler", "perm_log_diff_usrgrpuser",
            new MultiLangEnumBridge("用户组：事件触发同步用户", "ConstantsHelper_65", "bos-permission-log").loadKDString(), true),
    USERGROUP_SYNCBYTIME("usergroup_syncbytime", "kd.bos.permission.log.handler.UsrGrpUserLogDiffHandler", "perm_log_diff_usrgrpuser",
            new MultiLangEnumBridge("用户组：定时任务同步用户", "ConstantsHelper_66", "bos-permission-log").loadKDString(), true),

    USERGROUP_ASSIGNCOMMROLE("usergroup_assigncommrole", "kd.bos.permission.log.handler.UgRoleDimLogDiffHandler", "perm_log_diff_dimrole",
            new MultiLangEnumBridge("用户组：分配通用角色", "ConstantsHelper_67", "bos-permission-log").loadKDString(), true),
    /**
     * Shares its handler name with BUSI_ROLE_ASSIGNUG but writes to perm_log_diff_ugbusirole
     * instead of perm_log_diff_busiroleug.
     */
    USERGROUP_ASSIGNBUSIROLE("usergroup_assignbusirole", "kd.bos.permission.log.handler.BusiRoleUgLogDiffHandler", "perm_log_diff_ugbusirole",
            new MultiLangEnumBridge("用户组：分配业务角色", "ConstantsHelper_68", "bos-permission-log").loadKDString(), true),
    /**
     * A new constant needs a code not used elsewhere, because getEnum and getDetailForm return the
     * first match in declaration order and would hide a later duplicate.
     */
    ;

    /**
     * 业务类型
     */
    private String busiType;

    /**
     * 对应日志生成实现类 全限定名
     */
    private String diffHandler;

    /**
     * 业务日志 详情单据标识
     */
    private String detailForm;

    /**
     * 业务类型描述
     */
    private String busiTypeDesc;

    /**
     * 直接保存时是否要记录差异内容
     */
    private boolean directSaveDiff;

    /**
     * Fields are set only here and no setters exist, so each constant's data is fixed after class
     * initialization.
     */
    EnumPermBusiType(String busiType, String diffHandler, String detailForm, String busiTypeDesc, boolean directSaveDiff) {
        // The code is the lookup key, matched exactly and case-sensitively by getEnum and
        // getDetailForm.
        this.busiType = busiType;
        // Kept only as a class-name string; nothing in this enum loads the class or checks that it
        // exists.
        this.diffHandler = diffHandler;
        this.detailForm = detailForm;
        // May be the empty string, as for the dimension-user and dimension-user-group assignment
        // entries.
        this.busiTypeDesc = busiTypeDesc;
        this.directSaveDiff = directSaveDiff;
    }

    /**
     * Returns null for a null, empty or unknown code. For example, getEnum("dr_del") scans
     * values() in order and returns DR_DEL, while getEnum("DR_DEL") returns null because the match
     * is case-sensitive.
     */
    public static EnumPermBusiType getEnum(String busiType) {
        if (StringUtils.isEmpty(busiType)) {
            return null;
        }

        for (EnumPermBusiType one : EnumPermBusiType.values()) {
            if (one.getBusiType().equals(busiType)) {
                return one;
            }
        }

        return null;
    }

    /**
     * Returns "" rather than null for a null, empty or unknown code, so callers must test for
     * emptiness. For example, getDetailForm("opr_exusr") returns perm_log_operationrole.
     */
    public static String getDetailForm(String busiType) {
        if (StringUtils.isEmpty(busiType)) {
            return "";
        }

        for (EnumPermBusiType one : EnumPermBusiType.values()) {
            if (one.getBusiType().equals(busiType)) {
                return one.getDetailForm();
            }
        }

        return "";
    }

    public static boolean checkNeedCountAffectUser(EnumPermBusiType enumBusiType) {
        if (null == enumBusiType) {
            return false;
        }

        // Identity comparison is enough because each enum constant exists only once; any constant
        // outside these four, OPR_ADD_SAVE included, falls through to false.
        if (OPR_DIRECTOR == enumBusiType
                || OPR_EXUSR == enumBusiType
                || OPR_EXUSRGRP == enumBusiType
                || OPR_EXROLE == enumBusiType) {
            return true;
        }

        return false;
    }

    /**
     * A null-safe wrapper around isDirectSaveDiff. For example, COMMON_ROLE_DEL gives true,
     * BUSI_ROLE_DEL gives false, and a failed getEnum lookup passed in as null gives false.
     */
    public static boolean checkRecordDiffContent(EnumPermBusiType enumBusiType) {
        if (null == enumBusiType) {
            return false;
        }
        return enumBusiType.isDirectSaveDiff();
    }

    public String getBusiType() {
        return busiType;
    }

    public String getDiffHandler() {
        return diffHandler;
    }

    public String getDetailForm() {
        return detailForm;
    }

    public String getBusiTypeDesc() {
        return busiTypeDesc;
    }

    public boolean isDirectSaveDiff() {
        return directSaveDiff;
    }
}
