/*
 * The context is typed Object, so an implementation casts it before adding fields.
 */
package encoders;

import java.io.IOException;

/** Writes an object's fields into an {@link ObjectEncoderContext}, the second argument. */
public interface ObjectEncoder {
    void encode(Object o, Object objectEncoderContext) throws IOException;
}
