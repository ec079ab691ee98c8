// Stand-in for the host platform: a form view as plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.IFormPlugin;

public interface IFormView {
    String getPageId();

    String getFormId();

    /** Entity number of the form. */
    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    /** The control of that key, or null when the form has none. */
    <T extends Control> T getControl(String key);

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    IFormView getParentView();

    void setVisible(Boolean visible, String... keys);

    boolean isVisible(String key);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void updateView();

    void updateView(String key);

    OperationResult invokeOperation(String operationKey);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, Integer duration);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer duration);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showOperationResult(OperationResult result);

    void download(String url);

    void sendFormAction(IFormView view);

    void addClientCallBack(String name);

    <T> T getService(Class<T> serviceClass);

    void returnDataToParent(Object data);

    void close();

    /** The view's plug-ins in calling order. */
    List<IFormPlugin> getPlugIns();
}
