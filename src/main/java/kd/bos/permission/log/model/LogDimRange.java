/*
 * Dimension range entry of a business role used in log comparison. It holds the dimension member,
 * whether sub-orgs are included, and the dimension type, with the change type inherited from
 * DataChangeType.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;

import kd.bos.permission.model.perm.DataChangeType;

/**
 * 日志比较：业务角色-维度范围
 */
public class LogDimRange extends DataChangeType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**维度成员id*/
    private Long dimId;

    /**维度成员编码*/
    private String dimNumber;

    /**维度成员名称*/
    private String dimName;

    /**是否包含下级："1"包含*/
    private String includesuborg;

    /**是否包含下级描述*/
    private String includesuborgDesc;

    /**维度类型*/
    private String dimType;

    /**维度类型描述*/
    private String dimTypeDesc;

    /**
     * Leaves every field null for later setting.
     */
    public LogDimRange() {
    }

    /**
     * Sets the member, include flag and type with their texts, but not dimTypeDesc, which stays
     * null until its setter is called.
     */
    public LogDimRange(Long dimId, String dimNumber, String dimName, String includesuborg, String includesuborgDesc, String dimType) {
        this.dimId = dimId;
        this.dimNumber = dimNumber;
        this.dimName = dimName;
        this.includesuborg = includesuborg;
        this.includesuborgDesc = includesuborgDesc;
        this.dimType = dimType;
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
}
