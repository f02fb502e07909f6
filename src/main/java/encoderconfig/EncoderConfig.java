/*
 * An implementation calls registerEncoder once for each class it supports.
 */
package encoderconfig;

/** Registers a set of encoders at once. */
public interface EncoderConfig {
    void configure(ObjectEncoderRegistry registry);
}
