/*
 * Fills a transfer count column in the transfer statistics list while the page is packaged. Before
 * rows are packaged, it collects each row id and looks up the workflow bill id for that id in
 * current and historical task data. It then calls the HR service once with all the bill ids and
 * stores each row's count in the page cache under transfernumberMap plus the row id. packageData
 * later reads that cache entry back for the transfernumber column, so beforePackageData must run
 * first for the page.
 */
package kd.ssc.hstc.formplugin.web.transfer;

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
 * 调配统计列表
 *
 */
public class TransferBillBatchList extends BizTaskCommonList {

    private static final Log LOGGER = LogFactory.getLog(TransferBillBatchList.class);

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        DynamicObjectCollection pageData = event.getPageData();
        // An empty page needs no lookup.
        if (ObjectUtils.isEmpty(pageData)) {
            LOGGER.info("rows isEmpty");
            return;
        }
        LOGGER.info("start beforePackageData");

        List<Long> pkIds = pageData.stream().map(row -> row.getLong("id")).collect(Collectors.toList());

        // key:pk id, value:bilId
        Map<Long, Long> pkIdBillIdMap = new HashMap<>();

        // 获取当前待办
        DynamicObjectCollection taskInfos = TaskService.getInstance().queryTaskData(new QFilter[]{new QFilter("id", "in", pkIds)}, "id,billlongid", true);

        // Maps each current task id to its bill id.
        if (ObjectUtils.isNotEmpty(taskInfos)) {
            taskInfos.forEach(taskInfo -> {
                pkIdBillIdMap.put(taskInfo.getLong("id"), taskInfo.getLong("billlongid"));
            });
        }

        // 获取历史待办
        DynamicObjectCollection taskHisInfos = TaskService.getInstance().queryTaskData(new QFilter[]{new QFilter("sourcetaskid", "in", pkIds)}, "id,sourcetaskid,billlongid", false);
        if (ObjectUtils.isNotEmpty(taskHisInfos)) {
            taskHisInfos.forEach(taskInfo -> {
                pkIdBillIdMap.put(taskInfo.getLong("sourcetaskid"), taskInfo.getLong("billlongid"));
            });
        }
        // When no row has a bill id there is nothing to ask the HR service for, and the cache is
        // left untouched.
        if (ObjectUtils.isEmpty(pkIdBillIdMap)) {
            LOGGER.info("billIds isEmpty");
            return;
        }

        // 获取 工作流单据id:调配单 pk 数量
        LOGGER.info("invoke IHDM2HRCSService#getTransferpersonAndNumberByIds");
        // One remote call covers the whole page. The result is expected to carry a success flag
        // and a data map keyed by bill id.
        Map<String, Object> result = (Map<String, Object>) HRServiceHelper.invokeHRHdmService("IHDM2HRCSService", "getTransferpersonAndNumberByIds", new Object[]{Lists.newArrayList(pkIdBillIdMap.values())});
        boolean success = ObjectUtils.getBooleanValOfObject(result.get("success"));
        // On failure the result is logged and no counts are cached, so packageData leaves the
        // column unformatted.
        if (!success) {
            LOGGER.error("IHDM2HRCSService getTransferpersonAndNumberByIds, result:{}", result);
            return;
        }
        Map<Long, Object> data = (Map<Long, Object>) result.get("data");
        if (ObjectUtils.isEmpty(data)) {
            LOGGER.info("data isEmpty");
            return;
        }

        IPageCache pageCache = this.getView().getPageCache();
        for (DynamicObject row : pageData) {
            Long pkId = row.getLong("id");
            // 工作流单据id
            Long billId = pkIdBillIdMap.get(pkId);

            // Example: row 101 maps to bill 5001; if data holds 5001 with transfernumber 3, the
            // cache gets transfernumberMap101 set to 3. A bill absent from data is cached as 0
            // instead.
            Map<String, Object> numberMap = (Map<String, Object>) data.get(billId);
            if (numberMap == null) {
                pageCache.put("transfernumberMap" + pkId, "0");
                continue;
            }
            pageCache.put("transfernumberMap" + pkId, ObjectUtils.getStringValOfObject(numberMap.get("transfernumber")));
        }
        LOGGER.info("end beforePackageData");
    }

    @Override
    public void packageData(PackageDataEvent event) {
        String colKey = event.getColKey();
        if (!"transfernumber".equals(colKey)) {
            return;
        }
        String pkId = event.getRowData().getString("id");

        String transfernumberStr = this.getPageCache().get("transfernumberMap" + pkId);

        // When there is no cached entry, for example because the remote call failed, the cell
        // keeps its default value.
        if (ObjectUtils.isEmpty(transfernumberStr)) {
            return;
        }

        // The cached string is converted to an int for display.
        event.setFormatValue(ObjectUtils.getIntValOfObject(transfernumberStr));
    }

}
