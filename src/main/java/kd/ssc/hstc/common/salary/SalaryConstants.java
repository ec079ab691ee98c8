/*
 * User messages shared by the salary-side task lists.
 */
package kd.ssc.hstc.common.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class SalaryConstants {

    private SalaryConstants() {
    }

    /** "select": nothing is selected for a row action (tip). Other keys show nothing. */
    public static void showMessage(IFormView view, String key) {
        if ("select".equals(key)) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SalaryConstants_0", "ssc-hstc-formplugin"));
        }
    }
}
