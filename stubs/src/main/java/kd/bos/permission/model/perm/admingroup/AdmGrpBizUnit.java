/*
 * Stand-in for the permission system's business unit of an admin group, as the admin-group save diff carries it.
 */
package kd.bos.permission.model.perm.admingroup;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdmGrpBizUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orgId;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
