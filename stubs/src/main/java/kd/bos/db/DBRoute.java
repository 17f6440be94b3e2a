/*
 * Stand-in for the platform's database route: every route goes to the one database of kd.bos.db.DB.
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute log = new DBRoute("log");
    public static final DBRoute base = new DBRoute("base");
    public static final DBRoute basedata = new DBRoute("basedata");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
