/*
 * Stand-in for the permission system's app in an admin group's app range, as the admin-group save diff carries it.
 */
package kd.bos.permission.model.perm.admingroup;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdmGrpApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
