/*
 * Configuration record for one permission-log business type. It holds the name of the handler
 * class, the detail form, whether a ready-made diff is saved or the diff is built from before and
 * after snapshots, and the archive period and retention in days. Besides plain accessors it has a
 * static check, delegated to the business-type enum, for whether logs of a type need their
 * affected users counted.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

import kd.bos.permission.log.enums.EnumPermBusiType;

/**
 * 权限日志业务类型（permlog_busitype）
 */
public class PermLogBusiType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fid;

    /**业务类型*/
    private String busiType;

    /**业务类型描述*/
    private String busiTypeDesc;

    /**对应日志生成实现类 全限定名*/
    private String diffHandler;

    /**业务日志 详情单据标识*/
    private String detailForm;

    /**"1"：保存已产生的差异；"0"：由前后镜像产生差异*/
    private String directSaveDiff;

    /**归档周期（天）*/
    private Integer archiveaPeriod;

    /**归档保留天数*/
    private Integer archiveaRetaindays;

    /**
     * Kept as a String, not a Date, so its format is whatever the code that fills it supplies.
     */
    private String modifyTime;

    /**
     * 是否需要统计受影响用户
     */
    public static boolean checkNeedCountAffectUser(String busiType) {
        // Resolves the string to an enum constant first and then lets the enum decide. What a null
        // or unknown type yields depends on getEnum and the enum check.
        return EnumPermBusiType.checkNeedCountAffectUser(EnumPermBusiType.getEnum(busiType));
    }

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getBusiTypeDesc() {
        return busiTypeDesc;
    }

    public void setBusiTypeDesc(String busiTypeDesc) {
        this.busiTypeDesc = busiTypeDesc;
    }

    public String getDiffHandler() {
        return diffHandler;
    }

    public void setDiffHandler(String diffHandler) {
        this.diffHandler = diffHandler;
    }

    public String getDetailForm() {
        return detailForm;
    }

    public void setDetailForm(String detailForm) {
        this.detailForm = detailForm;
    }

    public String getDirectSaveDiff() {
        return directSaveDiff;
    }

    public void setDirectSaveDiff(String directSaveDiff) {
        this.directSaveDiff = directSaveDiff;
    }

    /**
     * Period and retention are Integer wrappers, so null means unset and is distinct from zero
     * days.
     */
    public Integer getArchiveaPeriod() {
        return archiveaPeriod;
    }

    public void setArchiveaPeriod(Integer archiveaPeriod) {
        this.archiveaPeriod = archiveaPeriod;
    }

    public Integer getArchiveaRetaindays() {
        return archiveaRetaindays;
    }

    public void setArchiveaRetaindays(Integer archiveaRetaindays) {
        this.archiveaRetaindays = archiveaRetaindays;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
