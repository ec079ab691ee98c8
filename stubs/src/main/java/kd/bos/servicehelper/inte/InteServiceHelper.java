// Stand-in for the host platform: an org's time zone, read from the store.
package kd.bos.servicehelper.inte;

import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/**
 * Time zones of orgs: the store's {@code bos_org} row {id, timezone} where timezone is a
 * {@code inte_timezone} row {id, number (zone id such as "Asia/Shanghai"), name} (or its id).
 * An org without one gets a time zone row for the JVM's default zone.
 */
public class InteServiceHelper {

    private InteServiceHelper() {
    }

    public static DynamicObject getOrgTimezone(Long orgId) {
        DynamicObject org = orgId == null ? null : DataStore.find("bos_org", orgId);
        Object tz = org == null ? null : org.get("timezone");
        if (tz instanceof DynamicObject) {
            return (DynamicObject) tz;
        }
        if (tz != null) {
            DynamicObject row = DataStore.find("inte_timezone", tz);
            if (row != null) {
                return row;
            }
        }
        TimeZone zone = TimeZone.getDefault();
        DynamicObject row = new DynamicObject("inte_timezone");
        row.set("id", 0L);
        row.set("number", zone.getID());
        row.set("name", zone.getDisplayName());
        return row;
    }
}
