/*
 * Stand-in for the platform's business data service: reads the rows of an entity's table (see
 * kd.bos.entity.EntityType), with parameterized filters. All fields are read, whatever the select list says.
 */
package kd.bos.servicehelper;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName), new HashMap<>());
    }

    public static DynamicObject[] load(String entityName, String selectProps, QFilter[] filters) {
        return load(entityName, selectProps, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProps, QFilter[] filters, String orderBy) {
        EntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select * from ").append(type.getTable()).append(where(type, filters, params));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            List<String> orders = new ArrayList<>();
            for (String order : orderBy.split(",")) {
                String[] parts = order.trim().split("\\s+");
                String direction = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? " desc" : " asc";
                orders.add(type.getColumn(parts[0]) + direction);
            }
            sql.append(" order by ").append(String.join(",", orders));
        }
        return read(type, sql.toString(), params).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProps) {
        DynamicObject[] objects = load(entityName, selectProps, new QFilter[] {new QFilter("id", "=", pk)});
        return objects.length == 0 ? null : objects[0];
    }

    /**
     * The rows of an entry that belong to the row with the given id.
     */
    public static DynamicObjectCollection loadEntry(EntityType entry, Object parentId) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(read(entry, "select * from " + entry.getTable() + " where " + entry.getFk() + " = ? order by " + entry.getPk(),
                List.of(parentId)));
        return rows;
    }

    public static String where(EntityType type, QFilter[] filters, List<Object> params) {
        List<String> conditions = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    conditions.add(filter.toSql(type, params));
                }
            }
        }
        return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
    }

    private static List<DynamicObject> read(EntityType type, String sql, List<Object> params) {
        return DB.query(DBRoute.base, sql, params.toArray(), (ResultSet rs) -> {
            List<DynamicObject> list = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> columns = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    columns.put(meta.getColumnLabel(i).toLowerCase(), value instanceof Clob ? rs.getString(i) : value);
                }
                list.add(new DynamicObject(type, columns));
            }
            return list;
        });
    }
}
