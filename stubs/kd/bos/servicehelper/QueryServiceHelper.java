// Stands in for the host platform's class: an entity is the table of its name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select 1 from ").append(entityName);
        for (QFilter filter : filters) {
            sql.append(params.isEmpty() ? " where " : " and ").append(filter.toSql(params));
        }
        return !DB.queryDataSet(entityName, DBRoute.of("sys"), sql.toString(), params.toArray()).isEmpty();
    }
}
