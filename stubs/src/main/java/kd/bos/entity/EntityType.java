/*
 * Stand-in for the platform's entity metadata, read from the description entity/<name>.json on the classpath:
 * {"table": ..., "pk": "fid", "fields": {field: column}, "refs": {field: {"column": ..., "entity": ...}},
 *  "entries": {name: {"table": ..., "fk": ..., "fields": ..., "refs": ...}}}.
 */
package kd.bos.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntityType {

    public static class Ref {
        private String column;
        private String entity;

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }

        public String getEntity() {
            return entity;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }
    }

    private String name;
    private String table;
    private String pk = "fid";
    private String fk;
    private Map<String, String> fields = new LinkedHashMap<>();
    private Map<String, Ref> refs = new LinkedHashMap<>();
    private Map<String, EntityType> entries = new LinkedHashMap<>();

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        fields.forEach((field, column) -> all.put(field, property(field, column)));
        refs.forEach((field, ref) -> all.put(field, property(field, ref.getColumn())));
        return all;
    }

    private static IDataEntityProperty property(String field, String column) {
        return new IDataEntityProperty() {
            @Override
            public String getName() {
                return field;
            }

            @Override
            public String getColumn() {
                return column;
            }
        };
    }

    /**
     * The column of a filter property: a field, "id", a reference or its "ref.id".
     */
    public String getColumn(String property) {
        if ("id".equals(property)) {
            return pk;
        }
        if (fields.containsKey(property)) {
            return fields.get(property);
        }
        String refName = property.endsWith(".id") ? property.substring(0, property.length() - 3) : property;
        if (refs.containsKey(refName)) {
            return refs.get(refName).getColumn();
        }
        throw new IllegalArgumentException("entity " + name + " has no property " + property);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getFk() {
        return fk;
    }

    public void setFk(String fk) {
        this.fk = fk;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }

    public Map<String, Ref> getRefs() {
        return refs;
    }

    public void setRefs(Map<String, Ref> refs) {
        this.refs = refs;
    }

    public Map<String, EntityType> getEntries() {
        return entries == null ? Collections.emptyMap() : entries;
    }

    public void setEntries(Map<String, EntityType> entries) {
        this.entries = entries;
    }
}
