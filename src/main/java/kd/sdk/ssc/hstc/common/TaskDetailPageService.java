/*
 * Life cycle of the task detail page. When the page closes its business child page itself to
 * refresh (TaskCommonService marks this with the page-cache entry "ifupdate_currentview"), the
 * closing child means "redraw the detail page"; otherwise it means "the detail page is done".
 */
package kd.sdk.ssc.hstc.common;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 任务详情页面服务
 */
public class TaskDetailPageService {

    private static final Log log = LogFactory.getLog(TaskDetailPageService.class);

    /** 页面缓存：子页面因刷新当前视图而关闭 */
    public static final String IFUPDATE_CURRENTVIEW = "ifupdate_currentview";

    private static class InstanceHolder {
        private static final TaskDetailPageService INSTANCE = new TaskDetailPageService();
    }

    public static TaskDetailPageService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 子页面关闭后是否刷新（而非关闭）详情页面 */
    public boolean ifUpdateCurrentView(IFormView detailView) {
        return Boolean.TRUE.toString().equals(detailView.getPageCache().get(IFUPDATE_CURRENTVIEW));
    }

    /** 刷新详情页面，并清除刷新标记 */
    public void updateCurrentView(IFormView detailView) {
        detailView.getPageCache().remove(IFUPDATE_CURRENTVIEW);
        detailView.updateView();
    }

    /** 关闭详情页面 */
    public void closeCurrentView(IFormView detailView) {
        log.info("TaskDetailPageService.closeCurrentView {}", detailView.getPageId());
        detailView.close();
    }

    /** 详情页面关闭前：任务数据不在页面上修改，不校验数据变化 */
    public void beforeClosed(IFormView detailView, BeforeClosedEvent beforeClosedEvent) {
        beforeClosedEvent.setCheckDataChange(false);
    }
}
