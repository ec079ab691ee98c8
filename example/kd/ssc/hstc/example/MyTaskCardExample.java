/*
 * Plays the host for one short run: puts a few tasks in the stand-in store, opens the business
 * home page (source "biz"), which opens its scheme's cards, reads the personal task card from it,
 * prints the four numbers the card shows, then clicks the waiting number and prints the task pool
 * form it opens with its filter. Everything it shows is computed by the card's own plug-in from the
 * rows stored here.
 */
package kd.ssc.hstc.example;

import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.formplugin.web.workbench.HstcAppHomePlugin;

public class MyTaskCardExample {

    public static void main(String[] args) {
        long userId = 1L;
        long sscId = 100L;
        RequestContext.getOrCreate().setCurrUserId(userId);
        DataStore.insert("bos_user", "id", userId, "name", "Example user");
        DataStore.insert("bos_org", "id", sscId);
        // the user may see the hstc pages of the center
        DataStore.insert("perm_userperm", "user", userId, "org", sscId, "app", "hstc", "entity", "", "permitem", "view");

        Date now = new Date();
        // three tasks being processed: one overdue, one paused
        DataStore.insert("task_task", "sscid", sscId, "personid", userId, "pooltype", "1", "state", "3", "expirestate", "0");
        DataStore.insert("task_task", "sscid", sscId, "personid", userId, "pooltype", "1", "state", "3", "expirestate", "2");
        DataStore.insert("task_task", "sscid", sscId, "personid", userId, "pooltype", "1", "state", "4", "expirestate", "0");
        // two tasks done today
        DataStore.insert("task_taskhistory", "sscid", sscId, "personid", userId, "pooltype", "2", "state", "7", "completetime", now);
        DataStore.insert("task_taskhistory", "sscid", sscId, "personid", userId, "pooltype", "2", "state", "7", "completetime", now);

        FormView home = Host.open("hstc_apphome", Collections.<String, Object>singletonMap("source", "biz"));
        FormView card = home.getPlugin(HstcAppHomePlugin.class).getCard("hstc_wbmytaskbiz");
        System.out.println("Center: " + home.getPageCache().get("sscid"));
        System.out.println("Waiting:    " + card.getLabelText("lblnumwaitdeal"));
        System.out.println("Overdue:    " + card.getLabelText("lblnumouttime"));
        System.out.println("Paused:     " + card.getLabelText("lblnumpending"));
        System.out.println("Done today: " + card.getLabelText("lblnumtodaydone")
                + " (vs previous day: " + card.getLabelText("lblnumthanlastday") + ")");

        Host.click(card, "lblnumwaitdeal");
        ListShowParameter shown = (ListShowParameter) card.getLastShownForm();
        System.out.println("Clicking the waiting number opens the list of " + shown.getBillFormId()
                + " with sscid=" + shown.getCustomParam("sscid") + ", tab=" + shown.getCustomParam("tab")
                + ", tasktype=" + shown.getCustomParam("tasktype"));
        String filter = (String) shown.getCustomParam("qfilter");
        System.out.println("Extra filter: " + (filter == null ? "none" : filter));
    }
}
