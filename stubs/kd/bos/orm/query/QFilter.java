// Stands in for the host platform's class: a condition kept as SQL with bound values.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

public class QFilter {

    private final StringBuilder sql = new StringBuilder();

    private final List<Object> values = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        sql.append(property).append(' ').append(cp).append(" ?");
        values.add(value);
    }

    public QFilter and(QFilter filter) {
        sql.append(" and ").append(filter.sql);
        values.addAll(filter.values);
        return this;
    }

    public String toSql(List<Object> params) {
        params.addAll(values);
        return sql.toString();
    }
}
