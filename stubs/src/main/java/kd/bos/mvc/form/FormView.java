// Stand-in for the host platform: a form view; holds model, controls, plug-ins and records what they did.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.mvc.ClientViewProxy;
import kd.bos.mvc.SessionManager;

/**
 * Built and driven by {@link kd.bos.host.Host}. Every getter named getXxx below "Recorded" reads
 * back what plug-ins did to the view.
 */
public class FormView implements IFormView {
    private static final AtomicLong PAGE_SEQ = new AtomicLong();

    /** One message shown to the user: kind is success, tip, error, message or operationresult. */
    public static class Notice {
        public final String kind;
        public final String message;

        public Notice(String kind, String message) {
            this.kind = kind;
            this.message = message;
        }

        @Override
        public String toString() {
            return kind + ": " + message;
        }
    }

    /** One confirm box asked; answer is null until the host answers it. */
    public static class Confirm {
        public final String message;
        public final ConfirmCallBackListener listener;
        public MessageBoxResult answer;

        public Confirm(String message, ConfirmCallBackListener listener) {
            this.message = message;
            this.listener = listener;
        }

        @Override
        public String toString() {
            return "confirm: " + message + (listener == null ? "" : " -> " + listener.getCallBackId());
        }
    }

    protected final FormMeta meta;
    protected final FormShowParameter formShowParameter;
    protected final String pageId;
    protected AbstractFormDataModel model;
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    protected final PageCache pageCache = new PageCache();
    protected final ClientViewProxy clientViewProxy = new ClientViewProxy();

    protected final Map<String, Boolean> visible = new LinkedHashMap<>();
    protected final Map<String, Boolean> enabled = new LinkedHashMap<>();
    protected final Map<Integer, Map<String, Boolean>> rowEnabled = new LinkedHashMap<>();
    protected final List<Notice> notices = new ArrayList<>();
    protected final List<FormShowParameter> shownForms = new ArrayList<>();
    protected final List<Confirm> confirms = new ArrayList<>();
    protected final List<String> downloads = new ArrayList<>();
    protected final List<String> operations = new ArrayList<>();
    protected int updateViewCount;
    protected boolean opened;
    protected boolean closed;
    protected String cancelMessage;
    protected Object returnData;

    public FormView(FormMeta meta, FormShowParameter formShowParameter) {
        this.meta = meta;
        this.formShowParameter = formShowParameter;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(newPageId());
        }
        if (formShowParameter.getFormId() == null) {
            formShowParameter.setFormId(meta.getFormId());
        }
        this.pageId = formShowParameter.getPageId();
    }

    public static String newPageId() {
        return "page" + PAGE_SEQ.incrementAndGet();
    }

    // ---- wiring used by the host ----

    public FormMeta getMeta() {
        return meta;
    }

    public void setModel(AbstractFormDataModel model) {
        this.model = model;
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    public void addPlugin(IFormPlugin plugin) {
        plugins.add(plugin);
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    public List<IFormPlugin> getPlugIns() {
        return plugins;
    }

    /** The first plug-in of that class (or a subclass), or null. */
    public <T> T getPlugin(Class<T> pluginClass) {
        for (IFormPlugin p : plugins) {
            if (pluginClass.isInstance(p)) {
                return pluginClass.cast(p);
            }
        }
        return null;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /** False when preOpenForm cancelled opening (see {@link #getCancelMessage()}). */
    public boolean isOpened() {
        return opened;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    // ---- IFormView ----

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getFormId() {
        return formShowParameter.getFormId();
    }

    @Override
    public String getEntityId() {
        return meta.getEntity();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IFormView getParentView() {
        return getView(formShowParameter.getParentPageId());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            this.visible.put(k, visible);
        }
    }

    /** False only when the key was hidden (by a plug-in, or "hidden": true in the metadata). */
    @Override
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            enabled.put(k, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        Map<String, Boolean> row = rowEnabled.computeIfAbsent(rowIndex, r -> new LinkedHashMap<>());
        for (String k : keys) {
            row.put(k, enable);
        }
    }

    @Override
    public void updateView() {
        updateViewCount++;
    }

    /**
     * A redraw of one key is ignored in this stub: it neither raises the count that updateView()
     * keeps nor redraws anything, unlike the platform, which refreshes that control on the client.
     */
    @Override
    public void updateView(String key) {
    }

    /** Runs an operation: beforeDoOperation (may cancel), the built-in effect ("refresh", "close"), afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operationKey) {
        operations.add(operationKey);
        OperationResult result = new OperationResult();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(this, operationKey);
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            return result;
        }
        // Only "close" and "refresh" have an effect in this stub. Any other key does nothing here,
        // yet it is still reported as success. The platform, unlike this, runs the operation
        // itself, and that operation can fail.
        doOperation(operationKey);
        result.setSuccess(true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(this, operationKey, result);
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            p.afterDoOperation(after);
        }
        return result;
    }

    /** Built-in effect of an operation: "close" closes, "refresh" redraws. */
    protected void doOperation(String operationKey) {
        if ("close".equals(operationKey)) {
            close();
        } else if ("refresh".equals(operationKey)) {
            updateView();
        }
    }

    /** Records the form; it gets a page id and this view as parent when it has none. */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(newPageId());
        }
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(pageId);
        }
        // The form is only recorded in this stub, never opened. None of its plug-ins run, and it
        // is not registered in the session. The platform, unlike this, opens the form on the
        // client.
        shownForms.add(parameter);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        confirms.add(new Confirm(message, null));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, listener));
    }

    @Override
    public void showSuccessNotification(String message) {
        notices.add(new Notice("success", message));
    }

    /**
     * The duration is ignored in this stub, unlike the platform, which keeps the notice up for
     * that long.
     */
    @Override
    public void showSuccessNotification(String message, Integer duration) {
        notices.add(new Notice("success", message));
    }

    @Override
    public void showTipNotification(String message) {
        notices.add(new Notice("tip", message));
    }

    @Override
    public void showTipNotification(String message, Integer duration) {
        notices.add(new Notice("tip", message));
    }

    @Override
    public void showErrorNotification(String message) {
        notices.add(new Notice("error", message));
    }

    @Override
    public void showMessage(String message) {
        notices.add(new Notice("message", message));
    }

    @Override
    public void showOperationResult(OperationResult result) {
        notices.add(new Notice("operationresult", result == null ? null : result.getMessage()));
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    /**
     * Empty in this stub, so nothing is sent. The platform, unlike this, passes the given view's
     * pending actions on to the client.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void addClientCallBack(String name) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass.isInstance(clientViewProxy)) {
            return (T) clientViewProxy;
        }
        return null;
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /**
     * Closes the view: beforeClosed on every plug-in (cancel keeps it open), then it leaves the
     * session and the parent's plug-in named by the close callback gets closedCallBack with the
     * data given to returnDataToParent.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeClosed(e);
        }
        if (e.isCancel()) {
            return;
        }
        closed = true;
        SessionManager.getCurrent().remove(pageId);
        IFormView parent = SessionManager.getCurrent().getView(formShowParameter.getParentPageId());
        if (parent instanceof FormView) {
            ((FormView) parent).fireClosedCallBack(formShowParameter.getCloseCallBack(), returnData);
        }
    }

    /** Routes closedCallBack to the plug-in the callback names (by instance, else by class name). */
    public void fireClosedCallBack(CloseCallBack callBack, Object data) {
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent evt = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        if (callBack.getPlugin() instanceof IFormPlugin) {
            ((IFormPlugin) callBack.getPlugin()).closedCallBack(evt);
            return;
        }
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            if (p.getClass().getName().equals(callBack.getClassName())) {
                p.closedCallBack(evt);
            }
        }
    }

    /** Answers the latest unanswered confirm: confirmCallBack goes to its listener's plug-in, else to every plug-in. */
    public void answerConfirm(MessageBoxResult result) {
        Confirm confirm = null;
        for (int i = confirms.size() - 1; i >= 0; i--) {
            if (confirms.get(i).answer == null) {
                confirm = confirms.get(i);
                break;
            }
        }
        if (confirm == null) {
            throw new IllegalStateException("page " + pageId + " has no unanswered confirm");
        }
        confirm.answer = result;
        if (confirm.listener == null) {
            return;
        }
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, confirm.listener.getCallBackId(), result);
        if (confirm.listener.getPlugin() instanceof IFormPlugin) {
            ((IFormPlugin) confirm.listener.getPlugin()).confirmCallBack(evt);
        } else {
            for (IFormPlugin p : new ArrayList<>(plugins)) {
                p.confirmCallBack(evt);
            }
        }
    }

    // ---- recorded ----

    /** Text of a Label control, or null. */
    public String getLabelText(String key) {
        Control c = controls.get(key);
        return c instanceof kd.bos.form.control.Label ? ((kd.bos.form.control.Label) c).getText() : null;
    }

    /** Enable flag set for a key, or null when never set. */
    public Boolean getEnable(String key) {
        return enabled.get(key);
    }

    /** Enable flags set per entry row (row -> key -> enabled). */
    public Map<Integer, Map<String, Boolean>> getRowEnables() {
        return rowEnabled;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    /** Messages of one kind (success, tip, error, message, operationresult). */
    public List<String> getNotices(String kind) {
        List<String> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.kind.equals(kind)) {
                list.add(n.message);
            }
        }
        return list;
    }

    public Notice getLastNotice() {
        return notices.isEmpty() ? null : notices.get(notices.size() - 1);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public FormShowParameter getLastShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public int getUpdateViewCount() {
        return updateViewCount;
    }

    /** Operation keys run on this view, in order. */
    public List<String> getOperations() {
        return operations;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getFormId() + ", " + pageId + "}";
    }
}
