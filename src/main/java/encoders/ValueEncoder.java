/*
 * The same shape as ObjectEncoder, except that the context receives one value instead of named
 * fields.
 */
package encoders;

import java.io.IOException;

/** Writes an object as one value into a {@link ValueEncoderContext}, the second argument. */
public interface ValueEncoder {
    void encode(Object o, Object valueEncoderContext) throws IOException;
}
