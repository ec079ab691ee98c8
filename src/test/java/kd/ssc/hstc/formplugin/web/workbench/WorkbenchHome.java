package kd.ssc.hstc.formplugin.web.workbench;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

/** Opens the workbench as a user does: the home page hstc_apphome, which opens its scheme's cards. */
public final class WorkbenchHome {

    private WorkbenchHome() {
    }

    /** Gives the current user the hstc pages of center 7 and opens the home page from that source ("biz" or "bizadmin"). */
    public static FormView open(String source) {
        DataStore.insert("bos_org", "id", 7L);
        DataStore.insert("perm_userperm", "user", RequestContext.get().getCurrUserId(), "org", 7L, "app", "hstc",
                "entity", "", "permitem", "view");
        return Host.open("hstc_apphome", Collections.<String, Object>singletonMap("source", source));
    }

    /**
     * The card on the admin home page (the leader's view), or for a member the card opened on the
     * business home page, whose scheme need not hold it.
     */
    public static FormView card(String formId, boolean leader) {
        return leader ? card(open("bizadmin"), formId) : Host.open(formId, null, open("biz").getPageId());
    }

    /** The card of that form id the home page shows now. */
    public static FormView card(FormView home, String formId) {
        return home.getPlugin(HstcAppHomePlugin.class).getCard(formId);
    }
}
