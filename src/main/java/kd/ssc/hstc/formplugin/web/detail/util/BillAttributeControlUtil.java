/*
 * Works out which toolbar buttons a bill should show for a given bill type and task type, and
 * lists the buttons a form defines so they can be configured. The lookup goes from the
 * task_taskbill entry matching both ids to its child record in task_taskbill_child. That record's
 * billattriconfigjson_tag field holds a JSON list of control settings. Entries that are not hidden
 * and are typed as bar items are kept, keyed by the last segment of their control number.
 * getBtnInfoMap reads the form's runtime metadata and returns visible toolbar buttons, their
 * dropdown items and their button groups, keyed as toolbar.button.
 */
package kd.ssc.hstc.formplugin.web.detail.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.mcontrol.MBarItemAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

public class BillAttributeControlUtil {

    private static final Log log = LogFactory.getLog(BillAttributeControlUtil.class);

    //单据控件类型定义
    private static Set<String> ctrlApTypes = new HashSet<>(2);
    static {
        // Only these two simple type names are kept from the saved configuration; entries typed
        // AdvConBarItemAp are not matched.
        ctrlApTypes.add("BarItemAp");
        ctrlApTypes.add("MBarItemAp");
    }

    /**
     * 根据单据类型、任务类型查询 单据需要显示的按钮
     */
    public static Map<String, Map<String, Object>> getNeedShowButtonAps(long billTpeId, long taskTypeId) {
        Map<String, Map<String, Object>> buttonAps = new HashMap<>(8);

        // Non-positive ids return an empty map, as do a missing child record and an empty
        // configuration below, so callers never get null.
        if (billTpeId <= 0 || taskTypeId <= 0) {
            return buttonAps;
        }

        //查询单据类型为 billTpeId、任务类型为taskTypeId 在task_taskbill_child对应的id，childpkid
        long childpkid = queryChildPKId(billTpeId, taskTypeId);
        // Zero is the default when no task_taskbill row matches both ids, so it is logged as an
        // error and nothing is shown.
        if (childpkid == 0) {
            log.error(
                String.format("BillAttributeControlUtil.queryChildPKId() Exception：billTpeId=%s, taskTypeId=%s, childpkid=%s",
                    billTpeId, taskTypeId, childpkid));
            return buttonAps;
        }

        //查询childpkid对应的 单据按钮权限的json数据，来判断单据上的哪些按钮应该显示
        String billAttriConfJson = getBillAttriConfigJson(childpkid);

        if (StringUtils.isEmpty(billAttriConfJson)) {
            log.info(String.format("未配置单据修改权限 billTpeId=%s, taskTypeId=%s, childpkid=%s, billAttriconfJson=%s", billTpeId, taskTypeId, childpkid, billAttriConfJson));
            return buttonAps;
        }

        //解析按钮权限json数据，将结果存入buttonAps map中
        parseBillAttriConfJson(buttonAps, billAttriConfJson);

        return buttonAps;
    }

    /**
     * 根据表单标识，解析单据，获得当前单据所有的按钮的数据
     */
    public static Map<String, Object> getBtnInfoMap(String entityNumber) {
        // The LinkedHashMap keeps buttons in the order the metadata lists them.
        HashMap<String, Object> btnInfoMap = new LinkedHashMap<>(16);
        String metaDataId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        FormMetadata formMetaData = (FormMetadata) MetadataDao.readRuntimeMeta(metaDataId, MetaCategory.Form);
        if (formMetaData == null) {
            log.error("getBtnInfoMap formMetaData is null {}", entityNumber);
            return btnInfoMap;
        }
        List<ControlAp<?>> items = formMetaData.getItems();
        for (ControlAp<?> ctrlAp : items) {
            String ctrlApNumber = null;
            String ctrlApName = null;
            // Skips hidden controls, entry and card-entry fields, and any control that sits inside
            // a hidden container.
            if (ctrlAp.isHidden() || ctrlAp instanceof EntryFieldAp || ctrlAp instanceof CardEntryFieldAp || isHiddenForParentContainer(ctrlAp, formMetaData)) {
                continue;
            }

            // Types are compared by exact class, so subclasses of these button types are not
            // collected.
            Class<?> clazz = ctrlAp.getClass();
            //目前仅加载这三种按钮
            if (!BarItemAp.class.equals(clazz) && !MBarItemAp.class.equals(clazz)
                && !AdvConBarItemAp.class.equals(clazz)) {
                continue;
            }

            Map<String, String> info = new HashMap<>(3);
            // The parent toolbar or group supplies the prefix for the key and name; for example,
            // key toolbarap and button bar_save give toolbarap.bar_save.
            ControlAp<?> toolBar = formMetaData.getItem(ctrlAp.getParentId());
            ctrlApNumber = toolBar.getKey() + "." + ctrlAp.getKey();
            ctrlApName = toolBar.getName().getLocaleValue() + "." + ctrlAp.getName().getLocaleValue();

            ButtonAp btn = (ButtonAp)ctrlAp;
            List<DropdownItem> dropdownItems = btn.getDropdownItems();
            // Dropdown items go into the map before the button itself, each under the same toolbar
            // prefix. An item whose key equals the button key is therefore overwritten by the
            // button entry.
            if (dropdownItems != null && dropdownItems.size() > 0) {
                parseDropdownItems(clazz, toolBar, dropdownItems, btnInfoMap);
            }

            info.put("ctrlapname", ctrlApName);
            info.put("opkey", btn.getOperationKey());
            info.put("ctrlaptype", clazz.getSimpleName());
            btnInfoMap.put(ctrlApNumber, info);

            //非普通工具栏按钮时，其所在的按钮分组也加入到map中
            if (!BarItemAp.class.equals(clazz)) {
                info = new HashMap<>(3);
                info.put("ctrlapname", toolBar.getName().getLocaleValue());
                info.put("ctrlaptype", toolBar.getClass().getSimpleName());
                btnInfoMap.put(toolBar.getKey(), info);
            }
        }
        return btnInfoMap;
    }

    /**
     * 解析单据的多级按钮数据
     */
    private static void parseDropdownItems(Class<?> clazz, ControlAp<?> toolBar, List<DropdownItem> dropdownItems,
        Map<String, Object> btnInfoMap) {
        // Each dropdown item is recorded with the type of its owning button, not a type of its
        // own.
        for (DropdownItem item : dropdownItems) {
            Map<String, String> info = new HashMap<>(3);
            String ctrlApNumber;
            String ctrlApName;
            ctrlApNumber = toolBar.getKey() + "." + item.getKey();
            ctrlApName = toolBar.getName().getLocaleValue() + "." + item.getTitle().getLocaleValue();
            info.put("ctrlapname", ctrlApName);
            info.put("opkey", item.getOperationKey());
            info.put("ctrlaptype", clazz.getSimpleName());
            btnInfoMap.put(ctrlApNumber, info);
        }
    }

    /**
     * 判断form元素是否隐藏，考虑父级容器包括自身元素只要有一个是隐藏的，那么这个元素就是隐藏的，这样的元素不应该添加到权限配置中
     *
     * @param controlAp    元素
     * @param formMetadata 元素所属表单metadata
     * @return 父级容器包括自身元素只要有一个是隐藏的，那么这个元素就是隐藏的，这样的元素不应该添加到权限配置中
     */
    private static boolean isHiddenForParentContainer(ControlAp controlAp, FormMetadata formMetadata) {
        // Reaching null means the walk passed the top of the tree without finding a hidden
        // control.
        if (controlAp == null) {
            return false;
        }

        //如果组件本身已经是隐藏的，那么直接返回
        if ((controlAp.isHidden())) {
            return true;
        }
        // Recurses upward through parent ids until it reaches a hidden control or the root.
        ControlAp parentControlAp = formMetadata.getItem(controlAp.getParentId());
        return isHiddenForParentContainer(parentControlAp, formMetadata);
    }

    /**
     * 根据单据托管类型和任务类型，查询单据和任务类型对应在 task_taskbill_child 中的id
     */
    private static long queryChildPKId(long billTpeId, long taskTypeId) {
        long childpkid = 0;
        QFilter billIdFil = new QFilter("id", "=", billTpeId);
        QFilter taskTypeIdFil = new QFilter("entryentity.tasktype", "=", taskTypeId);
        // Concatenating a Class uses Class.toString, so the key reads as the word class, the full
        // class name, then the method label.
        String algoKey = BillAttributeControlUtil.class + "queryChildPKId()";
        // At most one row is read; if several task entries match, the query order decides which
        // one is used.
        try (DataSet taskBillSet = QueryServiceHelper
            .queryDataSet(algoKey, "task_taskbill", "id,entryentity.childpkid childpkid",
                new QFilter[] {billIdFil, taskTypeIdFil}, null, 1)
        ) {
            Iterator<Row> it = taskBillSet.iterator();
            if (it.hasNext()) {
                Row row = it.next();
                childpkid = row.getLong("childpkid");
            }
        }
        return childpkid;
    }

    /**
     * 查询 单据类型和任务类型的权限配置json
     *
     * @param childpkid 根据单据类型、任务类型查询到的单据在 task_taskbill_child 中的id
     * @return 权限配置json
     */
    private static String getBillAttriConfigJson(long childpkid) {
        // Stays null when no child record matches, which the caller treats as an empty
        // configuration.
        String billAttriConfJson = null;
        QFilter childIdFil = new QFilter("id", "=", childpkid);
        String algoKey = BillAttributeControlUtil.class + "getNeedShowButtonAps()";
        try (DataSet childBillSet = QueryServiceHelper
            .queryDataSet(algoKey, "task_taskbill_child", "billattriconfigjson_tag",
                new QFilter[] {childIdFil}, null, 1)
        ) {
            Iterator<Row> it = childBillSet.iterator();
            if (it.hasNext()) {
                Row row = it.next();
                billAttriConfJson = row.getString("billattriconfigjson_tag");
            }
        }
        return billAttriConfJson;
    }

    /**
     * 将按钮配置json反序列化
     */
    @SuppressWarnings("unchecked")
    private static void parseBillAttriConfJson(Map<String, Map<String, Object>> buttonAps, String billAttriConfJson) {
        // Each element is a map holding ctrlaptype, hide and ctrlapnumber keys.
        List<Map<String, Object>> selectedValue = SerializationUtils.fromJsonStringToList(billAttriConfJson, Map.class);
        for (Map<String, Object> ctrlApInfo : selectedValue) {
            String ctrlApType = (String)ctrlApInfo.get("ctrlaptype");
            // hide must be present here; unlike parseBillShowButtonConfig, there is no default.
            boolean hide = (boolean)ctrlApInfo.get("hide");
            if (hide) {
                //表单权限：隐藏=true、显示=false
                continue;
            }
            if (ctrlApTypes.contains(ctrlApType)) {
                String ctrlApNum = (String)ctrlApInfo.get("ctrlapnumber");
                // Only the text after the last dot is used as the key, so toolbarap.bar_save
                // becomes bar_save and matches the control's own key. If two entries share the
                // same last segment, only the later one remains.
                if (ctrlApNum.indexOf('.') >= 0) {
                    int pointIndex = ctrlApNum.lastIndexOf('.');
                    ctrlApNum = ctrlApNum.substring(pointIndex + 1);
                }
                buttonAps.put(ctrlApNum, ctrlApInfo);
            }
        }
    }


    /**
     * 解析权限配置字符串为每个按钮的权限
     *
     * @param billAttributeConfig 单据权限配置信息
     * @return 按钮标识与其权限配置的映射
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> parseBillShowButtonConfig(String billAttributeConfig) {
        // The LinkedHashMap keeps the configuration's order, which the HashMap in
        // getNeedShowButtonAps does not.
        Map<String, Map<String, Object>> buttonAps = new LinkedHashMap<>(8);
        List<Map<String, Object>> selectedValue =
            SerializationUtils.fromJsonStringToList(billAttributeConfig, Map.class);
        for (Map<String, Object> ctrlApInfo : selectedValue) {
            String ctrlApType = (String)ctrlApInfo.get("ctrlaptype");
            String hideKey = "hide";
            // An entry with no hide flag defaults to hidden and is therefore left out.
            boolean hide = (boolean)ctrlApInfo.getOrDefault(hideKey, true);

            if (hide) {
                //表单权限：隐藏=true、显示=false
                continue;
            }

            // 校验是否是按钮
            if (ctrlApTypes.contains(ctrlApType)) {
                // Trimmed to the last dot segment the same way as in parseBillAttriConfJson.
                String ctrlApNumber = (String)ctrlApInfo.get("ctrlapnumber");
                if (ctrlApNumber.indexOf('.') >= 0) {
                    int pointIndex = ctrlApNumber.lastIndexOf('.');
                    ctrlApNumber = ctrlApNumber.substring(pointIndex + 1);
                }
                buttonAps.put(ctrlApNumber, ctrlApInfo);
            }
        }
        return buttonAps;

    }

    /**
     * 获取单据对应单据任务权限的配置
     *
     * @param billTypeId 单据类型ID
     * @param taskTypeId 单据任务类型ID
     * @return 权限配置
     */
    public static String getBillAttributeConfig(long billTypeId, long taskTypeId) {
        String billAttributeConfig = null;
        // Non-positive ids return null without querying.
        if (billTypeId <= 0 || taskTypeId <= 0) {
            return billAttributeConfig;
        }
        QFilter billTypeFilter = new QFilter("id", "=", billTypeId);
        QFilter taskTypeIdFilter = new QFilter("entryentity.tasktype", "=", taskTypeId);
        // Uses the same two filters as queryChildPKId but loads a single object rather than a data
        // set.
        DynamicObject taskBill = QueryServiceHelper.queryOne("task_taskbill", "entryentity.childpkid ",
            new QFilter[] {billTypeFilter, taskTypeIdFilter});
        // When no task entry matches, the method logs at info level and returns null.
        if (taskBill == null) {
            log.info("getBillAttributeConfig，billTypeId = {}, taskTypeId = {}", billTypeId, taskTypeId);
            return billAttributeConfig;
        }
        long childPkId = taskBill.getLong("entryentity.childpkid");
        DynamicObject taskBillChild = QueryServiceHelper.queryOne("task_taskbill_child", "billattriconfigjson_tag",
            new QFilter[] {new QFilter("id", "=", childPkId)});
        // A missing child record (or an unset child id) returns null as well.
        if (taskBillChild == null) {
            return billAttributeConfig;
        }
        // Returns the raw JSON string; parseBillShowButtonConfig turns it into the per-button map.
        billAttributeConfig = taskBillChild.getString("billattriconfigjson_tag");
        return billAttributeConfig;
    }

}
