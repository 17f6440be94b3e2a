/*
 * Stand-in for the platform's data set row: values by their position in the select list.
 */
package kd.bos.algo;

public class Row {

    private final Object[] values;

    public Row(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Long getLong(int index) {
        Object value = values[index];
        return value == null ? null : ((Number) value).longValue();
    }

    public Integer getInteger(int index) {
        Object value = values[index];
        return value == null ? null : ((Number) value).intValue();
    }

    public String getString(int index) {
        Object value = values[index];
        return value == null ? null : value.toString();
    }
}
