/*
 * Stand-in for the permission system's labels of changes: verbs (新增, 删除, 修改 ...) and the suffixes that follow
 * them in an operation description. No translations ship, so each is its default text.
 */
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.permission.enums.EnumsFieldPermCtrlMode;

public class ConstantsHelper {

    private static String load(String text, String key) {
        return ResManager.loadKDString(text, "PermConstants_" + key, "bos-permission-cache");
    }

    public static String getAdd() {
        return load("新增", "Add");
    }

    public static String getDel() {
        return load("删除", "Del");
    }

    public static String getUpdate() {
        return load("修改", "Update");
    }

    public static String getEnable() {
        return load("启用", "Enable");
    }

    public static String getDisable() {
        return load("禁用", "Disable");
    }

    public static String getInclude() {
        return load("包含", "Include");
    }

    public static String getNotInclude() {
        return load("不包含", "NotInclude");
    }

    public static String getYesDesc() {
        return load("是", "YesDesc");
    }

    public static String getNoDesc() {
        return load("否", "NoDesc");
    }

    public static String getCommonRole() {
        return load("通用角色", "CommonRole");
    }

    public static String getFuncPerm() {
        return load("功能权限", "FuncPerm");
    }

    public static String getFieldPerm() {
        return load("字段权限", "FieldPerm");
    }

    public static String getFps() {
        return load("字段权限方案", "Fps");
    }

    public static String getFpsSensitive() {
        return load("敏感字段方案", "FpsSensitive");
    }

    public static String getDataRule() {
        return load("数据规则", "DataRule");
    }

    public static String getBcPerm() {
        return load("基础功能权限", "BcPerm");
    }

    public static String getForbidPerm() {
        return load("禁用功能权限", "ForbidPerm");
    }

    public static String getUser() {
        return load("用户", "User");
    }

    public static String getUserGroupUserRelate() {
        return load("用户组与用户关系", "UserGroupUserRelate");
    }

    public static String getUserGroupBusiRoleRelate() {
        return load("用户组与业务角色关系", "UserGroupBusiRoleRelate");
    }

    public static String getUserBusiRoleRelateDesc() {
        return load("用户与业务角色关系", "UserBusiRoleRelateDesc");
    }

    public static String getUseScopeRange() {
        return load("使用范围", "UseScopeRange");
    }

    public static String getAppRange() {
        return load("应用范围", "AppRange");
    }

    public static String getBusiUnitRange() {
        return load("业务单元范围", "BusiUnitRange");
    }

    public static String getGoverOrgRangeAddUser() {
        return load("授权组织范围追加用户", "GoverOrgRangeAddUser");
    }

    public static String getCopyCommonRole() {
        return load("复制通用角色", "CopyCommonRole");
    }

    public static String getCopyBusiRole() {
        return load("复制业务角色", "CopyBusiRole");
    }

    public static String getCopyForbidPerm() {
        return load("复制禁用权限", "CopyForbidPerm");
    }

    public static String getCopyDirectPerm() {
        return load("复制直接授权", "CopyDirectPerm");
    }

    public static String getOrgUser(String dimTypeName) {
        return dimTypeName + getUser();
    }

    public static String getDimUsrGrp(String dimTypeName) {
        return dimTypeName + load("用户组", "UsrGrp");
    }

    public static String getControlModelDesc(String controlMode) {
        return EnumsFieldPermCtrlMode.getDesc(controlMode);
    }

    public static String getUsrGrp() {
        return load("用户组", "UsrGrp");
    }

    public static String getDirector() {
        return load("主管", "Director");
    }
}
