// Stand-in for the host platform: the platform's error codes the project names.
package kd.bos.exception;

/**
 * Error codes of the platform.
 */
public class BosErrorCode {

    /** A wrapped error; its argument is the cause. */
    public static final ErrorCode fulltextException = new ErrorCode("bos.fulltextException", "%s");

    private BosErrorCode() {
    }
}
