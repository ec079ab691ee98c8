// Stand-in for the host platform: base of every form control; visibility and enable flags live in its view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/** A control of a view, found by its key. Records what plug-ins set on it. */
public class Control {
    protected String key;
    protected IFormView view;
    /** Options from the form metadata (the control's JSON object). */
    protected Map<String, Object> options = new LinkedHashMap<>();
    protected final List<ClickListener> clickListeners = new ArrayList<>();

    public Control() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view == null ? null : view.getModel();
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options == null ? new LinkedHashMap<>() : options;
    }

    /** True when the view hides this control. */
    public boolean isInvisible() {
        return view != null && !view.isVisible(key);
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** Fires click on every registered click listener (the host calls this for a user click). */
    public void fireClick() {
        EventObject evt = new EventObject(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(evt);
        }
    }

    public String getOptionString(String name, String def) {
        Object v = options.get(name);
        return v == null ? def : String.valueOf(v);
    }
}
