/*
 * Stand-in for the platform's data set: an iterator of rows that closes without a checked exception.
 */
package kd.bos.algo;

public interface DataSet extends AutoCloseable {

    boolean hasNext();

    Row next();

    @Override
    void close();
}
