/*
 * Stand-in for the permission system's field permission scheme granted to a user on a dimension member. Compared
 * by scheme, dimension and include-sub flag; names and descriptions are not compared.
 */
package kd.bos.permission.model.perm;

import java.io.Serializable;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserFieldPermScheme extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String dimType;
    private Long dimId;
    private String includeSub;
    private String sensitive;
    private String cloudId;
    private String appId;
    private String entityNumber;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserFieldPermScheme that = (UserFieldPermScheme) o;
        return Objects.equals(id, that.id) && Objects.equals(dimType, that.dimType) && Objects.equals(dimId, that.dimId) && Objects.equals(includeSub, that.includeSub);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, dimType, dimId, includeSub);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(String includeSub) {
        this.includeSub = includeSub;
    }

    public String getSensitive() {
        return sensitive;
    }

    public void setSensitive(String sensitive) {
        this.sensitive = sensitive;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
