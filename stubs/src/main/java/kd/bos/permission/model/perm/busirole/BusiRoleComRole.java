/*
 * Stand-in for the permission system's common role attached to a business role (t_perm_bizrolecomrole), with the
 * common role's number and name; compared by value.
 */
package kd.bos.permission.model.perm.busirole;

import java.io.Serializable;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BusiRoleComRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comRoleId;
    private String comRoleNumber;
    private String comRoleName;
    private String comRoleEnable;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BusiRoleComRole that = (BusiRoleComRole) o;
        return Objects.equals(comRoleId, that.comRoleId) && Objects.equals(comRoleNumber, that.comRoleNumber)
                && Objects.equals(comRoleName, that.comRoleName) && Objects.equals(comRoleEnable, that.comRoleEnable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(comRoleId, comRoleNumber, comRoleName, comRoleEnable);
    }

    public String getComRoleId() {
        return comRoleId;
    }

    public void setComRoleId(String comRoleId) {
        this.comRoleId = comRoleId;
    }

    public String getComRoleNumber() {
        return comRoleNumber;
    }

    public void setComRoleNumber(String comRoleNumber) {
        this.comRoleNumber = comRoleNumber;
    }

    public String getComRoleName() {
        return comRoleName;
    }

    public void setComRoleName(String comRoleName) {
        this.comRoleName = comRoleName;
    }

    public String getComRoleEnable() {
        return comRoleEnable;
    }

    public void setComRoleEnable(String comRoleEnable) {
        this.comRoleEnable = comRoleEnable;
    }
}
