/*
 * Basic business-role data copied into a log image. The fields are kept as raw column-style
 * values, with times held as strings rather than dates.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

/**
 * 日志：业务角色基本信息
 */
public class LogBizRole implements Serializable {

    /**
     * Most fields can only be set. Only fid, fnumber and fname have getters, so code reading the
     * other values must go through serialization.
     */
    private static final long serialVersionUID = 1L;

    /**业务角色id*/
    private Long fid;

    /**主数据id*/
    private Long fmasterid;

    /**编码*/
    private String fnumber;

    /**用户类型*/
    private String fusertype;

    /**数据状态*/
    private String fstatus;

    /**使用状态*/
    private String fenable;

    /**创建时间*/
    private String fcreatetime;

    /**创建人*/
    private Long fcreatorid;

    /**修改时间*/
    private String fmodifytime;

    /**修改人*/
    private Long fmodifierid;

    /**禁用人*/
    private Long fdisablerid;

    /**禁用时间*/
    private String fdisabledate;

    /**名称*/
    private String fname;

    /**描述*/
    private String fdescription;

    /**
     * Role id, one of the three fields readable directly.
     */
    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public void setFmasterid(Long fmasterid) {
        this.fmasterid = fmasterid;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public void setFusertype(String fusertype) {
        this.fusertype = fusertype;
    }

    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    public void setFenable(String fenable) {
        this.fenable = fenable;
    }

    /**
     * Stored as a string, so no date parsing or checking happens here.
     */
    public void setFcreatetime(String fcreatetime) {
        this.fcreatetime = fcreatetime;
    }

    public void setFcreatorid(Long fcreatorid) {
        this.fcreatorid = fcreatorid;
    }

    public void setFmodifytime(String fmodifytime) {
        this.fmodifytime = fmodifytime;
    }

    public void setFmodifierid(Long fmodifierid) {
        this.fmodifierid = fmodifierid;
    }

    public void setFdisablerid(Long fdisablerid) {
        this.fdisablerid = fdisablerid;
    }

    /**
     * Kept as text like the other time fields; any format is taken as given.
     */
    public void setFdisabledate(String fdisabledate) {
        this.fdisabledate = fdisabledate;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setFdescription(String fdescription) {
        this.fdescription = fdescription;
    }
}
