// Stand-in for the host platform: a reference (base data) field.
package kd.bos.entity.property;

/**
 * A field referring to one row of another entity.
 */
public class BasedataProp extends FieldProp {

    public BasedataProp(String name, String refEntity) {
        super(name, "basedata", refEntity);
    }
}
