/*
 * Stand-in for the platform's transactions: requiresNew() opens a connection of its own, which kd.bos.db.DB
 * uses on this thread until the handle is closed.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

public class TX {

    private static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle requiresNew() {
        try {
            Connection con = DB.newConnection();
            con.setAutoCommit(false);
            TXHandle handle = new TXHandle(con);
            HANDLES.get().push(handle);
            return handle;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The connection of the innermost open transaction on this thread, or null.
     */
    public static Connection current() {
        TXHandle handle = HANDLES.get().peek();
        return handle == null ? null : handle.getConnection();
    }

    static void pop(TXHandle handle) {
        HANDLES.get().remove(handle);
    }
}
