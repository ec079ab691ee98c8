// Stand-in for the host platform: app menus, read from metadata/appmenus.json on the class path.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.FormMeta;

/**
 * {@code metadata/appmenus.json}: {"appId": [{"id", "name", "formId", "paramType", "params" (JSON
 * object or its string), "openType", "permission"}, ...]}. No file or no such menu gives null.
 */
public class AppMetadataCache {

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        JSONObject all = read();
        JSONArray menus = all == null ? null : all.getJSONArray(appId);
        if (menus == null) {
            return null;
        }
        for (int i = 0; i < menus.size(); i++) {
            JSONObject m = menus.getJSONObject(i);
            if (String.valueOf(menuId).equals(m.getString("id"))) {
                AppMenuInfo info = new AppMenuInfo();
                info.setName(m.getString("name"));
                info.setParamType(m.getString("paramType"));
                Object params = m.get("params");
                info.setParams(params == null ? null : (params instanceof String ? (String) params : JSON.toJSONString(params)));
                info.setOpenType(m.getString("openType"));
                info.setPermission(m.getString("permission"));
                return info;
            }
        }
        return null;
    }

    private static JSONObject read() {
        return (JSONObject) FormMeta.readJson("metadata/appmenus.json");
    }
}
