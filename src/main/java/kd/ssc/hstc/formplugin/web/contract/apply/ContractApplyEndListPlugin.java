/*
 * Configures the contract termination list in the same way as the change list. The difference is
 * the sort: task priority descending, then receive time and the old contract's start date
 * ascending.
 */
package kd.ssc.hstc.formplugin.web.contract.apply;

import java.util.HashSet;
import java.util.Set;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.ssc.hstc.formplugin.web.contract.common.ContractService;

public class ContractApplyEndListPlugin extends ContractApplyListPlugin {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);

        Set<String> headPortraitFields = new HashSet<>();
        headPortraitFields.add("hlcm_contractapplyend.person.headsculpture");
        headPortraitFields.add("hlcm_contractapplyend.empname");

        ContractService.getInstance().beforeCreateListColumns(args, headPortraitFields);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // The ordering is set after the inherited filter setup, so it is the one the list ends up
        // with.
        super.setFilter(event);
        //合同解除List列表排序：生效日期
        event.setOrderBy("tasklevelid.priority desc,receivetime asc,hlcm_contractapplyend.oldcontract.startdate asc");
    }
}
