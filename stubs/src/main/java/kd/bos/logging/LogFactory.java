// Stand-in for the host platform: gives loggers writing to java.util.logging at fine level.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loggers that write every message to java.util.logging at level FINE (so nothing shows by
 * default).
 */
public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(String level, String msg, Object... args) {
            if (!logger.isLoggable(Level.FINE)) {
                return;
            }
            Throwable t = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                    ? (Throwable) args[args.length - 1] : null;
            StringBuilder sb = new StringBuilder(level).append(' ');
            String m = String.valueOf(msg);
            int from = 0;
            int argIndex = 0;
            int at;
            while ((at = m.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
                sb.append(m, from, at).append(args[argIndex++]);
                from = at + 2;
            }
            sb.append(m.substring(from));
            // Debug, info and error all go out at FINE here, so an error ranks no higher than a
            // debug line. The platform logger, unlike this, logs each at its own level.
            logger.log(Level.FINE, sb.toString(), t);
        }

        @Override
        public void debug(String msg, Object... args) {
            log("DEBUG", msg, args);
        }

        @Override
        public void info(String msg, Object... args) {
            log("INFO", msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            log("ERROR", msg, args);
        }

        @Override
        public void error(Throwable t) {
            log("ERROR", String.valueOf(t), t);
        }

        @Override
        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }
    }
}
