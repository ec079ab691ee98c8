// Stand-in for the host platform: design-time mobile toolbar item.
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.control.ButtonAp;

public class MBarItemAp extends ButtonAp<MBarItemAp> {
}
