/*
 * Stand-in for the permission system's field permission scheme (t_perm_fieldpermscheme) with its fields
 * (t_perm_fieldpermschemeentry). Compared by its content; the influenced users, names and descriptions are not
 * compared.
 */
package kd.bos.permission.model.perm;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FieldPermScheme extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String sensitive;
    private String appId;
    private String appName;
    private String cloudId;
    private String cloudName;
    private String entityNumber;
    private String entityName;
    private List<FieldPerm> fieldPermList;
    private Set<Long> influenceUserIdSet;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FieldPermScheme that = (FieldPermScheme) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(sensitive, that.sensitive) && Objects.equals(appId, that.appId) && Objects.equals(entityNumber, that.entityNumber) && Objects.equals(fieldPermList, that.fieldPermList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, sensitive, appId, entityNumber, fieldPermList);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSensitive() {
        return sensitive;
    }

    public void setSensitive(String sensitive) {
        this.sensitive = sensitive;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<FieldPerm> getFieldPermList() {
        return fieldPermList;
    }

    public void setFieldPermList(List<FieldPerm> fieldPermList) {
        this.fieldPermList = fieldPermList;
    }

    public Set<Long> getInfluenceUserIdSet() {
        return influenceUserIdSet;
    }

    public void setInfluenceUserIdSet(Set<Long> influenceUserIdSet) {
        this.influenceUserIdSet = influenceUserIdSet;
    }
}
