/*
 * Operation keys and user messages of the income-proof task pages. ACTIONID_OPS are the toolbar
 * items of the income-proof task history list that run the bill operation of the same key on the
 * selected tasks' bills ("resign" and "viewissuelog" are handled apart and are not among them).
 */
package kd.ssc.hstc.common.salary;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class IncomeConstants {

    /** 直接执行单据操作的按钮：出具、下载附件 */
    public static final Set<String> ACTIONID_OPS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("issued", "downcustomatt")));

    private IncomeConstants() {
    }

    /**
     * Shows the message for key: "dataChanged" warns that unsaved changes must be saved first (tip);
     * an operation key reports that the operation succeeded (success notification), with its own
     * text for the known operations.
     */
    public static void showMessage(IFormView view, String key) {
        if ("dataChanged".equals(key)) {
            view.showTipNotification(ResManager.loadKDString("数据已修改，请先保存。", "IncomeConstants_0", "ssc-hstc-formplugin"));
            return;
        }
        String msg;
        if ("issued".equals(key)) {
            msg = ResManager.loadKDString("出具成功。", "IncomeConstants_1", "ssc-hstc-formplugin");
        } else if ("downcustomatt".equals(key)) {
            msg = ResManager.loadKDString("下载成功。", "IncomeConstants_2", "ssc-hstc-formplugin");
        } else if ("resign".equals(key)) {
            msg = ResManager.loadKDString("重新签章成功。", "IncomeConstants_3", "ssc-hstc-formplugin");
        } else if ("saveincomeinfo".equals(key)) {
            msg = ResManager.loadKDString("保存成功。", "IncomeConstants_4", "ssc-hstc-formplugin");
        } else if ("firmcommit".equals(key)) {
            msg = ResManager.loadKDString("确认提交成功。", "IncomeConstants_5", "ssc-hstc-formplugin");
        } else {
            msg = ResManager.loadKDString("操作成功。", "IncomeConstants_6", "ssc-hstc-formplugin");
        }
        view.showSuccessNotification(msg);
    }
}
