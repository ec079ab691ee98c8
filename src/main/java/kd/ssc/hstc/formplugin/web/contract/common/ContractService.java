/*
 * Shared helper of the contract task lists. beforeCreateListColumns marks the list columns whose
 * keys are in the given set as head-portrait columns (column attribute "headportrait" = true), so
 * the list shows the person's picture (and the name beside it) in them. Keys without a column on
 * this list are skipped and logged.
 */
package kd.ssc.hstc.formplugin.web.contract.common;

import java.util.Set;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ContractService {

    private static final Log log = LogFactory.getLog(ContractService.class);

    /**
     * 列属性：头像列
     */
    public static final String HEAD_PORTRAIT = "headportrait";

    //单例持有类
    private static class InstanceHolder {
        private static final ContractService INSTANCE = new ContractService();
    }

    public static ContractService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 标记头像列
     *
     * @param args               列表列创建参数
     * @param headPortraitFields 需要显示为头像的列标识（如 hlcm_contractapplychange.person.headsculpture）
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, Set<String> headPortraitFields) {
        if (headPortraitFields == null || headPortraitFields.isEmpty()) {
            return;
        }
        for (String fieldKey : headPortraitFields) {
            IListColumn listColumn = args.getListColumn(fieldKey);
            // A field the list does not show has no column to mark.
            if (!(listColumn instanceof ListColumn)) {
                log.info("ContractService.beforeCreateListColumns no column for {}", fieldKey);
                continue;
            }
            ((ListColumn) listColumn).getAttributes().put(HEAD_PORTRAIT, Boolean.TRUE);
        }
    }
}
