/*
 * How the result of a call into another HR app's service is to be shown, as named by the
 * "showtype" entry of the service's result map. SHOW_FORM and SHOW_CONFIRM_FORM are handled by the
 * caller itself (it opens the returned form or asks the returned confirmation); the notification
 * kinds are shown by showMsg.
 *
 *   "showform"                 open the returned FormShowParameter
 *   "showconfirmform"          ask the returned confirmation
 *   "showsuccessnotification"  success notification
 *   "showtipnotification"      tip notification
 *   "showerrornotification"    error notification
 *   "showmessage"              message box
 */
package kd.ssc.hstc.common;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public enum CallOpShowTypeEnum {

    SHOW_FORM("showform"),
    SHOW_CONFIRM_FORM("showconfirmform"),
    SHOW_SUCCESSNOTIFICATION("showsuccessnotification"),
    SHOW_TIPNOTIFICATION("showtipnotification"),
    SHOW_ERRORNOTIFICATION("showerrornotification"),
    SHOW_MESSAGE("showmessage");

    private static final Log log = LogFactory.getLog(CallOpShowTypeEnum.class);

    private final String value;

    CallOpShowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Shows msg on the view in the notification kind showType names. An empty msg, or a show type
     * that names no notification kind (empty, unknown, or one of the two form types), shows
     * nothing.
     */
    public static void showMsg(IFormView view, String showType, String msg) {
        if (view == null || msg == null || msg.isEmpty()) {
            return;
        }
        if (SHOW_SUCCESSNOTIFICATION.value.equals(showType)) {
            view.showSuccessNotification(msg);
        } else if (SHOW_TIPNOTIFICATION.value.equals(showType)) {
            view.showTipNotification(msg);
        } else if (SHOW_ERRORNOTIFICATION.value.equals(showType)) {
            view.showErrorNotification(msg);
        } else if (SHOW_MESSAGE.value.equals(showType)) {
            view.showMessage(msg);
        } else {
            log.info("CallOpShowTypeEnum.showMsg nothing shown for showType: {}", showType);
        }
    }
}
