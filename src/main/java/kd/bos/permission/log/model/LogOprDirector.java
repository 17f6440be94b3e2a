/*
 * Holds one appointed director in the special data permission of a snapshot and computes the added
 * and removed directors between two snapshots. A director is identified only by user id and org
 * id. logCompare uses that identity through ListUtil.removeAll in both directions, then labels the
 * results. Deletions come first in the returned list, then additions. Unchanged directors are left
 * out.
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
 * 日志比较：特殊数据权限-指定主管
 */
public class LogOprDirector extends User implements Serializable {

    private static final long serialVersionUID = -4460191757541935834L;

    /**组织id*/
    private Long orgId;

    /**组织名称*/
    private String orgName;

    /**职位*/
    private String position;

    /**
     * 指定主管日志比较：按用户和组织比较，只返回删除和新增的主管
     *
     * @param preList 原始数据
     * @param afterList 操作后数据
     * @return 差异
     */
    public static List<LogOprDirector> logCompare(List<LogOprDirector> preList, List<LogOprDirector> afterList) {
        // Removed entries are collected first, then added ones, so callers see deletions before
        // additions.
        List<LogOprDirector> finalList = new ArrayList<>(8);
        // These are entries of preList that have no match in afterList, labelled as deletions. The
        // labels are set on the objects that removeAll returns, not on new objects.
        for (LogOprDirector x : ListUtil.removeAll(preList, afterList)) {
            x.setOpDesc(ConstantsHelper.getDel() + ConstantsHelper.getDirector());
            x.setDataChangeType(EnumsDataChangeType.DEL);
            x.setDataChangeTypeDesc(ConstantsHelper.getDel());
            finalList.add(x);
        }
        // Same step in the other direction: entries of afterList with no match in preList are
        // labelled as additions.
        for (LogOprDirector x : ListUtil.removeAll(afterList, preList)) {
            x.setOpDesc(ConstantsHelper.getAdd() + ConstantsHelper.getDirector());
            x.setDataChangeType(EnumsDataChangeType.ADD);
            x.setDataChangeTypeDesc(ConstantsHelper.getAdd());
            finalList.add(x);
        }
        return finalList;
    }

    /**
     * 按值比较：用户id、组织id，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogOprDirector that = (LogOprDirector) o;
        // The check does not use super.equals. Only user id and org id decide equality. The same
        // user under two orgs gives two directors, while a change in orgName or position alone
        // gives none.
        return Objects.equals(getUserId(), that.getUserId()) && Objects.equals(orgId, that.orgId);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two values as equals.
        return Objects.hash(getUserId(), orgId);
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
