// Stand-in for the host platform: container control (panels, flex panels).
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
}
