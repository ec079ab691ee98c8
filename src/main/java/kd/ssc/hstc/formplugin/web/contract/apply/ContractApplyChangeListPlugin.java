/*
 * Configures the contract change list. After the inherited column setup, it marks the person
 * avatar and employee name columns for head-portrait handling. It orders rows by task priority,
 * then receive time, then signed date, all ascending.
 */
package kd.ssc.hstc.formplugin.web.contract.apply;

import java.util.HashSet;
import java.util.Set;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.ssc.hstc.formplugin.web.contract.common.ContractService;

public class ContractApplyChangeListPlugin extends ContractApplyListPlugin {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);

        Set<String> headPortraitFields = new HashSet<>();
        headPortraitFields.add("hlcm_contractapplychange.person.headsculpture");
        headPortraitFields.add("hlcm_contractapplychange.empname");

        ContractService.getInstance().beforeCreateListColumns(args, headPortraitFields);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // The base filter runs first and the ordering is set afterwards, so this ordering wins
        // over any the parent set.
        super.setFilter(event);
        // 合同变更列表排序：紧急程度-》接收时间-》签单日期
        event.setOrderBy("tasklevelid.priority asc,receivetime asc,hlcm_contractapplychange.signeddate asc");
    }
}
