/*
 * Writes JSON through an Android JsonWriter and serves as the context passed to both object
 * encoders and value encoders. encodeObject dispatches on each value's runtime type: built-in
 * handling covers null, numbers, arrays, collections and String-keyed maps, then registered
 * encoders are looked up by exact class, then enums, then the fallback. Object encoders call back
 * into the add methods to write named fields, and value encoders call them to write bare values.
 * Every write first passes through closePendingChild, which rejects a deactivated context and
 * closes any still-open nested one.
 */
package json.encoder;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

final class JsonObjectWriter implements ObjectEncoderContext, ValueEncoderContext {
    private final JsonWriter jsonWriter;

    private final Map<Class<?>, ObjectEncoder> objectEncoders;
    private final Map<Class<?>, ValueEncoder> valueEncoders;
    private final ObjectEncoder fallbackEncoder;

    private final boolean ignoreNullValues;
    private JsonObjectWriter childContext = null;
    private boolean active = true;

    JsonObjectWriter(
            Writer writer, Map<Class<?>, ObjectEncoder> objectEncoders, Map<Class<?>,
                                                                        ValueEncoder> valueEncoders,
            ObjectEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * Types that encodeObject refuses to write inline, that is, without the encoder's own braces;
     * for example, an Integer or a List passed with inline true throws an EncodingException.
     */
    private boolean cannotBeInline(Object o) {
        return o == null
                || o.getClass().isArray()
                || o instanceof Collection
                || o instanceof Date
                || o instanceof Enum
                || o instanceof Number;
    }

    /**
     * Writes the name, then either JSON null or the recursively encoded value; this path is used
     * when nulls are kept.
     */
    private JsonObjectWriter addNamedValue(String key, Object o) throws IOException {
        closePendingChild();

        jsonWriter.name(key);

        if (o == null) {
            jsonWriter.nullValue();
            return this;
        }
        return this.encodeObject(o, false);
    }

    /**
     * With null values ignored, a null skips both the name and the value, so the field is absent
     * rather than null; the pending-child check is also skipped in that case.
     */
    private JsonObjectWriter addNamedValueSkipNull(String key, Object o) throws IOException {
        if (o == null) {
            return this;
        }
        closePendingChild();

        jsonWriter.name(key);

        return this.encodeObject(o, false);
    }

    private void closePendingChild() throws IOException {
        // active becomes false only on a child that its parent has closed, and any further write
        // through that child fails here.
        if (!active) {
            throw new IllegalStateException(
                    "Parent context used since this context was created. Cannot use this context anymore.");
        }
        if (childContext != null) {
            // A nested context that is still open is closed before the next item is written.
            childContext.closePendingChild();
            childContext.active = false;
            childContext = null;
            jsonWriter.endObject();
        }
    }

    /**
     * Each FieldDescriptor overload writes a named field using only the descriptor's name and
     * returns this for chaining.
     */
    @Override
    public ObjectEncoderContext add(FieldDescriptor fieldDescriptor, int number) throws IOException {
        addIntField(fieldDescriptor.getName(), number);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long number) throws IOException {
        addLongField(fieldDescriptor.getName(), number);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor fieldDescriptor, boolean flag) throws IOException {
        addBooleanField(fieldDescriptor.getName(), flag);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object o) throws IOException {
        addField(fieldDescriptor.getName(), o);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor fieldDescriptor, double dvalue) throws IOException {
        addDoubleField(fieldDescriptor.getName(), dvalue);
        return this;
    }

    /**
     * The value methods write a bare value with no name, as inside an array or right after a name.
     */
    public JsonObjectWriter valueDouble(double x) throws IOException {
        closePendingChild();
        jsonWriter.value(x);
        return this;
    }

    public JsonObjectWriter valueInt(int x) throws IOException {
        closePendingChild();
        jsonWriter.value(x);
        return this;
    }

    public JsonObjectWriter valueLong(long x) throws IOException {
        closePendingChild();
        jsonWriter.value(x);
        return this;
    }

    /**
     * The first matching branch wins: null, Number, arrays, Collection, Map, registered object
     * encoder, registered value encoder, Enum, then the fallback. Because the built-in checks come
     * first, an encoder registered for a Number subclass or for a Collection or Map implementation
     * is never used.
     */
    @SuppressWarnings("unchecked")
    JsonObjectWriter encodeObject(Object o, boolean inline) throws IOException {
        if (inline && cannotBeInline(o)) {
            Class<?> cls =  null;
            if (o != null) {
                cls = o.getClass();
            }
            String s = String.format("%s cannot be encoded inline", cls);
            throw new EncodingException(s);
        }

        // Null becomes JSON null here regardless of the null flag, which only affects named
        // fields.
        if (o == null) {
            jsonWriter.nullValue();
            return this;
        } else if (o instanceof Number) {
            // Covers every boxed number, so Integer, Long, Double and BigDecimal all become JSON
            // numbers.
            jsonWriter.value((Number) o);
            return this;
        } else if (o.getClass().isArray()) {
            // A byte[] becomes one Base64 string instead of an array of numbers, e.g. {1, 2, 3}
            // gives "AQID".
            if (o instanceof byte[]) {
                byte[] bytes = (byte[]) o;
                return valueBytes(bytes);
            }

            jsonWriter.beginArray();
            if (o instanceof int[]) {
                final int[] array = (int[]) o;
                final int length = array.length;
                for (int i = 0; i < length; i++) {
                    jsonWriter.value(array[i]);
                }
            } else if (o instanceof long[]) {
                final long[] array = (long[]) o;
                final int length = array.length;
                for (int i = 0; i < length; i++) {
                    // long elements go through valueLong, which also runs the pending-child check;
                    // the other primitive arrays write straight to jsonWriter.
                    valueLong(array[i]);
                }
            } else if (o instanceof double[]) {
                final double[] array = (double[]) o;
                final int length = array.length;
                for (int i = 0; i < length; i++) {
                    jsonWriter.value(array[i]);
                }
            } else if (o instanceof boolean[]) {
                final boolean[] array = (boolean[]) o;
                final int length = array.length;
                for (int i = 0; i < length; i++) {
                    jsonWriter.value(array[i]);
                }
            } else if (o instanceof Number[]) {
                // Object arrays recurse per element with inline false, so each element gets the
                // full dispatch, including nulls and nested arrays.
                for (Number element : ((Number[]) o)) {
                    encodeObject(element, false);
                }
            } else {
                for (Object element : (Object[]) o) {
                    encodeObject(element, false);
                }
            }
            jsonWriter.endArray();
            return this;
        } else if (o instanceof Collection) {
            Collection<Object> elements = (Collection<Object>) o;
            // Elements are written in iteration order, so a Set comes out in whatever order its
            // iterator yields.
            jsonWriter.beginArray();
            final Iterator<Object> it = elements.iterator();
            while (it.hasNext()) {
                Object element = it.next();
                encodeObject(element, false);
            }
            jsonWriter.endArray();
            return this;
        } else if (o instanceof Map) {
            Map<Object, Object> keysToValues = (Map<Object, Object>) o;
            jsonWriter.beginObject();
            // Each entry goes through addField, so null values are dropped when nulls are ignored;
            // a non-String key fails the cast and is rethrown as an EncodingException naming the
            // key and its class.
            for (Map.Entry<Object, Object> entry : keysToValues.entrySet()) {
                Object key = entry.getKey();
                try {
                    addField((String) key, entry.getValue());
                } catch (ClassCastException e) {
                    String s = String.format(
                            "Only String keys are currently supported in maps, got %s of type %s instead.",
                            key, key.getClass());
                    throw new EncodingException(s, e);
                }
            }
            jsonWriter.endObject();
            return this;
        }

        // Lookup is by exact class, so a subclass of a registered type does not match here and
        // falls through to the later checks.
        ObjectEncoder objectEncoder = objectEncoders.get(o.getClass());
        if (objectEncoder != null) {
            return encodeWithEncoder(objectEncoder, o, inline);
        }

        ValueEncoder valueEncoder = valueEncoders.get(o.getClass());
        if (valueEncoder != null) {
            // A value encoder writes a bare value through this context's add methods; DateEncoder,
            // for example, calls add(String).
            valueEncoder.encode(o, this);
            return this;
        }

        // Enums reach this point only if their class has no encoder: Numbered enums write
        // getNumber() as an int, and others write name() as a string.
        if (o instanceof Enum<?>) {
            if (o instanceof Numbered) {
                valueInt(((Numbered) o).getNumber());
            } else {
                add(((Enum<?>) o).name());
            }
            return this;
        }

        // Anything left goes to the fallback, which by default throws an EncodingException.
        return encodeWithEncoder(fallbackEncoder, o, inline);
    }


    @Override
    public JsonObjectWriter add(String str) throws IOException {
        closePendingChild();
        jsonWriter.value(str);
        return this;
    }

    public JsonObjectWriter addDoubleField(String name, double x) throws IOException {
        closePendingChild();
        jsonWriter.name(name);
        valueDouble(x);
        return this;
    }

    public JsonObjectWriter addIntField(String name, int x) throws IOException {
        closePendingChild();
        jsonWriter.name(name);
        valueInt(x);
        return this;
    }

    public JsonObjectWriter addLongField(String name, long x) throws IOException {
        closePendingChild();
        jsonWriter.name(name);
        valueLong(x);
        return this;
    }

    /**
     * Null handling follows the builder flag: when nulls are ignored, a null field is omitted;
     * otherwise it is written as a name with a null value.
     */
    public JsonObjectWriter addField(String name, Object o) throws IOException {
        if (ignoreNullValues) {
            return addNamedValueSkipNull(name, o);
        }
        return addNamedValue(name, o);
    }

    public JsonObjectWriter addBooleanField(String name, boolean flag) throws IOException {
        closePendingChild();
        jsonWriter.name(name);
        return add(flag);
    }

    @Override
    public JsonObjectWriter add(boolean b) throws IOException {
        closePendingChild();
        jsonWriter.value(b);
        return this;
    }

    /**
     * Null bytes become JSON null; otherwise the bytes become one Base64 string with no line
     * breaks.
     */
    public JsonObjectWriter valueBytes(byte[] bytes) throws IOException {
        closePendingChild();
        if (bytes == null) {
            jsonWriter.nullValue();
            return this;
        }

        jsonWriter.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
        return this;
    }

    /**
     * Closes any pending child before flushing, and leaves the underlying writer open.
     */
    void flush() throws IOException {
        closePendingChild();
        jsonWriter.flush();
    }

    /**
     * With inline false, the encoder's fields are wrapped in their own braces; with inline true,
     * they are added to the object already open in jsonWriter, merging them into the parent.
     */
    JsonObjectWriter encodeWithEncoder(ObjectEncoder objectEncoder, Object o, boolean inline)
            throws IOException {
        if (!inline) {
            jsonWriter.beginObject();
        }
        objectEncoder.encode(o, this);
        if (!inline) {
            jsonWriter.endObject();
        }
        return this;
    }
}
