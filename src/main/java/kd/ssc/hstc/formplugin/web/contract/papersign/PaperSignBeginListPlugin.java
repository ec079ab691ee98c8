/*
 * Drives the paper-contract signing start list. On initialize it looks up the workflow activity
 * for this signing step. When one exists, it passes a join filter to the view so only list rows
 * tied to that activity, with a nonzero activity instance, are joined in. Column setup marks the
 * avatar and name fields, and the list is sorted by priority, receive time and signed date.
 * Toolbar clicks, closed callbacks and confirm callbacks are each forwarded to the shared
 * paper-sign service together with this list's entity key.
 */
package kd.ssc.hstc.formplugin.web.contract.papersign;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.formplugin.web.contract.common.ContractHandCommonListPlugin;
import kd.ssc.hstc.formplugin.web.contract.common.ContractService;

public class PaperSignBeginListPlugin extends ContractHandCommonListPlugin {

    private static final Log LOG = LogFactory.getLog(PaperSignBeginListPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
        Long activityId = PaperSignService.getInstance().getActivityId("hlcm_papersign_begin");
        // A null or zero id means no activity was found, and the view is then shown without the
        // join filter.
        if (activityId == null || activityId == 0) {
            return;
        }
        QFilter qFilter = new QFilter("hlcm_paper_beginlist.activityins", "!=", 0L);
        qFilter.and(new QFilter("hlcm_paper_beginlist.activity.id", "=", activityId));
        Map<String, List<QFilter>> map = new HashMap<>();
        map.put("hlcm_paper_beginlist", Lists.newArrayList(qFilter));

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The filter is attached through a custom show parameter keyed by the joined entity name,
        // so it travels with the view's show parameters rather than the list's own filter.
        formShowParameter.setCustomParam("MultEntity_JoinOnRelationMap", map);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);

        Set<String> headPortraitFields = new HashSet<>();
        headPortraitFields.add("hlcm_paper_beginlist.person.headsculpture");
        headPortraitFields.add("hlcm_paper_beginlist.signapply.empname");

        ContractService.getInstance().beforeCreateListColumns(args, headPortraitFields);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        //纸质合同签字启动列表排序：紧急程度-》接收时间-》签单日期
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_paper_beginlist.signapply.signeddate asc");

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        LOG.info("PaperSignBeginListPlugin.itemClick evt = {}", evt.getItemKey());
        super.itemClick(evt);
        // The base class handles the click first. The service then receives this plugin, its view
        // and the entity key so it can run the paper-sign operation for this list.
        PaperSignService.getInstance().paperSignOpOfList(PaperSignBeginListPlugin.this, this.getView(), evt, "hlcm_paper_beginlist");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        PaperSignService.getInstance().closedCallBack(closedCallBackEvent, getView(), "hlcm_paper_beginlist", PaperSignBeginListPlugin.this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        PaperSignService.getInstance().confirmCallBack(messageBoxClosedEvent, getView(), "hlcm_paper_beginlist", PaperSignBeginListPlugin.this);
    }

}
