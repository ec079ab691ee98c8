/*
 * Fills the error page's text area with the message passed in the errormsg custom parameter. When
 * no message is given, it falls back to a localized permission-error text.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HstcAppHomeErrorPagePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String msg = (String) this.getView().getFormShowParameter().getCustomParam("errormsg");
        if (StringUtils.isEmpty(msg)) {
            msg = ResManager.loadKDString("权限错误，请联系系统管理员。", "HstcAppHomeErrorPagePlugin_0", "ssc-hstc-formplugin");
        }

        this.getModel().setValue("textareafield", msg);
    }
}
