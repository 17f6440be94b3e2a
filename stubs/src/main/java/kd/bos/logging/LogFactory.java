/*
 * Stand-in for the platform's log factory: writes to standard error; debug only when the system property
 * "permlog.debug" is "true".
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new Log() {
            private void write(String level, String format, Object... args) {
                if ("DEBUG".equals(level) && !Boolean.getBoolean("permlog.debug")) {
                    return;
                }
                Throwable error = null;
                StringBuilder sb = new StringBuilder(String.valueOf(format));
                int argIndex = 0;
                for (int at = sb.indexOf("{}"); at >= 0 && args != null && argIndex < args.length; at = sb.indexOf("{}", at)) {
                    String value = String.valueOf(args[argIndex++]);
                    sb.replace(at, at + 2, value);
                    at += value.length();
                }
                if (args != null && args.length > argIndex && args[args.length - 1] instanceof Throwable) {
                    error = (Throwable) args[args.length - 1];
                }
                System.err.println(level + " " + cls.getSimpleName() + " - " + sb);
                if (error != null) {
                    error.printStackTrace();
                }
            }

            @Override
            public void debug(String msg) {
                write("DEBUG", msg);
            }

            @Override
            public void debug(String format, Object... args) {
                write("DEBUG", format, args);
            }

            @Override
            public void info(String format, Object... args) {
                write("INFO", format, args);
            }

            @Override
            public void warn(String msg) {
                write("WARN", msg);
            }

            @Override
            public void warn(String msg, Throwable t) {
                write("WARN", msg, t);
            }

            @Override
            public void warn(String format, Object... args) {
                write("WARN", format, args);
            }

            @Override
            public void error(String msg, Throwable t) {
                write("ERROR", msg, t);
            }

            @Override
            public void error(String format, Object... args) {
                write("ERROR", format, args);
            }
        };
    }
}
