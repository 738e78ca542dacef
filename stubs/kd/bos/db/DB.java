// Stands in for the host platform's class.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;

/**
 * Ignores every DBRoute and algoKey, unlike the platform, which picks the database by route; each
 * call opens its own connection to db.url.
 */
public class DB {

    private static final String DEFAULT_URL = "jdbc:h2:./target/upgrade;INIT=RUNSCRIPT FROM 'stubs/host.sql'\\;RUNSCRIPT FROM 'classpath:dhc.sql'";

    public static void execute(DBRoute route, String sql) {
        executeBatch(route, sql, Collections.singletonList(new Object[0]));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params) {
        return run(sql, Collections.singletonList(params), true);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        run(sql, paramsList, false);
    }

    private static DataSet run(String sql, List<Object[]> paramsList, boolean query) {
        try (Connection connection = DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                if (query) {
                    return new DataSet(statement.executeQuery());
                }
                statement.addBatch();
            }
            statement.executeBatch();
            return null;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
