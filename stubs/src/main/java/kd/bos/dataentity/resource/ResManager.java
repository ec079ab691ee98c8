// Stand-in for the host platform: user texts (the stand-in has one language, the text as written).
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;

/**
 * Loads a user text by id; the stand-in returns the text as written, formatted with its
 * arguments ("%s", "%1$s", ...) when any are given.
 */
public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return text;
        }
    }
}
