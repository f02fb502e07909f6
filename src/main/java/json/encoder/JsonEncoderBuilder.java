/*
 * Collects per-class encoders for JSON output in two maps, one for object encoders and one for
 * value encoders, and keeps each class in only one of them. The constructor preloads value
 * encoders for String, Boolean and Date, and types with no encoder go to a fallback that throws.
 * createStringEncoder returns an Encoder that builds a fresh JsonObjectWriter for every encode
 * call from the builder's current maps, fallback and null flag.
 */
package json.encoder;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import encoders.Encoder;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;
import encoderconfig.EncoderConfig;
import encoderconfig.ObjectEncoderRegistry;

/** Builder for a JSON {@link Encoder}. */
public final class JsonEncoderBuilder implements ObjectEncoderRegistry {

  /**
   * Default for types that match no encoder: fails with an EncodingException naming the class.
   */
  private static final ObjectEncoder objectFallbackEncoder =
      (o, objectEncoderContext) -> throwNoEncoderFound(o, (ObjectEncoderContext) objectEncoderContext);

  private static final ValueEncoder stringEncoder = (o, valueEncoderContext) -> encodeString((String) o, (ValueEncoderContext) valueEncoderContext);
  private static final ValueEncoder booleanEncoder = (o,valueEncoderContext) -> encodeBoolean((Boolean) o, (ValueEncoderContext) valueEncoderContext);
   private static final DateEncoder dateEncoder = new DateEncoder();

   private final Map<Class<?>, ObjectEncoder> objectEncoders;
  private final Map<Class<?>, ValueEncoder> valueEncoders;

  private ObjectEncoder fallbackEncoder;
  private boolean ignoreNullValues;

  public JsonEncoderBuilder() {
    objectEncoders = new HashMap<>();
    valueEncoders = new HashMap<>();
    fallbackEncoder = objectFallbackEncoder;
    ignoreNullValues = false;

    // These defaults go through registerValueEncoder, so a later registerEncoder for the same
    // class replaces them.
    registerValueEncoder(String.class, stringEncoder);
    registerValueEncoder(Boolean.class, booleanEncoder);
     registerValueEncoder(Date.class, dateEncoder);
  }

  private static void throwNoEncoderFound(Object o, ObjectEncoderContext objectEncoderContext) {
    throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
  }

  private static void encodeString(String o, ValueEncoderContext valueEncoderContext) throws IOException {
    valueEncoderContext.add(o);
  }

  private static void encodeBoolean(Boolean o, ValueEncoderContext valueEncoderContext) throws IOException {
    valueEncoderContext.add(o);
  }

  /** Create an {@link encoders.Encoder}. */
  public Encoder createStringEncoder() {
    // Reads the builder's maps, fallback and flag each time encode runs rather than when this is
    // created, so later changes on the builder affect encoders already returned.
    return new Encoder() {
      @Override
      public String encode(Object o) {
        StringWriter stringWriter = new StringWriter();
        try {
          // An IOException here is swallowed, and whatever was written so far is returned.
          encode(o, stringWriter);
        } catch (IOException ignored) {
        }
        return stringWriter.toString();
      }

      @Override
      public void encode(Object o, Writer writer) throws IOException {
         JsonObjectWriter jsonObjectWriter =
                new JsonObjectWriter(writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
        // The top level is encoded non-inline, so a registered object gets its own braces; flush
        // closes any pending child context before flushing.
        jsonObjectWriter.encodeObject(o, false);
        jsonObjectWriter.flush();
      }
    };
  }

  /**
   * Configures this builder by letting {@link EncoderConfig#configure} register its encoders.
   */
  public JsonEncoderBuilder configure(EncoderConfig encoderConfig) {
    encoderConfig.configure(this);
    return this;
  }

  public JsonEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
    this.ignoreNullValues = ignoreNullValues;
    return this;
  }

  /** Registers an {@link ObjectEncoder} for the passed Class type. */
  @Override
  public JsonEncoderBuilder registerEncoder(Class cls, ObjectEncoder encoder) {
    // The last registration for a class wins: registering an object encoder removes any value
    // encoder for it, and registerValueEncoder does the reverse.
    objectEncoders.put(cls, encoder);
    valueEncoders.remove(cls);
    return this;
  }

  /** Registers a {@link ValueEncoder} for the passed Class type. */
  public JsonEncoderBuilder registerValueEncoder(Class cls, ValueEncoder encoder) {
    valueEncoders.put(cls, encoder);
    objectEncoders.remove(cls);
    return this;
  }

  private static final class DateEncoder implements ValueEncoder {

    /**
     * Formats in UTC with millisecond precision and a literal Z, which gives a 24-character ISO
     * 8601 string for four-digit years.
     */
    private static final DateFormat dateFormat;

    static {
      dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Object o, Object valueEncoderContext) throws IOException {
      encodeDate((Date) o, (ValueEncoderContext)valueEncoderContext);
    }

    public void encodeDate(Date value, ValueEncoderContext valueEncoderContext)
            throws IOException {

      // Writes the date as a JSON string value.
      valueEncoderContext.add(dateFormat.format(value));
    }
  }
}
