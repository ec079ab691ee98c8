/*
 * Small setters for form controls and model fields used by the workbench cards. Each looks the
 * control up by key on the given view; a key the form does not have is logged and skipped, so a
 * card whose layout lacks one optional control still renders the rest.
 */
package kd.ssc.hstc.util;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ControlUtil {

    private static final Log log = LogFactory.getLog(ControlUtil.class);

    private ControlUtil() {
    }

    /** 设置标签文本 */
    public static void setLabelText(IFormView view, String labelKey, String text) {
        Label label = view.getControl(labelKey);
        if (label == null) {
            log.info("ControlUtil.setLabelText no label: {}", labelKey);
            return;
        }
        label.setText(text);
    }

    /**
     * 设置字段值，不触发值改变事件: the value is written between beginInit and endInit, so
     * propertyChanged is not fired, and the field is then refreshed on the client.
     */
    public static void setValueNoChangedEvent(IFormView view, String fieldKey, Object value) {
        IDataModel model = view.getModel();
        model.beginInit();
        try {
            model.setValue(fieldKey, value);
        } finally {
            model.endInit();
        }
        view.updateView(fieldKey);
    }

    /** 设置图片地址 */
    public static void setImageUrl(IFormView view, String imageKey, String url) {
        Image image = view.getControl(imageKey);
        if (image == null) {
            log.info("ControlUtil.setImageUrl no image: {}", imageKey);
            return;
        }
        image.setUrl(url);
    }

    /** 设置进度条百分比及其显示文本 */
    public static void setProgressBarPercent(IFormView view, String progressBarKey, int percent, String text) {
        ProgressBar progressBar = view.getControl(progressBarKey);
        if (progressBar == null) {
            log.info("ControlUtil.setProgressBarPercent no progress bar: {}", progressBarKey);
            return;
        }
        progressBar.setPercent(percent, text);
    }
}
