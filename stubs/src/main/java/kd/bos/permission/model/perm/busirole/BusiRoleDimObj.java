/*
 * Stand-in for the permission system's dimension member in a business role's range (t_perm_bizroleorg): member id,
 * dimension type and whether sub-members are included; compared by value.
 */
package kd.bos.permission.model.perm.busirole;

import java.io.Serializable;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BusiRoleDimObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long dimId;
    private String dimTypeSmall;
    private Boolean includeSub;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BusiRoleDimObj that = (BusiRoleDimObj) o;
        return Objects.equals(dimId, that.dimId) && Objects.equals(dimTypeSmall, that.dimTypeSmall)
                && Objects.equals(includeSub, that.includeSub);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimId, dimTypeSmall, includeSub);
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimTypeSmall() {
        return dimTypeSmall;
    }

    public void setDimTypeSmall(String dimTypeSmall) {
        this.dimTypeSmall = dimTypeSmall;
    }

    public Boolean getIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(Boolean includeSub) {
        this.includeSub = includeSub;
    }
}
