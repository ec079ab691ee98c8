/*
 * Checks how the util reads per-task button settings. Bill type 9 has an entry mapping task type 7
 * to child record 70, whose JSON tag holds the button list. getNeedShowButtonAps keeps the shown
 * entries, keyed by the button name without its "toolbarap." prefix. getBillAttributeConfig
 * returns the raw JSON. getBtnInfoMap reads a form's toolbar buttons from metadata, keyed by the
 * full control number.
 */
package kd.ssc.hstc.formplugin.web.detail.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;

/** Buttons to show for a bill type and task type; a form's toolbar buttons. */
class BillAttributeControlUtilTest {

    /**
     * The array is left unclosed so tests can close it with "]" or append more entries first. It
     * holds four entries: act_modify shown, act_save hidden, adv.act_more shown but of type
     * AdvConBarItemAp, and act_issued of type MBarItemAp with no prefix.
     */
    private static final String CONFIG = "[{\"ctrlapnumber\":\"toolbarap.act_modify\",\"ctrlaptype\":\"BarItemAp\",\"hide\":false},"
            + "{\"ctrlapnumber\":\"toolbarap.act_save\",\"ctrlaptype\":\"BarItemAp\",\"hide\":true},"
            + "{\"ctrlapnumber\":\"adv.act_more\",\"ctrlaptype\":\"AdvConBarItemAp\",\"hide\":false},"
            + "{\"ctrlapnumber\":\"act_issued\",\"ctrlaptype\":\"MBarItemAp\",\"hide\":false}";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("tasktype", 7L);
        entry.set("childpkid", 70L);
        DataStore.insert("task_taskbill", "id", 9L, "entryentity", new DynamicObjectCollection(Collections.singletonList(entry)));
        DataStore.insert("task_taskbill_child", "id", 70L, "billattriconfigjson_tag", CONFIG + "]");
    }

    @Test
    void shownButtonsOfABillAndTaskType() {
        // Of the four entries only act_modify and act_issued come back: act_save is hidden, and
        // adv.act_more is left out even though its hide flag is false.
        assertEquals("[act_modify, act_issued]", BillAttributeControlUtil.getNeedShowButtonAps(9L, 7L).keySet().toString());
        assertTrue(BillAttributeControlUtil.getNeedShowButtonAps(9L, 8L).isEmpty());
        // Task type 8 has no entry and bill id 0 has no bill row, so both give an empty map.
        assertTrue(BillAttributeControlUtil.getNeedShowButtonAps(0L, 7L).isEmpty());
        assertEquals(CONFIG + "]", BillAttributeControlUtil.getBillAttributeConfig(9L, 7L));
        assertNull(BillAttributeControlUtil.getBillAttributeConfig(9L, 8L));
        // the task entry matches, its child record is gone
        DataStore.delete("task_taskbill_child", 70L);
        assertNull(BillAttributeControlUtil.getBillAttributeConfig(9L, 7L));
    }

    @Test
    void entriesWithoutHideAreLeftOut() {
        // The appended act_print entry has no hide key and is left out, even though its type
        // matches act_modify.
        Map<String, Map<String, Object>> shown = BillAttributeControlUtil.parseBillShowButtonConfig(
                CONFIG + ",{\"ctrlapnumber\":\"toolbarap.act_print\",\"ctrlaptype\":\"BarItemAp\"}]");
        assertEquals("[act_modify, act_issued]", shown.keySet().toString());
        // The value map keeps the entry's full control number, prefix included.
        assertEquals("toolbarap.act_modify", shown.get("act_modify").get("ctrlapnumber"));
    }

    @Test
    void toolbarButtonsOfAFormFromItsMetadata() {
        // Keys keep the "toolbarap." prefix and follow the metadata order. Each value carries the
        // operation key and control name, for example print with Toolbar.Print.
        Map<String, Object> buttons = BillAttributeControlUtil.getBtnInfoMap("hcss_incomeproofhandle");
        assertEquals("[toolbarap.act_resign, toolbarap.act_modify, toolbarap.act_save, toolbarap.act_firmcommit,"
                + " toolbarap.act_print, toolbarap.act_issued]", buttons.keySet().toString());
        Map<?, ?> print = (Map<?, ?>) buttons.get("toolbarap.act_print");
        assertEquals("print", print.get("opkey"));
        assertEquals("Toolbar.Print", print.get("ctrlapname"));
        assertEquals("saveincomeinfo", ((Map<?, ?>) buttons.get("toolbarap.act_save")).get("opkey"));
        assertTrue(BillAttributeControlUtil.getBtnInfoMap("no_such_form").isEmpty());
    }
}
