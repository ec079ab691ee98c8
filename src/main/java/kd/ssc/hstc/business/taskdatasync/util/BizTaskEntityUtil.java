/*
 * Lookups in the business task entity registry (see BizTaskEntityService).
 */
package kd.ssc.hstc.business.taskdatasync.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.taskdatasync.BizTaskEntityService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 业务任务实体工具
 */
public class BizTaskEntityUtil {

    private BizTaskEntityUtil() {
    }

    /** 列表（查询）表单对应的业务任务实体；未登记时为表单本身 */
    public static String getMainEntityFormId(String billFormId) {
        // Finds the registry row whose queryentity is the given form and reads its taskentity.
        DynamicObject row = QueryServiceHelper.queryOne(BizTaskEntityService.ENTITY_BIZTASKENTITY, "taskentity",
                new QFilter[]{new QFilter("queryentity", "=", billFormId)});
        String taskEntity = row == null ? null : row.getString("taskentity");
        // An unregistered form, or a row with an empty taskentity, falls back to the form id
        // itself, so callers get back the id they passed.
        return ObjectUtils.isEmpty(taskEntity) ? billFormId : taskEntity;
    }

    /** 业务任务实体是否在主查询白名单中 */
    public static boolean isWhiteMainQuery(String taskEntity) {
        DynamicObject row = QueryServiceHelper.queryOne(BizTaskEntityService.ENTITY_BIZTASKENTITY, "whitemainquery",
                new QFilter[]{new QFilter("taskentity", "=", taskEntity)});
        // An entity with no registry row counts as not whitelisted.
        return row != null && row.getBoolean("whitemainquery");
    }
}
