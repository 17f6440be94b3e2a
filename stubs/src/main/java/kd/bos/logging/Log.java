/*
 * Stand-in for the platform's logger: messages with "{}" placeholders; a trailing Throwable is printed.
 */
package kd.bos.logging;

public interface Log {

    void debug(String msg);

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String msg);

    void warn(String msg, Throwable t);

    void warn(String format, Object... args);

    void error(String msg, Throwable t);

    void error(String format, Object... args);
}
