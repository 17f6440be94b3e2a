/*
 * Snapshot of a business role save. It holds the role's basic information, common roles, base
 * function permissions, disabled permissions, dimension ranges and affected users as one log
 * image.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.cache.model.User;

/**
 * 日志镜像：业务角色保存
 */
public class LogBusiRoleSave implements Serializable {

    private static final long serialVersionUID = 1L;

    /**基本信息*/
    private LogBizRole baseInfo;

    /**通用角色*/
    private List<LogCommonRole> commonRoleList = new ArrayList<>();

    /**基础功能权限*/
    private List<LogPermBc> bcPermList = new ArrayList<>();

    /**禁用功能权限*/
    private List<LogPermDis> disPermList = new ArrayList<>();

    /**维度范围*/
    private List<LogDimRange> dimRangeList = new ArrayList<>();

    /**受影响的用户*/
    private List<User> affectUserList = new ArrayList<>();

    /**
     * Leaves baseInfo null and every list empty; only the affected users can be set afterwards.
     */
    public LogBusiRoleSave() {
    }

    /**
     * Assigns every argument by reference without copying. Passing null for a list makes its
     * getter return null.
     */
    public LogBusiRoleSave(LogBizRole baseInfo, List<LogCommonRole> commonRoleList, List<LogPermBc> bcPermList,
            List<LogPermDis> disPermList, List<LogDimRange> dimRangeList) {
        this.baseInfo = baseInfo;
        this.commonRoleList = commonRoleList;
        this.bcPermList = bcPermList;
        this.disPermList = disPermList;
        this.dimRangeList = dimRangeList;
    }

    public LogBizRole getBaseInfo() {
        return baseInfo;
    }

    public List<LogCommonRole> getCommonRoleList() {
        return commonRoleList;
    }

    public List<LogPermBc> getBcPermList() {
        return bcPermList;
    }

    public List<LogPermDis> getDisPermList() {
        return disPermList;
    }

    public List<LogDimRange> getDimRangeList() {
        return dimRangeList;
    }

    /**
     * The only field with a setter, so affected users can be filled in after the snapshot is
     * built.
     */
    public List<User> getAffectUserList() {
        return affectUserList;
    }

    public void setAffectUserList(List<User> affectUserList) {
        this.affectUserList = affectUserList;
    }
}
