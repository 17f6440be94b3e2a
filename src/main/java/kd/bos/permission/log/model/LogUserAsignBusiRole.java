/*
 * Log snapshot for assigning business roles to a user. It holds the business-role entries and the
 * users the change affects. Both lists start empty, so a fresh instance returns an empty list, not
 * null, until a setter is passed null.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.cache.model.User;

/**
 * 日志镜像：用户授权-分配业务角色
 */
public class LogUserAsignBusiRole implements Serializable {

    private static final long serialVersionUID = 1L;

    /**用户的业务角色*/
    private List<LogBusiRole> busiRoleList = new ArrayList<>();

    /**受影响的用户*/
    private List<User> affectUserList = new ArrayList<>();

    public LogUserAsignBusiRole() {
    }

    /**
     * Keeps the caller's list itself rather than a copy; the affected-user list keeps its empty
     * default.
     */
    public LogUserAsignBusiRole(List<LogBusiRole> busiRoleList) {
        this.busiRoleList = busiRoleList;
    }

    public List<LogBusiRole> getBusiRoleList() {
        return busiRoleList;
    }

    public void setBusiRoleList(List<LogBusiRole> busiRoleList) {
        this.busiRoleList = busiRoleList;
    }

    public List<User> getAffectUserList() {
        return affectUserList;
    }

    public void setAffectUserList(List<User> affectUserList) {
        this.affectUserList = affectUserList;
    }
}
