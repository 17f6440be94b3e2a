/*
 * Snapshot of an admin group's permission save. It bundles the function permissions, business
 * units, admin orgs, appended org-scope users, apps and affected users so they can be stored as
 * one log image.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.cache.model.User;

/**
 * 日志镜像：管理员分组授权
 */
public class LogAdminGroupPermSave implements Serializable {

    /**
     * The list fields start as empty lists, so a snapshot made with the no-arg constructor never
     * returns null from its getters unless a setter assigns null.
     */
    private static final long serialVersionUID = 1L;

    /**功能权限*/
    private List<LogFuncPerm> funcPermList = new ArrayList<>();

    /**业务单元*/
    private List<LogBusiUnit> busiUnitList = new ArrayList<>();

    /**管理组织*/
    private List<LogAdmOrg> admOrgList = new ArrayList<>();

    /**授权组织范围追加用户*/
    private List<LogAdmOrgUser> admOrgUserList = new ArrayList<>();

    /**应用范围*/
    private List<LogApp> appList = new ArrayList<>();

    /**受影响的用户*/
    private List<User> affectUserList = new ArrayList<>();

    /**
     * Leaves every list empty; fill it through the setters.
     */
    public LogAdminGroupPermSave() {
    }

    /**
     * Assigns the given lists by reference, so later changes to those lists show in the snapshot.
     * The affected-user list is not a parameter and stays empty until setAffectUserList is called.
     */
    public LogAdminGroupPermSave(List<LogFuncPerm> funcPermList, List<LogBusiUnit> busiUnitList, List<LogAdmOrg> admOrgList,
                                 List<LogAdmOrgUser> admOrgUserList, List<LogApp> appList) {
        this.funcPermList = funcPermList;
        this.busiUnitList = busiUnitList;
        this.admOrgList = admOrgList;
        this.admOrgUserList = admOrgUserList;
        this.appList = appList;
    }

    public List<LogFuncPerm> getFuncPermList() {
        return funcPermList;
    }

    public void setFuncPermList(List<LogFuncPerm> funcPermList) {
        this.funcPermList = funcPermList;
    }

    public List<LogBusiUnit> getBusiUnitList() {
        return busiUnitList;
    }

    public void setBusiUnitList(List<LogBusiUnit> busiUnitList) {
        this.busiUnitList = busiUnitList;
    }

    public List<LogAdmOrg> getAdmOrgList() {
        return admOrgList;
    }

    public void setAdmOrgList(List<LogAdmOrg> admOrgList) {
        this.admOrgList = admOrgList;
    }

    public List<LogAdmOrgUser> getAdmOrgUserList() {
        return admOrgUserList;
    }

    public void setAdmOrgUserList(List<LogAdmOrgUser> admOrgUserList) {
        this.admOrgUserList = admOrgUserList;
    }

    public List<LogApp> getAppList() {
        return appList;
    }

    public void setAppList(List<LogApp> appList) {
        this.appList = appList;
    }

    /**
     * Holds cache-model users, not the log-model User that LogAdmOrgUser extends.
     */
    public List<User> getAffectUserList() {
        return affectUserList;
    }

    public void setAffectUserList(List<User> affectUserList) {
        this.affectUserList = affectUserList;
    }
}
