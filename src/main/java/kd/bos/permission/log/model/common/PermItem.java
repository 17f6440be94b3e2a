/*
 * Permission-item level of the comparison chain. Its identity is the app id, the entity id and the
 * permission item id together, and the item name is for display only. DimPermItem extends this key
 * with dimension fields.
 */
package kd.bos.permission.log.model.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * 日志比较公共部分：权限项
 */
public class PermItem extends Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**权限项id*/
    private String permItemId;

    /**权限项名称*/
    private String permItemName;

    /**
     * 按值比较：父类字段、permItemId，名称与描述不参与比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        PermItem that = (PermItem) o;
        return Objects.equals(permItemId, that.permItemId);
    }

    @Override
    public int hashCode() {
        // Combines the Entity hash with permItemId, matching exactly the fields that equals
        // checks, so a PermItem can serve as a HashSet or HashMap key.
        return Objects.hash(super.hashCode(), permItemId);
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    public String getPermItemName() {
        return permItemName;
    }

    public void setPermItemName(String permItemName) {
        this.permItemName = permItemName;
    }
}
