/*
 * Stand-in for the permission system's user added to an admin group's managed-org range, as the admin-group save diff carries it.
 */
package kd.bos.permission.model.perm.admingroup;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdmGrpOrgAddUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
