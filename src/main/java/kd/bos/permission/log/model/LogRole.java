/*
 * Holds a snapshot of a general role's base record as plain values, one field per column of the
 * role data. Every field has a matching getter and setter that store and return the value as
 * given. No value is checked, converted or compared here. The class defines no equals, so two
 * snapshots are equal only if they are the same object.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

/**
 * 日志镜像：通用角色基础信息
 */
public class LogRole implements Serializable {

    private static final long serialVersionUID = 1L;

    /**角色id*/
    private String fid;

    /**角色类型*/
    private String ftype;

    /**角色编码*/
    private String fnumber;

    /**长编码*/
    private String flongnumber;

    /**上级角色id*/
    private String fparentroleid;

    /**业务领域id*/
    private String fbizdomainid;

    /**角色分组id*/
    private String frolegroupid;

    /**创建时间*/
    private String fcreatetime;

    /**创建人id*/
    private Long fcreatorid;

    /**修改时间*/
    private String fmodifytime;

    /**修改人id*/
    private Long fmodifierid;

    /**数据状态*/
    private String fstatus;

    /**是否启用*/
    private String fenable;

    /**分组id*/
    private String fgroupid;

    /**禁用人id*/
    private Long fdisablerid;

    /**禁用时间*/
    private String fdisabledate;

    /**主数据id*/
    private String fmasterid;

    /**是否系统预置*/
    private String fissystem;

    /**备注*/
    private String fremark;

    /**角色名称*/
    private String fname;

    /**维度类型*/
    private String fdimtypeid;

    /**
     * The role id is held as a String, while the creator, modifier and disabler ids are Long. Code
     * that joins role ids with user ids must convert between the two types.
     */
    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getFlongnumber() {
        return flongnumber;
    }

    public void setFlongnumber(String flongnumber) {
        this.flongnumber = flongnumber;
    }

    public String getFparentroleid() {
        return fparentroleid;
    }

    public void setFparentroleid(String fparentroleid) {
        this.fparentroleid = fparentroleid;
    }

    public String getFbizdomainid() {
        return fbizdomainid;
    }

    public void setFbizdomainid(String fbizdomainid) {
        this.fbizdomainid = fbizdomainid;
    }

    public String getFrolegroupid() {
        return frolegroupid;
    }

    public void setFrolegroupid(String frolegroupid) {
        this.frolegroupid = frolegroupid;
    }

    /**
     * The create time is kept as text, and no date parsing or format check happens in this class.
     * The modify time and disable date are stored the same way.
     */
    public String getFcreatetime() {
        return fcreatetime;
    }

    public void setFcreatetime(String fcreatetime) {
        this.fcreatetime = fcreatetime;
    }

    public Long getFcreatorid() {
        return fcreatorid;
    }

    public void setFcreatorid(Long fcreatorid) {
        this.fcreatorid = fcreatorid;
    }

    public String getFmodifytime() {
        return fmodifytime;
    }

    public void setFmodifytime(String fmodifytime) {
        this.fmodifytime = fmodifytime;
    }

    public Long getFmodifierid() {
        return fmodifierid;
    }

    public void setFmodifierid(Long fmodifierid) {
        this.fmodifierid = fmodifierid;
    }

    public String getFstatus() {
        return fstatus;
    }

    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    /**
     * The enable flag is stored as a String with no check of its allowed values. Callers must
     * compare it against whatever codes the role data uses.
     */
    public String getFenable() {
        return fenable;
    }

    public void setFenable(String fenable) {
        this.fenable = fenable;
    }

    public String getFgroupid() {
        return fgroupid;
    }

    public void setFgroupid(String fgroupid) {
        this.fgroupid = fgroupid;
    }

    public Long getFdisablerid() {
        return fdisablerid;
    }

    public void setFdisablerid(Long fdisablerid) {
        this.fdisablerid = fdisablerid;
    }

    public String getFdisabledate() {
        return fdisabledate;
    }

    public void setFdisabledate(String fdisabledate) {
        this.fdisabledate = fdisabledate;
    }

    public String getFmasterid() {
        return fmasterid;
    }

    public void setFmasterid(String fmasterid) {
        this.fmasterid = fmasterid;
    }

    /**
     * The system-preset flag is also stored as an unchecked String.
     */
    public String getFissystem() {
        return fissystem;
    }

    public void setFissystem(String fissystem) {
        this.fissystem = fissystem;
    }

    public String getFremark() {
        return fremark;
    }

    public void setFremark(String fremark) {
        this.fremark = fremark;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    /**
     * The dimension type id is a String and is not validated against any list of known types.
     */
    public String getFdimtypeid() {
        return fdimtypeid;
    }

    public void setFdimtypeid(String fdimtypeid) {
        this.fdimtypeid = fdimtypeid;
    }
}
