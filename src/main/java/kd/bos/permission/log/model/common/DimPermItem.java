/*
 * A permission item scoped to a dimension, such as an org, that adds the dimension id, the
 * dimension type and the include-sub-units flag to the permission-item key. Number, name and the
 * two description fields are for display only and are left out of equals and hashCode. Renaming a
 * dimension or changing a description therefore does not make two otherwise equal entries differ,
 * and such entries collapse into one in a HashSet.
 */
package kd.bos.permission.log.model.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * 日志比较公共部分：维度上的权限项
 */
public class DimPermItem extends PermItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**维度id*/
    private Long dimId;

    /**维度编码*/
    private String dimNumber;

    /**维度名称*/
    private String dimName;

    /**维度类型*/
    private String dimType;

    /**维度类型描述*/
    private String dimTypeDesc;

    /**是否包含下级，"1"：包含*/
    private String includesuborg;

    /**是否包含下级描述*/
    private String includesuborgDesc;

    /**
     * 按值比较：父类字段、dimId、dimType、includesuborg，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Chains up to PermItem, which chains to Entity and App. Two items match only if appId,
        // entityId and permItemId match, and then all three dimension keys below match too.
        if (!super.equals(o)) {
            return false;
        }
        DimPermItem that = (DimPermItem) o;
        // includesuborg is compared as a raw string. For the same org and type, "1" and null give
        // two different entries, and so do "1" and "0".
        return Objects.equals(dimId, that.dimId) && Objects.equals(dimType, that.dimType) && Objects.equals(includesuborg, that.includesuborg);
    }

    @Override
    public int hashCode() {
        // Folds in the parent hash, so the hash covers the same six key fields that equals checks.
        return Objects.hash(super.hashCode(), dimId, dimType, includesuborg);
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String dimName) {
        this.dimName = dimName;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public String getDimTypeDesc() {
        return dimTypeDesc;
    }

    public void setDimTypeDesc(String dimTypeDesc) {
        this.dimTypeDesc = dimTypeDesc;
    }

    public String getIncludesuborg() {
        return includesuborg;
    }

    public void setIncludesuborg(String includesuborg) {
        this.includesuborg = includesuborg;
    }

    public String getIncludesuborgDesc() {
        return includesuborgDesc;
    }

    public void setIncludesuborgDesc(String includesuborgDesc) {
        this.includesuborgDesc = includesuborgDesc;
    }
}
