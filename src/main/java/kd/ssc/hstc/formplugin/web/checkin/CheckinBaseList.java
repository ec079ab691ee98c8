/*
 * Replaces the default bill-detail navigation when a link in the hom_onbrdcheckin_name column is
 * clicked: the base handler runs first, then the click is cancelled and the focused row's task id
 * is passed to TaskCommonService to open the task detail page instead.
 */
package kd.ssc.hstc.formplugin.web.checkin;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 *待办
 */
public class CheckinBaseList extends BizTaskCommonList {

    // 重写列表超链接点击事件
    @Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        final String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if ("hom_onbrdcheckin_name".equals(fieldName)) {
            // 取消原有的打开单据详情界面
            args.setCancel(true);
            final IFormView formView = getView();
            final String showPooltype = (String)formView.getFormShowParameter()
                    .getCustomParam("showpooltype");
            final long taskId = ObjectUtils.getLongValOfObject(((IListView)formView).getFocusRowPkId());
            boolean ifProcessing = true;
            // Only a showpooltype of "completed" opens the detail as not processing; a missing
            // parameter or any other value keeps it in processing mode.
            if ("completed".equals(showPooltype)) {
                ifProcessing = false;
            }
            TaskCommonService.getInstance().getDetailPageParameter(getView(), taskId, ifProcessing);
        }
    }
}
