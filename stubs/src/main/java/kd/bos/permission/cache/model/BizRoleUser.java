/*
 * Stand-in for the permission system's assignment of a user to a business role (t_perm_userbizrole): the user and
 * the validity period, as a business-role user diff carries it.
 */
package kd.bos.permission.cache.model;

import java.io.Serializable;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BizRoleUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fuserid;
    private Date fstarttime;
    private Date fendtime;

    public Long getFuserid() {
        return fuserid;
    }

    public void setFuserid(Long fuserid) {
        this.fuserid = fuserid;
    }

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
