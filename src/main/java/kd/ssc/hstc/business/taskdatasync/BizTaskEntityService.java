/*
 * Registry of the business task entities: hstc_biztaskentity rows, one per business task entity
 * (taskentity) that keeps a copy of task data under the task's id, with the list/query form built
 * on it (queryentity) and whether it takes part in the main task query (whitemainquery).
 */
package kd.ssc.hstc.business.taskdatasync;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务任务实体服务
 */
public class BizTaskEntityService {

    /** 业务任务实体登记 */
    public static final String ENTITY_BIZTASKENTITY = "hstc_biztaskentity";

    private static class InstanceHolder {
        private static final BizTaskEntityService INSTANCE = new BizTaskEntityService();
    }

    public static BizTaskEntityService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 所有登记的业务任务实体（按id升序） */
    public DynamicObjectCollection queryAllDbTable() {
        return QueryServiceHelper.query(ENTITY_BIZTASKENTITY, "id,taskentity,queryentity,whitemainquery",
                new QFilter[0], "id");
    }
}
