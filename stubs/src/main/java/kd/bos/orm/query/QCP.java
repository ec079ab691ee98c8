// Stand-in for the host platform: the compare operators of QFilter.
package kd.bos.orm.query;

/**
 * Compare operators for {@link QFilter}.
 */
public final class QCP {

    public static final String equals = "=";
    public static final String in = "in";

    private QCP() {
    }
}
