/*
 * Checks that the contract change and contract end task lists order the same four seeded tasks
 * differently, and that both lists mark the bill's photo and employee-name columns as head
 * portraits. Each test calls open(), which seeds tasks through task() and opens the list. open()
 * also checks the column attributes before returning the view, so each test only asserts the row
 * order and cells.
 */
package kd.ssc.hstc.formplugin.web.contract.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListColumn;
import kd.bos.mvc.list.ListView;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ContractApplyListPluginTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
    }

    /** Task id, priority, receive time, bill date (signed date / old contract start). */
    private static void task(String entity, String bill, long id, int priority, long received, long billDate) {
        DynamicObject level = DataStore.insert("task_tasklevel", "priority", priority);
        DynamicObject person = DataStore.insert("hrpi_person", "headsculpture", "p" + id + ".png");
        DynamicObject contract = DataStore.insert("hlcm_contract", "startdate", new Date(billDate));
        DynamicObject b = DataStore.insert(bill, "person", person, "empname", "e" + id,
                "signeddate", new Date(billDate), "oldcontract", contract);
        DataStore.insert(entity, "id", id, "subject", "s" + id, "tasklevelid", level,
                "receivetime", new Date(received), bill, b);
    }

    private static ListView open(String formId, String entity, String bill) {
        // Seeded as (id, priority, received, date): 1 (2, 10, 100), 2 (1, 20, 200), 3 (1, 20,
        // 150), 4 (1, 10, 300). Tasks 2 and 3 tie on priority and receive time, so only the date
        // separates them.
        task(entity, bill, 1, 2, 10, 100);
        task(entity, bill, 2, 1, 20, 200);
        task(entity, bill, 3, 1, 20, 150);
        task(entity, bill, 4, 1, 10, 300);
        ListView view = Host.openList(formId, null);
        for (String col : Arrays.asList(".person.headsculpture", ".empname")) {
            ListColumn c = (ListColumn) view.getListColumns().stream()
                    .filter(x -> x.getListFieldKey().equals(bill + col)).findFirst().get();
            assertEquals(Boolean.TRUE, c.getAttributes().get("headportrait"));
        }
        // The first column must lack the flag, showing it is set per column and not on the whole
        // list.
        assertNull(((ListColumn) view.getListColumns().get(0)).getAttributes().get("headportrait"));
        return view;
    }

    @Test
    void changeListOrderedByPriorityReceiveTimeSignedDate() {
        ListView view = open("hstc_contractapplychangelist", "hstc_contractchangetask", "hlcm_contractapplychange");
        // Priority ascending puts task 1 last. Among priority 1, receive time 10 puts task 4
        // first, and signed date 150 before 200 puts task 3 ahead of task 2.
        assertEquals(Arrays.asList(4L, 3L, 2L, 1L), view.getRowIds());
        assertEquals("p4.png", view.getCells().get(0).get("hlcm_contractapplychange.person.headsculpture"));
    }

    @Test
    void endListOrderedByPriorityDescReceiveTimeStartDate() {
        ListView view = open("hstc_contractapplyendlist", "hstc_contractendtask", "hlcm_contractapplyend");
        // Priority descending puts task 1 first, then task 4 by its earlier receive time.
        // Old-contract start dates 150 and 200 then place task 3 before task 2.
        assertEquals(Arrays.asList(1L, 4L, 3L, 2L), view.getRowIds());
    }
}
