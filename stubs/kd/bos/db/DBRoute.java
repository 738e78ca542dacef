// Stands in for the host platform's class: every route leads to the database at db.url.
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
