/*
 * Stand-in for the platform's entity row: the column values of one row of an entity's table, read by field
 * name. A reference field gives the referenced row ("ref.id" gives its id without loading it), an entry gives
 * its rows; dotted paths walk through references.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {

    private final EntityType type;
    private final Map<String, Object> columns;
    /** references and entries already read, by field */
    private final Map<String, Object> loaded = new HashMap<>();

    public DynamicObject(EntityType type, Map<String, Object> columns) {
        this.type = type;
        this.columns = new HashMap<>(columns);
    }

    public EntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return columns.get(type.getPk());
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            String head = path.substring(0, dot);
            String rest = path.substring(dot + 1);
            if ("id".equals(rest) && type.getRefs().containsKey(head)) {
                return columns.get(type.getRefs().get(head).getColumn());
            }
            Object value = get(head);
            return value instanceof DynamicObject ? ((DynamicObject) value).get(rest) : null;
        }
        if ("id".equals(path)) {
            return getPkValue();
        }
        if (type.getFields().containsKey(path)) {
            return columns.get(type.getFields().get(path));
        }
        if (type.getRefs().containsKey(path)) {
            EntityType.Ref ref = type.getRefs().get(path);
            Object id = columns.get(ref.getColumn());
            return id == null ? null : loaded.computeIfAbsent(path, k -> BusinessDataServiceHelper.loadSingle(id, ref.getEntity(), null));
        }
        if (type.getEntries().containsKey(path)) {
            return loaded.computeIfAbsent(path, k -> BusinessDataServiceHelper.loadEntry(type.getEntries().get(path), getPkValue()));
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no property " + path);
    }

    public void set(String field, Object value) {
        columns.put(type.getColumn(field), value);
        loaded.remove(field);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String path) {
        Object value = get(path);
        return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }
}
