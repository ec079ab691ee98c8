// Stand-in for the host platform: parameters a form is shown (opened) with.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String pageId;
    private String parentPageId;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private CloseCallBack closeCallBack;
    private boolean hasRight;
    private OperationStatus status = OperationStatus.ADDNEW;

    /**
     * Builds a show parameter from a map: keys "formId", "pageId", "parentPageId",
     * "customParams" (a map) and "showType" (a ShowType name); other keys become custom parameters.
     */
    @SuppressWarnings("unchecked")
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        FormShowParameter p = new FormShowParameter();
        if (map == null) {
            return p;
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case "formId":
                    p.setFormId(v == null ? null : String.valueOf(v));
                    break;
                case "pageId":
                    p.setPageId(v == null ? null : String.valueOf(v));
                    break;
                case "parentPageId":
                    p.setParentPageId(v == null ? null : String.valueOf(v));
                    break;
                case "customParams":
                    if (v instanceof Map) {
                        p.setCustomParams((Map<String, Object>) v);
                    }
                    break;
                case "showType":
                    if (v != null) {
                        p.getOpenStyle().setShowType(ShowType.valueOf(String.valueOf(v)));
                    }
                    break;
                default:
                    p.setCustomParam(e.getKey(), v);
            }
        }
        return p;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /** The caption is not shown by the stand-in. */
    public void setCaption(String caption) {
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        if (params != null) {
            customParams.putAll(params);
        }
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{formId=" + formId + ", pageId=" + pageId + ", open=" + openStyle
                + ", params=" + customParams + ", callback=" + closeCallBack + "}";
    }
}
