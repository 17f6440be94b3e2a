/*
 * Log-comparison user entry that adds an effective start time and an expiry time to the inherited
 * user fields; both dates stay null until set, and nothing here checks their order.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.util.Date;

import kd.bos.permission.log.model.common.User;

/**
 * 日志比较：业务角色-用户（含有效期）
 */
public class LogUser extends User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**生效时间*/
    private Date fstarttime;

    /**失效时间*/
    private Date fendtime;

    public Date getFstarttime() {
        return fstarttime;
    }

    public void setFstarttime(Date fstarttime) {
        this.fstarttime = fstarttime;
    }

    public Date getFendtime() {
        return fendtime;
    }

    public void setFendtime(Date fendtime) {
        this.fendtime = fendtime;
    }
}
