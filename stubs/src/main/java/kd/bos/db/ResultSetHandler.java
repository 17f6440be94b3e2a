/*
 * Stand-in for the platform's result set callback of kd.bos.db.DB.query.
 */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
