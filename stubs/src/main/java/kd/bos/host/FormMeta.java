// Stand-in for the host platform: one form's metadata, read from metadata/<formId>.json on the class path.
package kd.bos.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.property.FieldProp;

/** Parsed form metadata; the schema is documented on {@link Host}. */
public class FormMeta {
    private static final Map<String, FormMeta> CACHE = new ConcurrentHashMap<>();

    private final String formId;
    private final JSONObject json;

    private FormMeta(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    /** Metadata of a form; fails loudly when the class path has no metadata/&lt;formId&gt;.json. */
    public static FormMeta of(String formId) {
        FormMeta meta = find(formId);
        if (meta == null) {
            throw new IllegalArgumentException("no form metadata for form id '" + formId
                    + "': expected metadata/" + formId + ".json on the class path");
        }
        return meta;
    }

    /** Metadata of a form, or null when it has no file. */
    public static FormMeta find(String formId) {
        if (formId == null) {
            return null;
        }
        FormMeta cached = CACHE.get(formId);
        if (cached != null) {
            return cached;
        }
        JSONObject json = (JSONObject) readJson("metadata/" + formId + ".json");
        if (json == null) {
            return null;
        }
        FormMeta meta = new FormMeta(formId, json);
        CACHE.put(formId, meta);
        return meta;
    }

    /** A JSON file on the class path, parsed (an object or an array), or null when there is no such file. */
    public static Object readJson(String path) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = FormMeta.class.getClassLoader();
        }
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return JSON.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    public String getFormId() {
        String id = json.getString("formId");
        return id == null ? formId : id;
    }

    /** Entity of the form's model (defaults to the form id). */
    public String getEntity() {
        String e = json.getString("entity");
        return e == null ? getFormId() : e;
    }

    public String getName() {
        String n = json.getString("name");
        return n == null ? json.getString("caption") : n;
    }

    public boolean isList() {
        return json.getBooleanValue("list");
    }

    /** Entity a list shows (defaults to the entity). */
    public String getBillFormId() {
        String b = json.getString("billFormId");
        return b == null ? getEntity() : b;
    }

    /**
     * Plug-in classes for a form opened with these custom params. An entry may be an object
     * {"class": name, "customParams": {key: [values]}}: a plug-in registered only for pages whose
     * custom param key has one of the values (e.g. the task-detail extension of one business entity).
     */
    public List<String> getPlugins(Map<String, Object> customParams) {
        List<String> list = new ArrayList<>();
        JSONArray arr = json.getJSONArray("plugins");
        if (arr != null) {
            for (Object o : arr) {
                if (!(o instanceof JSONObject)) {
                    list.add(String.valueOf(o));
                    continue;
                }
                JSONObject when = ((JSONObject) o).getJSONObject("customParams");
                boolean match = true;
                for (String key : when == null ? java.util.Collections.<String>emptySet() : when.keySet()) {
                    Object value = customParams == null ? null : customParams.get(key);
                    match &= value != null && when.getJSONArray(key).contains(String.valueOf(value));
                }
                if (match) {
                    list.add(((JSONObject) o).getString("class"));
                }
            }
        }
        return list;
    }

    /** Model fields as properties (key -> property). */
    public Map<String, FieldProp> getFields() {
        Map<String, FieldProp> props = new LinkedHashMap<>();
        readFields(json.getJSONObject("fields"), props);
        return props;
    }

    private static void readFields(JSONObject fields, Map<String, FieldProp> into) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            Object raw = fields.get(key);
            JSONObject def = raw instanceof JSONObject ? (JSONObject) raw : null;
            String type = def == null ? (raw == null ? "text" : String.valueOf(raw)) : def.getString("type");
            Map<String, FieldProp> entryFields = new LinkedHashMap<>();
            if (def != null) {
                readFields(def.getJSONObject("fields"), entryFields);
            }
            into.put(key, FieldProp.create(key, type == null ? "text" : type,
                    def == null ? null : def.getString("refEntity"), entryFields));
        }
    }

    /** Default values of fields ("default" of a field definition). */
    public Map<String, Object> getFieldDefaults() {
        Map<String, Object> defaults = new LinkedHashMap<>();
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (String key : fields.keySet()) {
                Object raw = fields.get(key);
                if (raw instanceof JSONObject && ((JSONObject) raw).containsKey("default")) {
                    defaults.put(key, ((JSONObject) raw).get("default"));
                }
            }
        }
        return defaults;
    }

    /** Controls: key -> options (always holding "type"). */
    public Map<String, Map<String, Object>> getControls() {
        Map<String, Map<String, Object>> controls = new LinkedHashMap<>();
        JSONObject defs = json.getJSONObject("controls");
        if (defs != null) {
            for (String key : defs.keySet()) {
                Object raw = defs.get(key);
                Map<String, Object> opts = new LinkedHashMap<>();
                if (raw instanceof JSONObject) {
                    opts.putAll((JSONObject) raw);
                } else {
                    opts.put("type", raw == null ? "Control" : String.valueOf(raw));
                }
                controls.put(key, opts);
            }
        }
        return controls;
    }

    /** Toolbar and other items for the metadata service (each a JSON object). */
    public List<Map<String, Object>> getItems() {
        List<Map<String, Object>> items = new ArrayList<>();
        JSONArray arr = json.getJSONArray("items");
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                items.add(arr.getJSONObject(i));
            }
        }
        return items;
    }

    /** List columns: each {"key", "caption", "queried"} (a plain string is a queried column key). */
    public List<Map<String, Object>> getListColumns() {
        return objects("listColumns", "key");
    }

    /** Filter panel columns: each {"fieldName", "type": "common"|"scheme", "comboItems": [{"value","caption"}]}. */
    public List<Map<String, Object>> getFilterColumns() {
        return objects("filterColumns", "fieldName");
    }

    private List<Map<String, Object>> objects(String name, String keyName) {
        List<Map<String, Object>> list = new ArrayList<>();
        JSONArray arr = json.getJSONArray(name);
        if (arr != null) {
            for (Object o : arr) {
                if (o instanceof JSONObject) {
                    list.add((JSONObject) o);
                } else {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put(keyName, String.valueOf(o));
                    list.add(m);
                }
            }
        }
        return list;
    }

    /** Default list order ("orderBy"), or null. */
    public String getOrderBy() {
        return json.getString("orderBy");
    }

    /** Rows per list page ("pageSize", default 20). */
    public int getPageSize() {
        Integer size = json.getInteger("pageSize");
        return size == null || size <= 0 ? 20 : size;
    }
}
