// Stand-in for the host platform: the driver whoever plays the host uses to open forms and act as the user.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.component.ApprovalRecord;

/**
 * The stand-in host: opens views from form metadata, runs the plug-in lifecycle, and plays the
 * user. Every view it opens is registered in {@link SessionManager} by page id until it closes.
 *
 * <h3>Form metadata: {@code metadata/<formId>.json} on the class path</h3>
 * A form id with no file fails loudly. Schema (every key optional except where said):
 * <pre>
 * {
 *   "formId": "hstc_wbtodotask",          // defaults to the file name
 *   "name": "To-do tasks",                // caption, entity display name
 *   "entity": "hstc_wbtodotask",          // model entity (defaults to formId)
 *   "list": false,                        // true: a list view
 *   "billFormId": "task_task",            // list: entity queried (defaults to entity)
 *   "orderBy": "receivetime desc",        // list: default order
 *   "pageSize": 20,                       // list: rows per page (default 20)
 *   "plugins": ["kd.ssc...WbTodoTaskPlugin"],   // plug-in classes, in calling order; an entry
 *                                         // {"class": c, "customParams": {"activityNumber": ["x"]}}
 *                                         // is loaded only for a page opened with such a param value
 *   "fields": {                           // model fields (an edit control is made for each)
 *     "sscid":   {"type": "basedata", "refEntity": "ssc_center"},
 *     "usergroups": {"type": "mulbasedata", "refEntity": "task_usergroup"},
 *     "orderseq": {"type": "combo", "default": "1"},
 *     "startdate": {"type": "date"},
 *     "entryentity": {"type": "entry", "fields": {"id": {"type": "long"}, "subject": {"type": "text"}}}
 *   },                                    // types: text long int decimal date boolean basedata mulbasedata combo entry
 *   "controls": {                         // controls plug-ins look up, bind or click
 *     "lblmore": "Label",                 // plain string = type
 *     "askbtn": {"type": "Button", "operationKey": "ask"},
 *     "tab": {"type": "Tab", "tabs": ["today", "thisweek"], "currentTab": "today"},
 *     "daterange": {"type": "DateRangeEdit", "startDateFieldKey": "startdate", "endDateFieldKey": "enddate"},
 *     "flexnodata": {"type": "Container", "hidden": true}
 *   },   // types: Label Button Tab Container Chart PieChart PointLineChart CardEntry BillList BasedataEdit
 *        // ComboEdit DateRangeEdit FieldEdit ProgressBar Image Vector ApprovalRecord Control (or a class name)
 *   "items": [                            // toolbar items (toolbar clicks and MetadataDao)
 *     {"id": "tb", "type": "ToolbarAp", "key": "toolbarap", "name": "Toolbar"},
 *     {"type": "BarItemAp", "key": "bar_save", "name": "Save", "parentId": "tb", "operationKey": "save",
 *      "hidden": false, "dropdownItems": [{"key": "k", "title": "T", "operationKey": "op"}]}
 *   ],                                    // item types: ToolbarAp BarItemAp MBarItemAp AdvConBarItemAp ButtonAp
 *                                         // EntryFieldAp CardEntryFieldAp FlexPanelAp ...; "id" defaults to "key"
 *   "listColumns": ["billno", {"key": "parttimenumber", "caption": "Count", "queried": false}],
 *   "filterColumns": [{"fieldName": "a.status", "type": "common", "defaultValue": "",
 *                      "comboItems": [{"value": "1", "caption": "One"}]}]
 * }
 * </pre>
 * A list view always has a "billlistap" BillList control.
 *
 * <h3>Lifecycle of {@link #open(FormShowParameter)}</h3>
 * model created (a {@link BillShowParameter} with a pk id loads that stored row of the entity,
 * else a new data entity with the field defaults), controls created, plug-ins created, view
 * registered; then initialize, registerListener, preOpenForm (cancel: the view is unregistered,
 * {@code isOpened()} is false and {@code getCancelMessage()} holds the message), afterCreateNewData,
 * for a list filterContainerInit, beforeBindData, for a list setFilter / query /
 * beforeCreateListColumns / beforePackageData / packageData, afterBindData.
 *
 * <h3>Reading back</h3> see the "recorded" getters of {@link FormView} and {@link ListView}
 * (notices, shown forms, confirms, visibility, enable flags, client actions, downloads, cells...)
 * and of the controls (Label text, chart axes and series, CardEntry hidden children, ProgressBar
 * percent).
 */
public final class Host {

    private Host() {
    }

    /** Closes every view (the session starts empty). */
    public static void reset() {
        SessionManager.getCurrent().clear();
    }

    public static FormView open(String formId) {
        return open(formId, null, null);
    }

    public static FormView open(String formId, Map<String, Object> customParams) {
        return open(formId, customParams, null);
    }

    /** Opens a form with custom params and a parent page id (cards read their parent's page cache). */
    public static FormView open(String formId, Map<String, Object> customParams, String parentPageId) {
        FormMeta meta = FormMeta.of(formId);
        FormShowParameter p = meta.isList() ? new ListShowParameter() : new FormShowParameter();
        p.setFormId(formId);
        if (customParams != null) {
            p.setCustomParams(new LinkedHashMap<>(customParams));
        }
        p.setParentPageId(parentPageId);
        return open(p);
    }

    /** Opens a list form (cast helper). */
    public static ListView openList(String formId, Map<String, Object> customParams) {
        return (ListView) open(formId, customParams, null);
    }

    /**
     * Opens a form from a show parameter (e.g. one a plug-in showed): its form id, or for a list
     * without one its bill form id, names the metadata; its page id and parent page id are kept.
     */
    public static FormView open(FormShowParameter parameter) {
        String formId = parameter.getFormId();
        if (formId == null && parameter instanceof ListShowParameter) {
            formId = ((ListShowParameter) parameter).getBillFormId();
        }
        FormMeta meta = FormMeta.of(formId);
        if (parameter.getFormId() == null) {
            parameter.setFormId(formId);
        }
        FormView view = meta.isList() ? new ListView(meta, parameter) : new FormView(meta, parameter);

        FormDataModel model = new FormDataModel(meta.getEntity(), meta.getName(), meta.getFields());
        DynamicObject stored = null;
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
            stored = DataStore.find(meta.getEntity(), ((BillShowParameter) parameter).getPkId());
        }
        if (stored != null) {
            model.setDataEntity(stored);
        } else {
            model.createNewData();
            model.beginInit();
            for (Map.Entry<String, Object> d : meta.getFieldDefaults().entrySet()) {
                model.setValue(d.getKey(), d.getValue());
            }
            model.endInit();
        }
        view.setModel(model);
        createControls(view, meta);

        for (String className : meta.getPlugins(parameter.getCustomParams())) {
            IFormPlugin plugin;
            try {
                plugin = (IFormPlugin) Class.forName(className).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className + " of form " + formId, e);
            }
            plugin.setView(view);
            view.addPlugin(plugin);
            if (plugin instanceof IDataModelChangeListener) {
                model.addDataModelChangeListener((IDataModelChangeListener) plugin);
            }
        }
        SessionManager.getCurrent().register(view);

        List<IFormPlugin> plugins = new ArrayList<>(view.getPlugins());
        for (IFormPlugin p : plugins) {
            p.initialize();
        }
        EventObject viewEvent = new EventObject(view);
        for (IFormPlugin p : plugins) {
            p.registerListener(viewEvent);
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(view, parameter);
        for (IFormPlugin p : plugins) {
            p.preOpenForm(pre);
        }
        if (pre.isCancel()) {
            view.setCancelMessage(pre.getCancelMessage());
            SessionManager.getCurrent().remove(view.getPageId());
            return view;
        }
        EventObject modelEvent = new EventObject(model);
        for (IFormPlugin p : plugins) {
            p.afterCreateNewData(modelEvent);
        }
        if (view instanceof ListView) {
            ((ListView) view).initFilterContainer();
        }
        for (IFormPlugin p : plugins) {
            p.beforeBindData(viewEvent);
        }
        if (view instanceof ListView) {
            ((ListView) view).loadData();
        }
        for (IFormPlugin p : plugins) {
            p.afterBindData(viewEvent);
        }
        view.setOpened(true);
        return view;
    }

    private static void createControls(FormView view, FormMeta meta) {
        for (Map.Entry<String, FieldProp> f : meta.getFields().entrySet()) {
            String type = f.getValue().getType();
            Control c;
            if ("basedata".equals(type) || "mulbasedata".equals(type)) {
                c = new BasedataEdit();
            } else if ("combo".equals(type)) {
                c = new ComboEdit();
            } else if ("entry".equals(type)) {
                c = new Control();
            } else {
                c = new FieldEdit();
            }
            c.setKey(f.getKey());
            view.addControl(c);
        }
        for (Map.Entry<String, Map<String, Object>> e : meta.getControls().entrySet()) {
            Control c = newControl(String.valueOf(e.getValue().get("type")));
            c.setKey(e.getKey());
            c.setOptions(e.getValue());
            view.addControl(c);
            if (Boolean.TRUE.equals(e.getValue().get("hidden"))) {
                view.setVisible(false, e.getKey());
            }
        }
        if (view instanceof ListView && view.getControl("billlistap") == null) {
            BillList billList = new BillList();
            billList.setKey("billlistap");
            view.addControl(billList);
        }
    }

    private static Control newControl(String type) {
        switch (type) {
            case "Label": return new Label();
            case "Button": return new Button();
            case "Tab": return new Tab();
            case "Container": return new Container();
            case "Chart": return new Chart();
            case "PieChart": return new PieChart();
            case "PointLineChart": return new PointLineChart();
            case "CardEntry": return new CardEntry();
            case "BillList": return new BillList();
            case "BasedataEdit": return new BasedataEdit();
            case "ComboEdit": return new ComboEdit();
            case "DateRangeEdit": return new DateRangeEdit();
            case "FieldEdit": return new FieldEdit();
            case "ProgressBar": return new ProgressBar();
            case "Image": return new Image();
            case "Vector": return new Vector();
            case "ApprovalRecord": return new ApprovalRecord();
            case "Control": return new Control();
            default:
                if (type.contains(".")) {
                    try {
                        return (Control) Class.forName(type).newInstance();
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException("unknown control class " + type, ex);
                    }
                }
                throw new IllegalArgumentException("unknown control type " + type);
        }
    }

    // ---------------------------------------------------------------- user actions

    /**
     * The user clicks a control: its click listeners (plug-ins that called addClickListeners) get
     * click; a Button with an "operationKey" then runs that operation.
     */
    public static void click(IFormView view, String key) {
        Control c = requireControl(view, key);
        c.fireClick();
        if (c instanceof Button && ((Button) c).getOperationKey() != null) {
            view.invokeOperation(((Button) c).getOperationKey());
        }
    }

    /**
     * The user clicks a toolbar item: beforeItemClick on every plug-in (cancel stops), then
     * itemClick, then the item's operation when its metadata item names an "operationKey".
     * Returns false when cancelled.
     */
    public static boolean clickItem(IFormView view, String itemKey) {
        String opKey = null;
        for (Map<String, Object> item : ((FormView) view).getMeta().getItems()) {
            if (itemKey.equals(item.get("key")) && item.get("operationKey") != null) {
                opKey = String.valueOf(item.get("operationKey"));
            }
        }
        List<IFormPlugin> plugins = new ArrayList<>(((FormView) view).getPlugins());
        BeforeItemClickEvent before = new BeforeItemClickEvent(view, itemKey, opKey);
        for (IFormPlugin p : plugins) {
            p.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return false;
        }
        ItemClickEvent evt = new ItemClickEvent(view, itemKey, opKey);
        for (IFormPlugin p : plugins) {
            p.itemClick(evt);
        }
        if (opKey != null) {
            view.invokeOperation(opKey);
        }
        return true;
    }

    /** The user selects a tab page: the Tab's current tab changes and its listeners get tabSelected. */
    public static void selectTab(IFormView view, String tabKey, String tabPageKey) {
        Tab tab = requireControl(view, tabKey);
        tab.selectTab(tabPageKey);
    }

    /** The user changes a field: propertyChanged reaches every plug-in when the value changed. */
    public static void setValue(IFormView view, String key, Object value) {
        view.getModel().setValue(key, value);
    }

    /**
     * The user opens the lookup (F7) of a reference field: the lookup list parameter (form and bill
     * form id = the referenced entity) is passed to the field's BeforeF7SelectListeners; the event
     * (custom filters, show parameter) is returned.
     */
    public static BeforeF7SelectEvent openF7(IFormView view, String fieldKey) {
        BasedataEdit edit = requireControl(view, fieldKey);
        IDataEntityProperty prop = view.getModel().getProperty(fieldKey);
        ListShowParameter lookup = new ListShowParameter();
        String ref = prop instanceof FieldProp ? ((FieldProp) prop).getRefEntity() : null;
        lookup.setFormId(ref);
        lookup.setBillFormId(ref);
        lookup.setLookUp(true);
        lookup.setParentPageId(view.getPageId());
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, prop, 0, lookup);
        edit.fireBeforeF7Select(evt);
        return evt;
    }

    /** The user opens the lookup of a list filter field. */
    public static BeforeFilterF7SelectEvent openFilterF7(ListView view, String fieldName, String refEntityId) {
        return view.filterF7(fieldName, refEntityId);
    }

    /** The user searches the list's filter panel with these values (field name -> value). */
    public static void search(ListView view, Map<String, Object> filterValues) {
        view.search(filterValues);
    }

    /** The user selects list rows by primary key (the first is focused). */
    public static void selectRows(ListView view, Object... pks) {
        view.selectRows(pks);
    }

    /** The user clicks a hyperlink cell of a list row. */
    public static HyperLinkClickArgs clickHyperLink(ListView view, Object pk, String fieldName) {
        return view.clickHyperLink(pk, fieldName);
    }

    /** The user clicks a hyperlink field of a card entry row. */
    public static void clickCardLink(IFormView view, String cardEntryKey, String fieldName, int rowIndex) {
        CardEntry card = requireControl(view, cardEntryKey);
        card.fireHyperLinkClick(fieldName, rowIndex);
    }

    /** The user answers the latest unanswered confirm box of the view. */
    public static void answerConfirm(IFormView view, MessageBoxResult result) {
        ((FormView) view).answerConfirm(result);
    }

    /**
     * A form the view showed closes with return data: the close callback of that show parameter
     * goes to the plug-in it names (by instance, or by class name among the view's plug-ins).
     * If the shown form was opened as a view, that view closes too (and leaves the session).
     */
    public static void closeShown(IFormView parentView, FormShowParameter shown, Object returnData) {
        IFormView child = SessionManager.getCurrent().getView(shown.getPageId());
        if (child instanceof FormView && !((FormView) child).isClosed()) {
            child.returnDataToParent(returnData);
            child.close();
            return;
        }
        ((FormView) parentView).fireClosedCallBack(shown.getCloseCallBack(), returnData);
    }

    /** The latest form the view showed closes with return data. */
    public static void closeLastShown(IFormView parentView, Object returnData) {
        FormShowParameter last = ((FormView) parentView).getLastShownForm();
        if (last == null) {
            throw new IllegalStateException("page " + parentView.getPageId() + " showed no form");
        }
        closeShown(parentView, last, returnData);
    }

    /** The user closes a view (beforeClosed, then the close callback to its parent). */
    public static void close(IFormView view) {
        view.close();
    }

    /** The open view with that page id, or null. */
    public static IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Control> T requireControl(IFormView view, String key) {
        Control c = view.getControl(key);
        if (c == null) {
            throw new IllegalArgumentException("form " + view.getFormId() + " has no control '" + key + "'");
        }
        return (T) c;
    }
}
