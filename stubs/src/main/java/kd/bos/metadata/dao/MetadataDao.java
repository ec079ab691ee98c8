// Stand-in for the host platform: reads form metadata (the items of metadata/<formId>.json).
package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.FormMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.container.AdvConToolbarAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.metadata.form.mcontrol.MBarItemAp;

/** The metadata id of a form is its form id. */
public class MetadataDao {

    /** The metadata id of a form number, or null when the form has no metadata. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return FormMeta.find(number) == null ? null : number;
    }

    /** A FormMetadata whose items come from the file's "items", or null when there is none. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        FormMeta meta = FormMeta.find(id);
        if (meta == null) {
            return null;
        }
        FormMetadata form = new FormMetadata();
        for (Map<String, Object> item : meta.getItems()) {
            form.getItems().add(toAp(item));
        }
        return form;
    }

    private static ControlAp<?> toAp(Map<String, Object> item) {
        String type = item.get("type") == null ? "ControlAp" : String.valueOf(item.get("type"));
        ControlAp<?> ap;
        switch (type) {
            case "BarItemAp": ap = new BarItemAp(); break;
            case "MBarItemAp": ap = new MBarItemAp(); break;
            case "AdvConBarItemAp": ap = new AdvConBarItemAp(); break;
            case "ButtonAp": ap = new ButtonAp<Object>(); break;
            case "ToolbarAp": ap = new ToolbarAp(); break;
            case "AdvConToolbarAp": ap = new AdvConToolbarAp(); break;
            case "EntryFieldAp": ap = new EntryFieldAp(); break;
            case "CardEntryFieldAp": ap = new CardEntryFieldAp(); break;
            default: ap = new ControlAp<Object>();
        }
        String key = str(item.get("key"));
        ap.setKey(key);
        ap.setId(item.get("id") == null ? key : str(item.get("id")));
        ap.setName(new LocaleString(item.get("name") == null ? key : str(item.get("name"))));
        ap.setParentId(str(item.get("parentId")));
        ap.setHidden(Boolean.TRUE.equals(item.get("hidden")));
        if (ap instanceof ButtonAp) {
            ButtonAp<?> btn = (ButtonAp<?>) ap;
            btn.setOperationKey(str(item.get("operationKey")));
            Object drops = item.get("dropdownItems");
            if (drops instanceof List) {
                for (Object o : (List<?>) drops) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    DropdownItem d = new DropdownItem();
                    d.setKey(str(m.get("key")));
                    d.setTitle(new LocaleString(m.get("title") == null ? d.getKey() : str(m.get("title"))));
                    d.setOperationKey(str(m.get("operationKey")));
                    btn.getDropdownItems().add(d);
                }
            }
        }
        return ap;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }
}
