// Stand-in for the host platform: the concrete form data model the host creates for a view.
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.FieldProp;

public class FormDataModel extends AbstractFormDataModel {
    public FormDataModel(String entityName, String caption, Map<String, FieldProp> fields) {
        super(entityName, caption, fields);
    }
}
