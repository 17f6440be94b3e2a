/*
 * Stand-in for the platform's entity property: a field of an entity description and its column.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    String getColumn();
}
