// Stand-in for the host platform: a property of an entity type.
package kd.bos.dataentity.metadata;

/**
 * A property of an entity type, known by its name.
 */
public interface IDataEntityProperty {

    String getName();
}
