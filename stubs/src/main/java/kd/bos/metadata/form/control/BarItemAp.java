// Stand-in for the host platform: design-time toolbar item.
package kd.bos.metadata.form.control;

public class BarItemAp extends ButtonAp<BarItemAp> {
}
