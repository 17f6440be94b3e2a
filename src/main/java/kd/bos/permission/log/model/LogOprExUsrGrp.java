/*
 * Holds one exception user group in a special data permission and computes the groups added and
 * removed between two snapshots. Groups are matched only by usrGrpId. logCompare labels the groups
 * that ListUtil.removeAll leaves in each direction. Removed groups come first in the result, then
 * added ones. Groups found in both snapshots do not appear.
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
 * 日志比较：特殊数据权限-例外用户组
 */
public class LogOprExUsrGrp extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 3396452781164301627L;

    /**用户组id*/
    private Long usrGrpId;

    /**用户组编码*/
    private String usrGrpNumber;

    /**用户组名称*/
    private String usrGrpName;

    /**用户组描述*/
    private String usrGrpDesc;

    /**
     * 例外用户组日志比较：按用户组比较，只返回删除和新增的用户组
     *
     * @param preList 原始数据
     * @param afterList 操作后数据
     * @return 差异
     */
    public static List<LogOprExUsrGrp> logCompare(List<LogOprExUsrGrp> preList, List<LogOprExUsrGrp> afterList) {
        List<LogOprExUsrGrp> finalList = new ArrayList<>(8);
        // Groups only in preList are marked DEL, with the op description built from the delete
        // text and the user-group text.
        for (LogOprExUsrGrp x : ListUtil.removeAll(preList, afterList)) {
            x.setOpDesc(ConstantsHelper.getDel() + ConstantsHelper.getUsrGrp());
            x.setDataChangeType(EnumsDataChangeType.DEL);
            x.setDataChangeTypeDesc(ConstantsHelper.getDel());
            finalList.add(x);
        }
        // Groups only in afterList are marked ADD, with the op description built from the add text
        // and the user-group text.
        for (LogOprExUsrGrp x : ListUtil.removeAll(afterList, preList)) {
            x.setOpDesc(ConstantsHelper.getAdd() + ConstantsHelper.getUsrGrp());
            x.setDataChangeType(EnumsDataChangeType.ADD);
            x.setDataChangeTypeDesc(ConstantsHelper.getAdd());
            finalList.add(x);
        }
        return finalList;
    }

    /**
     * 按值比较：用户组id，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogOprExUsrGrp that = (LogOprExUsrGrp) o;
        // Only the group id is compared. Number, name and description may differ between two equal
        // groups, and a null id on both sides also matches.
        return Objects.equals(usrGrpId, that.usrGrpId);
    }

    @Override
    public int hashCode() {
        // The hash uses only usrGrpId, so equal groups land in the same bucket.
        return Objects.hash(usrGrpId);
    }

    public Long getUsrGrpId() {
        return usrGrpId;
    }

    public void setUsrGrpId(Long usrGrpId) {
        this.usrGrpId = usrGrpId;
    }

    public String getUsrGrpNumber() {
        return usrGrpNumber;
    }

    public void setUsrGrpNumber(String usrGrpNumber) {
        this.usrGrpNumber = usrGrpNumber;
    }

    public String getUsrGrpName() {
        return usrGrpName;
    }

    public void setUsrGrpName(String usrGrpName) {
        this.usrGrpName = usrGrpName;
    }

    public String getUsrGrpDesc() {
        return usrGrpDesc;
    }

    public void setUsrGrpDesc(String usrGrpDesc) {
        this.usrGrpDesc = usrGrpDesc;
    }
}
