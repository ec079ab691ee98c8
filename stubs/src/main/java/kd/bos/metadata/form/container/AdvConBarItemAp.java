// Stand-in for the host platform: design-time item of an advanced container's toolbar.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.control.ButtonAp;

public class AdvConBarItemAp extends ButtonAp<AdvConBarItemAp> {
}
