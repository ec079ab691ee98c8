// Stand-in for the host platform: design-time toolbar of an advanced container.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class AdvConToolbarAp extends ControlAp<AdvConToolbarAp> {
}
