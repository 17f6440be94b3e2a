/*
 * Stand-in for the platform's database access: plain JDBC on one H2 database (MODE=MSSQLServer) for every
 * DBRoute. The URL is the system property "permlog.db.url". When the database is first opened in this process,
 * the schema scripts on the classpath (db/perm.sql of the host, db/permlog.sql of the module) are run.
 * Inside TX.requiresNew() every call uses that transaction's connection.
 */
package kd.bos.db;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;

public class DB {

    public static final String URL_PROPERTY = "permlog.db.url";
    public static final String DEFAULT_URL = "jdbc:h2:./target/db/permlog;MODE=MSSQLServer";
    private static final String[] SCHEMA_SCRIPTS = {"db/perm.sql", "db/permlog.sql"};

    private static Connection keeper;

    public static String getUrl() {
        return System.getProperty(URL_PROPERTY, DEFAULT_URL);
    }

    /**
     * Opens a new connection; the first one in this process stays open and creates the schema.
     */
    public static synchronized Connection newConnection() throws SQLException {
        if (keeper == null || keeper.isClosed()) {
            keeper = DriverManager.getConnection(getUrl());
            try (Statement st = keeper.createStatement()) {
                for (String script : SCHEMA_SCRIPTS) {
                    if (DB.class.getClassLoader().getResource(script) != null) {
                        st.execute("RUNSCRIPT FROM 'classpath:" + script + "' CHARSET 'UTF-8'");
                    }
                }
            }
        }
        return DriverManager.getConnection(getUrl());
    }

    private interface Work<T> {
        T run(Connection con) throws Exception;
    }

    private static <T> T withConnection(Work<T> work) {
        Connection txCon = TX.current();
        try {
            if (txCon != null) {
                return work.run(txCon);
            }
            try (Connection con = newConnection()) {
                return work.run(con);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return withConnection(con -> {
            try (PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static int execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return withConnection(con -> {
            try (PreparedStatement ps = prepare(con, sql, params)) {
                return ps.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramRows) {
        return withConnection(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (Object[] params : paramRows) {
                    for (int i = 0; i < params.length; i++) {
                        ps.setObject(i + 1, params[i]);
                    }
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /**
     * Reads the whole result into memory, so the data set outlives the connection.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        List<Object[]> rows = query(route, sql, params, rs -> {
            List<Object[]> list = new ArrayList<>();
            int count = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    Object value = rs.getObject(i + 1);
                    values[i] = value instanceof Clob ? rs.getString(i + 1) : value;
                }
                list.add(values);
            }
            return list;
        });
        return new DataSet() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < rows.size();
            }

            @Override
            public Row next() {
                return new Row(rows.get(index++));
            }

            @Override
            public void close() {
            }
        };
    }
}
