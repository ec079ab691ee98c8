/*
 * Tests the scheduled job that copies fields from task_task rows onto the matching rows of
 * business task entities. A task entity is only updated when its hstc_biztaskentity entry has
 * whitemainquery set. The job runs with a parameter map: an empty map copies only resttime, and an
 * updateProperty list copies the named fields. Each run starts from DataStore state built by setUp
 * and rows().
 */
package kd.ssc.hstc.formplugin.web.schedule;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/** Task data copied onto the white-listed business task entities, page by page. */
class RefreshTaskResttimeScheduleTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // hom_biztask is white-listed and hdm_biztask is not, so only the first may change.
        DataStore.insert("hstc_biztaskentity", "taskentity", "hom_biztask", "whitemainquery", true);
        DataStore.insert("hstc_biztaskentity", "taskentity", "hdm_biztask", "whitemainquery", false);
    }

    /**
     * Creates tasks 1..count with resttime id*10 and expirestate "2", plus matching hom_biztask
     * rows holding different values, so any copied field can be seen.
     */
    private static void rows(int count) {
        for (long id = 1; id <= count; id++) {
            DataStore.insert("task_task", "id", id, "resttime", id * 10, "expirestate", "2");
            DataStore.insert("hom_biztask", "id", id, "resttime", 0L, "expirestate", "1");
        }
    }

    private static void run(Map<String, Object> map) {
        new RefreshTaskResttimeSchedule().execute(RequestContext.getOrCreate(), map);
    }

    @Test
    void defaultCopiesResttimeOntoWhiteListedEntitiesOnly() {
        rows(2);
        DataStore.insert("hom_biztask", "id", 3L, "resttime", 7L);
        DataStore.insert("hdm_biztask", "id", 1L, "resttime", 0L);
        run(new HashMap<>());
        DynamicObject first = DataStore.find("hom_biztask", 1L);
        assertEquals(10L, first.getLong("resttime"));
        // With no updateProperty, expirestate keeps its own value "1".
        assertEquals("1", first.getString("expirestate"));
        assertEquals(20L, DataStore.find("hom_biztask", 2L).getLong("resttime"));
        // Row 3 has no task_task row, so its resttime 7 stays.
        assertEquals(7L, DataStore.find("hom_biztask", 3L).getLong("resttime"));
        assertEquals(0L, DataStore.find("hdm_biztask", 1L).getLong("resttime"));
    }

    @Test
    void listedPropertiesReachEveryPageAtOneThousandAndTwoThousandFiveHundred() {
        // setUp is called again by hand so each count starts from an empty store with a fresh
        // white list.
        for (int count : new int[] {1000, 2500}) {
            setUp();
            rows(count);
            run(Collections.<String, Object>singletonMap("updateProperty", "resttime,expirestate"));
            for (DynamicObject row : DataStore.rows("hom_biztask")) {
                assertEquals(row.getLong("id") * 10, row.getLong("resttime"));
                assertEquals("2", row.getString("expirestate"));
            }
            // The row count stays equal to count, so the job only updates existing rows and adds
            // none.
            assertEquals(count, DataStore.rows("hom_biztask").size());
        }
    }
}
