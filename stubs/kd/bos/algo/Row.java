// Stands in for the host platform's class.
package kd.bos.algo;

import java.util.Map;
import java.util.Objects;

public class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String field) {
        return Objects.toString(values.get(field), null);
    }

    public Long getLong(String field) {
        Number value = (Number) values.get(field);
        return value == null ? null : value.longValue();
    }
}
