// Stand-in for the host platform: entity types read from the form metadata files on the class path.
package kd.bos.entity;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;

import kd.bos.entity.property.FieldProp;
import kd.bos.host.FormMeta;

/**
 * Entity types. The fields of an entity are those of every form metadata file
 * {@code metadata/*.json} on the class path whose entity (read as {@link FormMeta} reads it, so
 * the form id when the file names none) is that entity; its display name is the first such
 * form's name. An entity no file names gives a type with no properties.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();
    private static volatile List<FormMeta> forms;

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return CACHE.computeIfAbsent(entityName == null ? "" : entityName, EntityMetadataCache::build);
    }

    private static MainEntityType build(String entityName) {
        Map<String, FieldProp> props = new LinkedHashMap<>();
        String display = null;
        for (FormMeta form : metadataForms()) {
            if (!entityName.equals(form.getEntity())) {
                continue;
            }
            if (display == null) {
                display = form.getName();
            }
            for (Map.Entry<String, FieldProp> f : form.getFields().entrySet()) {
                FieldProp old = props.get(f.getKey());
                if (old == null) {
                    props.put(f.getKey(), f.getValue());
                } else if ("entry".equals(f.getValue().getType())) {
                    old.getFields().putAll(f.getValue().getFields());
                }
            }
        }
        return new MainEntityType(entityName, display, props);
    }

    /** Every form metadata file on the class path, read once. */
    private static List<FormMeta> metadataForms() {
        if (forms != null) {
            return forms;
        }
        List<String> names = new ArrayList<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) {
                cl = EntityMetadataCache.class.getClassLoader();
            }
            Enumeration<URL> dirs = cl.getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    String[] files = new File(url.toURI()).list();
                    for (String n : files == null ? new String[0] : files) {
                        names.add(n);
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String n = entries.nextElement().getName();
                        if (n.startsWith("metadata/")) {
                            names.add(n.substring("metadata/".length()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the form metadata files", e);
        }
        List<FormMeta> list = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith(".json")) {
                list.add(FormMeta.of(n.substring(0, n.length() - ".json".length())));
            }
        }
        forms = list;
        return list;
    }
}
