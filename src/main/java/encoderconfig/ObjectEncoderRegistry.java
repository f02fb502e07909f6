/*
 * registerEncoder returns a registry, so registrations can be chained.
 */
package encoderconfig;

import encoders.ObjectEncoder;

/** Takes the encoder to use for a class. */
public interface ObjectEncoderRegistry {
    ObjectEncoderRegistry registerEncoder(Class cls, ObjectEncoder encoder);
}
