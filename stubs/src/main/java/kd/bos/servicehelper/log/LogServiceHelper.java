// Stand-in for the host platform: writes application logs (kept in memory for reading back).
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {
    private static final List<AppLogInfo> LOGS = new ArrayList<>();

    public static synchronized void addLog(AppLogInfo logInfo) {
        LOGS.add(logInfo);
    }

    /** Logs written so far (stand-in extra). */
    public static synchronized List<AppLogInfo> getLogs() {
        return new ArrayList<>(LOGS);
    }

    public static synchronized void clear() {
        LOGS.clear();
    }
}
