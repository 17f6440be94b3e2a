/*
 * Stand-in for the permission system's use scope row of a common role: an admin group that may use the role
 * (t_perm_roleadmingroup), and whether it may modify it. Compared by role, group and flag.
 */
package kd.bos.permission.model.perm;

import java.io.Serializable;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComRoleAdminGrp extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String roleId;
    private String adminGroupId;
    private boolean modifiable;
    private String roleName;
    private String roleNumber;
    private String adminGroupName;
    private String adminGroupNumber;
    private String modifiableDesc;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ComRoleAdminGrp that = (ComRoleAdminGrp) o;
        return Objects.equals(roleId, that.roleId) && Objects.equals(adminGroupId, that.adminGroupId) && modifiable == that.modifiable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(roleId, adminGroupId, modifiable);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getAdminGroupId() {
        return adminGroupId;
    }

    public void setAdminGroupId(String adminGroupId) {
        this.adminGroupId = adminGroupId;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleNumber() {
        return roleNumber;
    }

    public void setRoleNumber(String roleNumber) {
        this.roleNumber = roleNumber;
    }

    public String getAdminGroupName() {
        return adminGroupName;
    }

    public void setAdminGroupName(String adminGroupName) {
        this.adminGroupName = adminGroupName;
    }

    public String getAdminGroupNumber() {
        return adminGroupNumber;
    }

    public void setAdminGroupNumber(String adminGroupNumber) {
        this.adminGroupNumber = adminGroupNumber;
    }

    public String getModifiableDesc() {
        return modifiableDesc;
    }

    public void setModifiableDesc(String modifiableDesc) {
        this.modifiableDesc = modifiableDesc;
    }
}
