/*
 * Reads the custom parameters of the task detail/approve page (see TaskApproveShowFormHelper).
 */
package kd.ssc.hstc.formplugin.web.helper;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务处理页面参数
 */
public class TaskApproveFormHelper {

    /**
     * The helper has only static methods, so it is never instantiated.
     */
    private TaskApproveFormHelper() {
    }

    /**
     * 页面的自定义参数，页面没有时取父页面的；按类型转换（Boolean、Long、Integer、String，缺省为 false、0、0、null）
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCustomParam(IFormView view, String key, Class<T> clazz) {
        FormShowParameter parameter = view.getFormShowParameter();
        Object value = parameter == null ? null : parameter.getCustomParam(key);
        IFormView parentView = view.getParentView();
        // The parent page is read only when this page gives null, so a page opened from the task
        // detail page still sees the detail's parameters.
        if (value == null && parentView != null && parentView.getFormShowParameter() != null) {
            value = parentView.getFormShowParameter().getCustomParam(key);
        }
        // For any class not listed below, the raw value is returned, and the unchecked cast only
        // fails when the caller uses it.
        Object converted = value;
        if (clazz == Boolean.class) {
            converted = ObjectUtils.getBooleanValOfObject(value);
        } else if (clazz == Long.class) {
            converted = ObjectUtils.getLongValOfObject(value);
        } else if (clazz == Integer.class) {
            converted = ObjectUtils.getIntValOfObject(value);
        } else if (clazz == String.class) {
            // Unlike the other types, String keeps null instead of converting it to a default.
            converted = value == null ? null : ObjectUtils.getStringValOfObject(value);
        }
        return (T) converted;
    }
}
