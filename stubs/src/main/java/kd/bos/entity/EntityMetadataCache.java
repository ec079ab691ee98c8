// Stand-in for the host platform: entity types read from the form metadata files on the class path.
package kd.bos.entity;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.property.FieldProp;

/**
 * Entity types. The fields of an entity are those of every metadata file
 * {@code metadata/*.json} on the class path whose "entity" is that entity ("fields": key to
 * {"type", "refEntity", "fields" for an entry}); its display name is the file's "name" (or
 * "caption"). An entity no file names gives a type with no properties.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();
    private static volatile List<JSONObject> files;

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return CACHE.computeIfAbsent(entityName == null ? "" : entityName, EntityMetadataCache::build);
    }

    private static MainEntityType build(String entityName) {
        Map<String, FieldProp> props = new LinkedHashMap<>();
        String display = null;
        for (JSONObject form : metadataFiles()) {
            if (!entityName.equals(form.getString("entity"))) {
                continue;
            }
            if (display == null) {
                display = form.getString("name") != null ? form.getString("name") : form.getString("caption");
            }
            readFields(form.getJSONObject("fields"), props);
        }
        return new MainEntityType(entityName, display, props);
    }

    private static void readFields(JSONObject fields, Map<String, FieldProp> into) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            JSONObject def = fields.getJSONObject(key);
            String type = def == null ? "text" : def.getString("type");
            String ref = def == null ? null : def.getString("refEntity");
            Map<String, FieldProp> entryFields = new LinkedHashMap<>();
            if (def != null) {
                readFields(def.getJSONObject("fields"), entryFields);
            }
            FieldProp old = into.get(key);
            if (old != null && "entry".equals(type)) {
                old.getFields().putAll(entryFields);
            } else if (old == null) {
                into.put(key, FieldProp.create(key, type == null ? "text" : type, ref, entryFields));
            }
        }
    }

    /** Every metadata file on the class path, parsed once. */
    private static List<JSONObject> metadataFiles() {
        if (files != null) {
            return files;
        }
        List<JSONObject> list = new ArrayList<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) {
                cl = EntityMetadataCache.class.getClassLoader();
            }
            Enumeration<URL> dirs = cl.getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] jsons = new File(url.toURI()).listFiles((d, n) -> n.endsWith(".json"));
                    if (jsons != null) {
                        for (File f : jsons) {
                            list.add(parse(java.nio.file.Files.readAllBytes(f.toPath())));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry e = entries.nextElement();
                        if (e.getName().startsWith("metadata/") && e.getName().endsWith(".json")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                list.add(parse(readAll(in)));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the form metadata files", e);
        }
        files = list;
        return list;
    }

    private static JSONObject parse(byte[] bytes) {
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
