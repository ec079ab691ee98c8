// Stand-in for the host platform: a logger.
package kd.bos.logging;

/**
 * A logger; "{}" in a message is replaced by the next argument, a trailing Throwable is logged
 * with its stack.
 */
public interface Log {

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable t);

    boolean isDebugEnabled();
}
