/*
 * Snapshot of a business role's user assignment: the role's number and name, the users assigned to
 * it, and the users the change affects.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.cache.model.User;

/**
 * 日志镜像：业务角色分配用户
 */
public class LogBusiRoleAssignUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**业务角色编码*/
    private String roleNumber;

    /**业务角色名称*/
    private String roleName;

    /**已分配的用户*/
    private List<LogUser> userList = new ArrayList<>();

    /**受影响的用户*/
    private List<User> affectUserList = new ArrayList<>();

    public LogBusiRoleAssignUser() {
    }

    /**
     * Stores userList by reference. affectUserList is not a parameter and keeps its empty default
     * until set.
     */
    public LogBusiRoleAssignUser(String roleNumber, String roleName, List<LogUser> userList) {
        this.roleNumber = roleNumber;
        this.roleName = roleName;
        this.userList = userList;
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

    public List<LogUser> getUserList() {
        return userList;
    }

    public void setUserList(List<LogUser> userList) {
        this.userList = userList;
    }

    /**
     * Never null on a new instance, because the field starts as an empty list.
     */
    public List<User> getAffectUserList() {
        return affectUserList;
    }

    public void setAffectUserList(List<User> affectUserList) {
        this.affectUserList = affectUserList;
    }
}
