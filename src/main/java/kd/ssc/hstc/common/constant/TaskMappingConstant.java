/*
 * Toolbar items of the task pool list (task_task) that need a permission item, mapped to that
 * permission item's id. TaskQueryListPoolPlugin checks the current user's right on the mapped item
 * before such a click runs; items not in the map are not checked.
 */
package kd.ssc.hstc.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TaskMappingConstant {

    /** 按钮标识 -> 权限项ID */
    public static final Map<String, String> TASK_PERMISSIN_MAP;

    static {
        Map<String, String> map = new HashMap<>(4);
        // 任务池引出（导出Excel）
        map.put("tk_mytask_exportexcel", "hstc_permitem_export");
        TASK_PERMISSIN_MAP = Collections.unmodifiableMap(map);
    }

    private TaskMappingConstant() {
    }
}
