/*
 * Offers two forms: one returns the text, and the other writes it to a Writer.
 */
package encoders;

import java.io.IOException;
import java.io.Writer;

/** Encodes objects to text. */
public interface Encoder {
    String encode(Object o);

    void encode(Object o, Writer writer) throws IOException;
}
