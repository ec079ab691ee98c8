// Stand-in for the host platform: a multi-select reference field.
package kd.bos.entity.property;

/**
 * A field referring to several rows of another entity (held as a collection of rows whose
 * "fbasedataid" is the referenced row).
 */
public class MulBasedataProp extends FieldProp {

    public MulBasedataProp(String name, String refEntity) {
        super(name, "mulbasedata", refEntity);
    }
}
