// Stand-in for the host platform: edit control bound to a model field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
