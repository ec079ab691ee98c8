/*
 * Checks that both GPT action classes hand back the same map instance they receive and log what
 * they got. capture() attaches a java.util.logging handler to the logger named after a class and
 * collects each published message in order, so a test can inspect log lines by index.
 */
package kd.ssc.hstc.formplugin.web.gpt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

/** The GPT actions give back their map and log what they got. */
class HstcGPTActionTest {

    private static List<String> capture(Class<?> clazz) {
        List<String> lines = new ArrayList<>();
        Logger logger = Logger.getLogger(clazz.getName());
        // FINE lets fine-level records pass the logger's own level check and reach the handler.
        logger.setLevel(Level.FINE);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return lines;
    }

    @Test
    void actionGivesBackItsMap() {
        List<String> log = capture(HstcGPTAction.class);
        Map<String, String> map = Collections.singletonMap("q", "tasks");
        assertSame(map, new HstcGPTAction().invokeAction("ask", map));
        // The logged map is written as JSON, so {"q":"tasks"} appears verbatim.
        assertTrue(log.get(0).contains("action:ask , map:{\"q\":\"tasks\"}"));
    }

    @Test
    void formActionLogsTheEntityOfTheOpenPage() {
        DataStore.clear();
        Host.reset();
        FormView page = Host.open("hcss_incomeproofhandle");
        List<String> log = capture(HstcGPTFormAction.class);
        Map<String, String> map = Collections.singletonMap("q", "x");
        // The form action finds the open page through its page id.
        assertSame(map, new HstcGPTFormAction().invokeAction(page.getPageId(), "ask", map));
        // The second logged line ends with the entity id of the page opened above.
        assertTrue(log.get(1).endsWith("formView.getEntityId:hcss_incomeproofhandle"));
    }
}
