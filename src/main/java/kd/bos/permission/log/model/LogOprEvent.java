/*
 * Holds one snapshot of a special data permission: its base info plus lists of appointed
 * directors, exception users, exception user groups, exception general roles and affected users.
 * Each list starts out empty, so code that reads a default-built object can iterate without a null
 * check. Two snapshots of this shape are what the logCompare methods of the element types take in
 * pairs.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.cache.model.User;

/**
 * 日志镜像：特殊数据权限
 */
public class LogOprEvent implements Serializable {

    private static final long serialVersionUID = 2815502472733390126L;

    /**基本信息*/
    private LogOprInfo baseInfo;

    /**指定主管*/
    private List<LogOprDirector> directorList = new ArrayList<>();

    /**例外用户*/
    private List<LogOprExUsr> exusrList = new ArrayList<>();

    /**例外用户组*/
    private List<LogOprExUsrGrp> exusrgrpList = new ArrayList<>();

    /**例外通用角色*/
    private List<LogOprExRole> exroleList = new ArrayList<>();

    /**影响用户*/
    private List<User> affectUserList = new ArrayList<>();

    /**
     * Leaves every list as an empty ArrayList and baseInfo as null.
     */
    public LogOprEvent() {
    }

    /**
     * Stores the given lists as they are, so a null argument replaces the empty default with null.
     * affectUserList is not a parameter and stays an empty list.
     */
    public LogOprEvent(LogOprInfo baseInfo, List<LogOprDirector> directorList, List<LogOprExUsr> exusrList,
            List<LogOprExUsrGrp> exusrgrpList, List<LogOprExRole> exroleList) {
        this.baseInfo = baseInfo;
        this.directorList = directorList;
        this.exusrList = exusrList;
        this.exusrgrpList = exusrgrpList;
        this.exroleList = exroleList;
    }

    public LogOprInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(LogOprInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public List<LogOprDirector> getDirectorList() {
        return directorList;
    }

    public void setDirectorList(List<LogOprDirector> directorList) {
        this.directorList = directorList;
    }

    public List<LogOprExUsr> getExusrList() {
        return exusrList;
    }

    public void setExusrList(List<LogOprExUsr> exusrList) {
        this.exusrList = exusrList;
    }

    public List<LogOprExUsrGrp> getExusrgrpList() {
        return exusrgrpList;
    }

    public void setExusrgrpList(List<LogOprExUsrGrp> exusrgrpList) {
        this.exusrgrpList = exusrgrpList;
    }

    public List<LogOprExRole> getExroleList() {
        return exroleList;
    }

    public void setExroleList(List<LogOprExRole> exroleList) {
        this.exroleList = exroleList;
    }

    /**
     * The affected users use the cache model User type, not the log model User that the director
     * and exception-user entries extend.
     */
    public List<User> getAffectUserList() {
        return affectUserList;
    }

    public void setAffectUserList(List<User> affectUserList) {
        this.affectUserList = affectUserList;
    }
}
