/*
 * Business-object level of the log-comparison chain, adding a form identifier, a name and a
 * creation time to the cloud and app fields. Two entries are equal when both appId and entityId
 * match. The name and the creation time are left out of equals and hashCode, so they never split
 * otherwise equal entries.
 */
package kd.bos.permission.log.model.common;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 日志比较公共部分：业务对象
 */
public class Entity extends App implements Serializable {

    private static final long serialVersionUID = 1L;

    /**业务对象标识*/
    private String entityId;

    /**业务对象名称*/
    private String entityName;

    /**创建时间*/
    private Date createTime;

    /**
     * 按值比较：父类字段、entityId，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Lets App compare appId before entityId is checked; the getClass test above already
        // guarantees that o is an Entity.
        if (!super.equals(o)) {
            return false;
        }
        Entity that = (Entity) o;
        return Objects.equals(entityId, that.entityId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), entityId);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
