/*
 * Fills the regnumber column of a batch registration list from an HR service. Before a page is
 * packaged, row ids are mapped to bill ids through task data, and all bill ids go out in one
 * remote call. Each row's number is then cached under a key built from its id. When a cell is
 * packaged later, the cached string is read back and shown as an integer, so the two overrides
 * rely on that order.
 */
package kd.ssc.hstc.formplugin.web.hdm.reg;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.HRServiceHelper;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 批量登记列表插件
 *
 */
public class RegBatchBillList extends RegBaseBillList {

    private static final Log LOGGER = LogFactory.getLog(RegBatchBillList.class);

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        LOGGER.info("start beforePackageData");
        DynamicObjectCollection rows = evt.getPageData();
        if (ObjectUtils.isEmpty(rows)) {
            LOGGER.info("rows isEmpty");
            return;
        }
        // Row ids are task primary keys and drive both lookups below.
        List<Long> pkIds = rows.stream()
                .map(row -> row.getLong("id"))
                .collect(Collectors.toList());
        Map<Long, Long> pkIdBillIdMap = new HashMap<>();
        // The first pass maps each task id directly to its bill id.
        DynamicObjectCollection taskInfos = TaskService.getInstance().queryTaskData(new QFilter[]{new QFilter("id", "in", pkIds)}, "id,billlongid", true);
        if (ObjectUtils.isNotEmpty(taskInfos)) {
            taskInfos.forEach(taskInfo -> {
                pkIdBillIdMap.put(taskInfo.getLong("id"), taskInfo.getLong("billlongid"));
            });
        }
        // The second pass matches records whose sourcetaskid is one of the row ids. It runs after
        // the first, so for the same task id its bill id overwrites the one found above.
        DynamicObjectCollection taskHisInfos = TaskService.getInstance().queryTaskData(new QFilter[]{new QFilter("sourcetaskid", "in", pkIds)}, "id,sourcetaskid,billlongid", false);
        if (ObjectUtils.isNotEmpty(taskHisInfos)) {
            taskHisInfos.forEach(taskInfo -> {
                pkIdBillIdMap.put(taskInfo.getLong("sourcetaskid"), taskInfo.getLong("billlongid"));
            });
        }
        if (ObjectUtils.isEmpty(pkIdBillIdMap)) {
            LOGGER.info("billIds isEmpty");
            return;
        }
        LOGGER.info("invoke IHDM2HRCSService#getRegnumberByIds");
        // Bill ids can repeat when tasks share a bill; the whole list is sent in one call.
        Map<String, Object> result = (Map<String, Object>) HRServiceHelper.invokeHRHdmService("IHDM2HRCSService",
            "getRegnumberByIds",
            new Object[]{Lists.newArrayList(pkIdBillIdMap.values())});
        boolean success = ObjectUtils.getBooleanValOfObject(result.get("success"));
        if (!success) {
            LOGGER.error("IHDM2HRCSService getRegnumberByIds, result:{}", result);
            return;
        }
        // The data map is keyed by bill id, so a row reaches its number in two hops: row id to
        // bill id, then bill id to a map holding regnumber.
        Map<Long, Object> data = (Map<Long, Object>) result.get("data");
        if (ObjectUtils.isEmpty(data)) {
            LOGGER.info("data isEmpty");
            return;
        }

        IPageCache pageCache = this.getView()
                .getPageCache();
        Map<String, Object> numberMap;
        for (DynamicObject row : rows) {
            Long pkId = row.getLong("id");
            Long billId = pkIdBillIdMap.get(pkId);
            numberMap = (Map<String, Object>) data.get(billId);
            if (numberMap == null) {
                // A row with no returned entry gets "0" cached, so its column shows zero instead
                // of staying empty.
                pageCache.put("regnumberMap" + pkId, "0");
                continue;
            }
            pageCache.put("regnumberMap" + pkId, ObjectUtils.getStringValOfObject(numberMap.get("regnumber")));
        }

        LOGGER.info("end beforePackageData");
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        String colKey = evt.getColKey();
        if (!"regnumber".equals(colKey)) {
            return;
        }
        String pkId = evt.getRowData().getString("id");
        String regnumberStr = this.getPageCache().get("regnumberMap" + pkId);
        if (ObjectUtils.isEmpty(regnumberStr)) {
            return;
        }
        // Example: the cache holds "3" for row id 101, so that cell shows 3. A missing entry
        // returns early and leaves the cell's own value.
        evt.setFormatValue(ObjectUtils.getIntValOfObject(regnumberStr));
    }


}
