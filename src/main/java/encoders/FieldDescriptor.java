/*
 * getName gives the key under which a field's value is written.
 */
package encoders;

/** Names a field of an encoded object. */
public interface FieldDescriptor {
    String getName();
}
