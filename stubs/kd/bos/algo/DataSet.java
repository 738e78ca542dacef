// Stands in for the host platform's class: a query's rows, read in full.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads all rows eagerly; the platform's DataSet streams them and must be closed.
 */
public class DataSet extends ArrayList<Row> implements AutoCloseable {

    public DataSet(ResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                values.put(metaData.getColumnLabel(i), resultSet.getObject(i));
            }
            add(new Row(values));
        }
    }

    @Override
    public void close() {
    }
}
