// Stand-in for the host platform: runs an entity operation (no business effect) and records the call.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;

/**
 * Runs an operation of an entity on rows given by id or as objects. It succeeds for the ids
 * stored in that entity (listed in {@code getSuccessPkIds()}) and fails, with a message naming
 * them, when any id is not stored. No business effect beyond that. Every call is recorded in
 * {@link #getExecuted()} (cleared by {@link DataStore#clear()}) so tests can read what ran.
 */
public class OperationServiceHelper {

    private static final List<Executed> EXECUTED = Collections.synchronizedList(new ArrayList<Executed>());

    /** One recorded call: operation key, entity, ids, option. */
    public static final class Executed {
        private final String operation;
        private final String entity;
        private final List<Object> ids;
        private final OperateOption option;

        Executed(String operation, String entity, List<Object> ids, OperateOption option) {
            this.operation = operation;
            this.entity = entity;
            this.ids = ids;
            this.option = option;
        }

        public String getOperation() {
            return operation;
        }

        public String getEntity() {
            return entity;
        }

        public List<Object> getIds() {
            return ids;
        }

        public OperateOption getOption() {
            return option;
        }

        @Override
        public String toString() {
            return operation + " " + entity + " " + ids + " " + option;
        }
    }

    /** The calls made so far, in order (live list). */
    public static List<Executed> getExecuted() {
        return EXECUTED;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids,
            OperateOption option) {
        List<Object> idList = new ArrayList<>();
        if (ids != null) {
            Collections.addAll(idList, ids);
        }
        return run(operationKey, entityNumber, idList, option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        List<Object> idList = new ArrayList<>();
        if (dataEntities != null) {
            for (DynamicObject d : dataEntities) {
                idList.add(d == null ? null : d.getPkValue());
            }
        }
        return run(operationKey, entityNumber, idList, option);
    }

    private static OperationResult run(String operationKey, String entityNumber, List<Object> ids,
            OperateOption option) {
        OperationResult result = new OperationResult();
        List<Object> missing = new ArrayList<>();
        for (Object id : ids) {
            if (DataStore.find(entityNumber, id) != null) {
                result.getSuccessPkIds().add(id);
            } else {
                missing.add(id);
            }
        }
        if (!missing.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(String.format("Operation %s of %s failed: no data for id %s.", operationKey,
                    entityNumber, missing));
        }
        EXECUTED.add(new Executed(operationKey, entityNumber, ids, option));
        return result;
    }
}
