/*
 * Compares a user's business roles before and after an operation. Entries present on only one side
 * become adds or deletes, and a role number found on both sides with different validity dates
 * becomes one update. Equality uses role number and dates only, and logCompare relies on that.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.model.perm.DataChangeType;

/**
 * 日志比较：用户分配的业务角色
 */
public class LogBusiRole extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**业务角色id*/
    private String bizRoleId;

    /**业务角色编码*/
    private String roleNumber;

    /**业务角色名称*/
    private String roleName;

    /**生效时间*/
    private Date starTime;

    /**失效时间*/
    private Date endTime;

    /**
     * 用户业务角色日志比较：只在一侧的角色为删除或新增，同一角色编码在两侧有效期不同时合并为一条修改
     *
     * @param preList 原始数据
     * @param afterList 操作后数据
     * @return 差异，顺序为修改、删除、新增
     */
    public static List<LogBusiRole> logCompare(List<LogBusiRole> preList, List<LogBusiRole> afterList) {
        // Entries of preList with no equal entry in afterList, judged by equals (role number plus
        // both dates), are candidates for deletion.
        List<LogBusiRole> delList = ListUtil.removeAll(preList, afterList);
        // The same difference in reverse gives the candidates for addition.
        List<LogBusiRole> addList = ListUtil.removeAll(afterList, preList);
        String relateDesc = ConstantsHelper.getUserBusiRoleRelateDesc();
        List<LogBusiRole> finalList = new ArrayList<>(8);
        // Iterates over a copy because delList loses elements inside the loop; iterating it
        // directly would throw ConcurrentModificationException.
        for (LogBusiRole x : new ArrayList<>(delList)) {
            // Pairs by role number only, taking the first add candidate. For example, pre has R1
            // valid 2020 and after has R1 valid 2021. They differ by dates, so R1 sits in both
            // lists and merges here into one update.
            Optional<LogBusiRole> findFirst = addList.stream()
                    .filter(y -> Objects.equals(y.getRoleNumber(), x.getRoleNumber())).findFirst();
            if (findFirst.isPresent()) {
                // The after-side entry is kept, so the update row shows the new dates. The objects
                // from the input lists are changed in place.
                LogBusiRole updateOne = findFirst.get();
                updateOne.setOpDesc(ConstantsHelper.getUpdate() + relateDesc);
                updateOne.setDataChangeType(EnumsDataChangeType.UPDATE);
                updateOne.setDataChangeTypeDesc(ConstantsHelper.getUpdate());
                finalList.add(updateOne);
                // Removing both halves of the pair stops them from also appearing as a delete and
                // an add below. If afterList holds two R1 entries, only the first is merged and
                // the second stays an add.
                delList.remove(x);
                addList.remove(updateOne);
            }
        }
        // Leftover pre-only roles become deletes, placed after all updates.
        for (LogBusiRole x : delList) {
            x.setOpDesc(ConstantsHelper.getDel() + relateDesc);
            x.setDataChangeType(EnumsDataChangeType.DEL);
            x.setDataChangeTypeDesc(ConstantsHelper.getDel());
            finalList.add(x);
        }
        // Leftover after-only roles become adds, placed last.
        for (LogBusiRole x : addList) {
            x.setOpDesc(ConstantsHelper.getAdd() + relateDesc);
            x.setDataChangeType(EnumsDataChangeType.ADD);
            x.setDataChangeTypeDesc(ConstantsHelper.getAdd());
            finalList.add(x);
        }
        return finalList;
    }

    /**
     * 按值比较：角色编码与有效期，名称不参与比较
     */
    @Override
    public boolean equals(Object o) {
        // Role name and id are left out of equality, so renaming a role alone produces no
        // difference.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogBusiRole that = (LogBusiRole) o;
        return Objects.equals(roleNumber, that.roleNumber) && Objects.equals(starTime, that.starTime) && Objects.equals(endTime, that.endTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, which keeps hash-based collections and set
        // differences consistent.
        return Objects.hash(roleNumber, starTime, endTime);
    }

    public String getBizRoleId() {
        return bizRoleId;
    }

    public void setBizRoleId(String bizRoleId) {
        this.bizRoleId = bizRoleId;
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

    /**
     * Start of validity; it takes part in equality, so a change of date alone counts as a
     * difference.
     */
    public Date getStarTime() {
        return starTime;
    }

    public void setStarTime(Date starTime) {
        this.starTime = starTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
