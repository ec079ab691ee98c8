// Stand-in for the host platform: the platform's runtime exception with an error code.
package kd.bos.exception;

import java.util.IllegalFormatException;

/**
 * A platform error: its code, and a message made from the code's pattern and the arguments
 * (a Throwable argument also becomes the cause).
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), firstThrowable(args));
    }

    private static String format(ErrorCode code, Object[] args) {
        String pattern = code == null ? null : code.getMessage();
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static Throwable firstThrowable(Object[] args) {
        if (args != null) {
            for (Object a : args) {
                if (a instanceof Throwable) {
                    return (Throwable) a;
                }
            }
        }
        return null;
    }
}
