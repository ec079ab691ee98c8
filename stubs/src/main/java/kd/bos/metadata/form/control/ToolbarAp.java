// Stand-in for the host platform: design-time toolbar.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ToolbarAp extends ControlAp<ToolbarAp> {
}
