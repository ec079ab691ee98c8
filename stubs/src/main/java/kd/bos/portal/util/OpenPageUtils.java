// Stand-in for the host platform: opens an app menu's page from a view.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenPageUtils {

    /**
     * Shows the menu's form in a new main tab from the view: map keys "formnumber" (form id),
     * "parameter" (custom params map), "menuname" (caption), "parametertype", "openType",
     * "permItem" (kept as custom params "appId", "menuId", "parametertype", "openType", "permItem").
     */
    @SuppressWarnings("unchecked")
    public static void openApp(String appId, String menuId, Map<String, Object> map, IFormView view) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(map.get("formnumber") == null ? null : String.valueOf(map.get("formnumber")));
        p.setCaption(map.get("menuname") == null ? null : String.valueOf(map.get("menuname")));
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Object params = map.get("parameter");
        if (params instanceof Map) {
            p.setCustomParams((Map<String, Object>) params);
        }
        p.setCustomParam("appId", appId);
        p.setCustomParam("menuId", menuId);
        p.setCustomParam("parametertype", map.get("parametertype"));
        p.setCustomParam("openType", map.get("openType"));
        p.setCustomParam("permItem", map.get("permItem"));
        IFormView target = map.get("view") instanceof IFormView ? (IFormView) map.get("view") : view;
        target.showForm(p);
    }
}
