// Stand-in for the host platform: vector (icon) control; only its visibility matters.
package kd.bos.form.control;

public class Vector extends Control {
}
