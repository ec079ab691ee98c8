// Stand-in for the host platform: text helpers (the same checks as kd.bos.util.StringUtils).
package kd.bos.dataentity.utils;

public class StringUtils extends kd.bos.util.StringUtils {

    private StringUtils() {
    }
}
