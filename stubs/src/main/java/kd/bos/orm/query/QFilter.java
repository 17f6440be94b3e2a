/*
 * Stand-in for the platform's query filter: property, comparison ("=", "in", ...) and value, turned into a
 * parameterized condition on the entity's table.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.entity.EntityType;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String toSql(EntityType type, List<Object> params) {
        String column = type.getColumn(property.trim());
        String op = cp.trim().toLowerCase();
        if ("in".equals(op) || "not in".equals(op)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            if (values.isEmpty()) {
                return "in".equals(op) ? "1=0" : "1=1";
            }
            params.addAll(new ArrayList<>(values));
            return column + " " + op + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        }
        if (!Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=", "like").contains(op)) {
            throw new IllegalArgumentException("unsupported comparison: " + cp);
        }
        params.add(value);
        return column + " " + op + " ?";
    }
}
