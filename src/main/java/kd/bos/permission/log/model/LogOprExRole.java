/*
 * Holds one exception general role in a special data permission and computes the roles added and
 * removed between two snapshots. Roles are matched only by roleId. Deletions are labelled with the
 * delete text and the common-role text and listed first. Additions follow, labelled the same way
 * with the add text.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.model.perm.DataChangeType;

/**
 * 日志比较：特殊数据权限-例外通用角色
 */
public class LogOprExRole extends DataChangeType implements Serializable {

    private static final long serialVersionUID = -5237338146617458311L;

    /**角色id*/
    private String roleId;

    /**角色编码*/
    private String roleNumber;

    /**角色名称*/
    private String roleName;

    /**角色备注*/
    private String roleRemark;

    /**
     * 例外通用角色日志比较：按角色比较，只返回删除和新增的角色
     *
     * @param preList 原始数据
     * @param afterList 操作后数据
     * @return 差异
     */
    public static List<LogOprExRole> logCompare(List<LogOprExRole> preList, List<LogOprExRole> afterList) {
        // The result lists deletions before additions. Roles present in both lists are left out.
        List<LogOprExRole> finalList = new ArrayList<>(8);
        // Roles in preList with no equal role in afterList are marked DEL, and their op
        // description reads delete plus the common-role label.
        for (LogOprExRole x : ListUtil.removeAll(preList, afterList)) {
            x.setOpDesc(ConstantsHelper.getDel() + ConstantsHelper.getCommonRole());
            x.setDataChangeType(EnumsDataChangeType.DEL);
            x.setDataChangeTypeDesc(ConstantsHelper.getDel());
            finalList.add(x);
        }
        // Roles in afterList with no equal role in preList are marked ADD, labelled with the add
        // text.
        for (LogOprExRole x : ListUtil.removeAll(afterList, preList)) {
            x.setOpDesc(ConstantsHelper.getAdd() + ConstantsHelper.getCommonRole());
            x.setDataChangeType(EnumsDataChangeType.ADD);
            x.setDataChangeTypeDesc(ConstantsHelper.getAdd());
            finalList.add(x);
        }
        return finalList;
    }

    /**
     * 按值比较：角色id，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogOprExRole that = (LogOprExRole) o;
        // roleId is a String here, and only it is compared. Two roles with the same id and
        // different number, name or remark are equal, so a rename never shows up as a difference.
        return Objects.equals(roleId, that.roleId);
    }

    @Override
    public int hashCode() {
        // The hash uses roleId alone, matching equals.
        return Objects.hash(roleId);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleNumber() {
        return roleNumber;
    }

    public void setRoleNumber(String roleNumber) {
        this.roleNumber = roleNumber;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleRemark() {
        return roleRemark;
    }

    public void setRoleRemark(String roleRemark) {
        this.roleRemark = roleRemark;
    }
}
