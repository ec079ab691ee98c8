/*
 * Fills the list's part-time number column. Before a page of rows is packaged, each row id is
 * matched to a bill id through live task records (matched by id) and history records (matched by
 * source task id). All those bill ids go to the HR `getParttimenumberByIds` service in one call,
 * and each row's number is stored in the page cache under "parttimenumberMap" plus the row id.
 * `packageData` then reads that cache entry to format the "parttimenumber" cell, so it relies on
 * `beforePackageData` having run for the same page.
 */
package kd.ssc.hstc.formplugin.web.parttime;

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
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 兼职单据批量列表插件
 */
public class ParttimeBillBatchList extends BizTaskCommonList {

    private static final Log LOGGER = LogFactory.getLog(ParttimeBillBatchList.class);

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        // An empty page returns at once and caches nothing, so `packageData` finds no entries and
        // leaves the column's values unformatted.
        DynamicObjectCollection pageData = event.getPageData();
        if(ObjectUtils.isEmpty(pageData)){
            LOGGER.info("rows isEmpty");
            return;
        }
        LOGGER.info("start beforePackageData");
        // The list row ids are task primary keys, and they serve as the filter values for both
        // task queries below.
        List<Long> pkIds = pageData.stream().map(pageRow -> pageRow.getLong("id")).collect(Collectors.toList());
        Map<Long, Long> pkIdBillIdMap = new HashMap<>();
        // The final boolean differs from the history query below; the two queries are read as live
        // task data and history task data.
        DynamicObjectCollection taskInfos = TaskService.getInstance().queryTaskData(new QFilter[]{new QFilter("id", "in", pkIds)}, "id,billlongid", true);
        if(ObjectUtils.isNotEmpty(taskInfos)){
            taskInfos.forEach(taskInfo -> pkIdBillIdMap.put(taskInfo.getLong("id"), taskInfo.getLong("billlongid")));
        }
        // History records are keyed by their source task id, so a list row can match a task that
        // has moved to history. Because they are put second, a history entry replaces a live entry
        // with the same row id.
        DynamicObjectCollection taskHisInfos = TaskService.getInstance().queryTaskData(new QFilter[]{new QFilter("sourcetaskid", "in", pkIds)}, "id,sourcetaskid,billlongid", false);
        if(ObjectUtils.isNotEmpty(taskHisInfos)){
            taskHisInfos.forEach(taskInfo -> pkIdBillIdMap.put(taskInfo.getLong("sourcetaskid"), taskInfo.getLong("billlongid")));
        }
        // If no row resolves to a bill id, the remote call is skipped entirely.
        if(ObjectUtils.isEmpty(pkIdBillIdMap)){
            LOGGER.info("billIds isEmpty");
            return;
        }
        LOGGER.info("invoke IHDM2HRCSService#getParttimenumberByIds");
        // The result is read as a map with a "success" flag and a "data" map keyed by bill id,
        // whose values are maps holding "parttimenumber".
        Map<String, Object> result = (Map<String, Object>) HRServiceHelper.invokeHRHdmService("IHDM2HRCSService", "getParttimenumberByIds", new Object[]{Lists.newArrayList(pkIdBillIdMap.values())});
        boolean success = ObjectUtils.getBooleanValOfObject(result.get("success"));
        // On a failed call, only the error and the full result are logged, so no cache entries are
        // written and the column keeps its default values.
        if(!success){
            LOGGER.error("IHDM2HRCSService getParttimenumberByIds, result:{}", result);
            return;
        }
        Map<Long, Object> data = (Map<Long, Object>) result.get("data");
        if(ObjectUtils.isEmpty(data)){
            LOGGER.info("data isEmpty");
            return;
        }
        IPageCache pageCache = this.getView().getPageCache();
        Long pkId;
        Long billId;
        Map<String, Object> numberMap;
        for (DynamicObject row : pageData){
            pkId = row.getLong("id");
            billId = pkIdBillIdMap.get(pkId);
            numberMap = (Map<String, Object>) data.get(billId);
            // A row whose bill has no entry in the returned data is cached as "0", so the cell
            // shows 0 rather than an empty value.
            if(numberMap == null){
                pageCache.put("parttimenumberMap" + pkId, "0");
            }else{
                pageCache.put("parttimenumberMap" + pkId, ObjectUtils.getStringValOfObject(numberMap.get("parttimenumber")));
            }
        }
        LOGGER.info("end beforePackageData");
    }

    @Override
    public void packageData(PackageDataEvent event) {
        String colKey = event.getColKey();
        // Only the part-time number column is formatted; all other columns pass through unchanged.
        if(!"parttimenumber".equals(colKey)){
            return;
        }
        String pkId = event.getRowData().getString("id");
        String parttimeNumberStr = getPageCache().get("parttimenumberMap" + pkId);
        // A missing entry, for example when `beforePackageData` returned early, leaves the cell as
        // packaged.
        if(ObjectUtils.isEmpty(parttimeNumberStr)){
            return;
        }
        // The cached string is converted to an int for display; for example, "3" is shown as 3.
        event.setFormatValue(ObjectUtils.getIntValOfObject(parttimeNumberStr));
    }
}
