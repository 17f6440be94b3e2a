/*
 * Holds one exception user in a special data permission and computes the exception users added and
 * removed between two snapshots. Users are matched by user id only. The org and position fields
 * are carried for display but play no part in matching. logCompare returns the removed users
 * first, then the added ones, each with its change type and descriptions set.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.common.User;

/**
 * 日志比较：特殊数据权限-例外用户
 */
public class LogOprExUsr extends User implements Serializable {

    private static final long serialVersionUID = 7269023470165245437L;

    /**组织id*/
    private Long orgId;

    /**组织名称*/
    private String orgName;

    /**职位*/
    private String position;

    /**
     * 例外用户日志比较：按用户比较，只返回删除和新增的例外用户
     *
     * @param preList 原始数据
     * @param afterList 操作后数据
     * @return 差异
     */
    public static List<LogOprExUsr> logCompare(List<LogOprExUsr> preList, List<LogOprExUsr> afterList) {
        List<LogOprExUsr> finalList = new ArrayList<>(8);
        // Users in preList not matched in afterList become DEL rows, described as delete plus the
        // user label.
        for (LogOprExUsr x : ListUtil.removeAll(preList, afterList)) {
            x.setOpDesc(ConstantsHelper.getDel() + ConstantsHelper.getUser());
            x.setDataChangeType(EnumsDataChangeType.DEL);
            x.setDataChangeTypeDesc(ConstantsHelper.getDel());
            finalList.add(x);
        }
        // Users in afterList not matched in preList become ADD rows, described as add plus the
        // user label.
        for (LogOprExUsr x : ListUtil.removeAll(afterList, preList)) {
            x.setOpDesc(ConstantsHelper.getAdd() + ConstantsHelper.getUser());
            x.setDataChangeType(EnumsDataChangeType.ADD);
            x.setDataChangeTypeDesc(ConstantsHelper.getAdd());
            finalList.add(x);
        }
        return finalList;
    }

    /**
     * 按值比较：用户id，名称、组织与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogOprExUsr that = (LogOprExUsr) o;
        // Unlike the director entry, orgId is not compared. The same user moved to another org
        // therefore counts as unchanged.
        return Objects.equals(getUserId(), that.getUserId());
    }

    @Override
    public int hashCode() {
        // The hash uses the user id alone, consistent with equals.
        return Objects.hash(getUserId());
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
