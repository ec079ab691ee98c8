// Stand-in for the host platform: shared-service base plug-in of task lists (no behaviour of its own here).
package kd.bos.ext.ssc.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class TaskListButtonPlugin extends AbstractListPlugin {
}
