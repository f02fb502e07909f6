/*
 * Exercises JsonEncoderBuilder through one hand-written ObjectEncoder for Album. Album's fields
 * cover strings, numbers, booleans, a list, a date, a byte array, a plain enum, a Numbered enum,
 * an int array, a map and a nested Album. encoder() builds a fresh string encoder on every call,
 * with the Album encoder registered and the null-dropping flag set. The tests compare either the
 * exact JSON text, key order included, or the message of the EncodingException.
 */
package json.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.encoders.EncodingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import encoders.Encoder;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

@RunWith(RobolectricTestRunner.class)
public class JsonEncoderBuilderTest {
    enum Mood { HAPPY }

    /**
     * Because Level implements Numbered, the expected output writes HIGH as its number 7, while
     * the plain enum Mood is written by its name "HAPPY".
     */
    enum Level implements Numbered {
        HIGH;

        @Override
        public int getNumber() {
            return 7;
        }
    }

    static final class Album {
        String name = "Trip";
        int count = 3;
        long size = 123456789012L;
        double rating = 4.5;
        boolean shared = true;
        Object tags = Arrays.asList("sea", "sun");
        /**
         * new Date(1500) is 1.5 seconds after the epoch, which the expected JSON shows as
         * 1970-01-01T00:00:01.500Z, in UTC with milliseconds.
         */
        Date taken = new Date(1500);
        /**
         * The bytes 1, 2, 3 are expected as the Base64 text "AQID" rather than as a number array,
         * unlike the int[] scores, which stay [1,2].
         */
        byte[] cover = {1, 2, 3};
        Mood mood = Mood.HAPPY;
        Level level = Level.HIGH;
        int[] scores = {1, 2};
        /**
         * LinkedHashMap keeps insertion order, so map entries come out in the order the tests put
         * them. The Object key type lets a test put a non-String key.
         */
        Map<Object, Object> extra = new LinkedHashMap<>();
        Album owner;
    }

    /**
     * A lambda can stand for FieldDescriptor only if it has a single abstract method, and here
     * that method yields the name used as the JSON key.
     */
    private static FieldDescriptor field(String name) {
        return () -> name;
    }

    /**
     * Fields are added in declaration order, and that order is the key order of the output. The
     * context is cast to ObjectEncoderContext to reach this add. A null owner is still passed, so
     * the null flag alone decides whether "owner":null appears.
     */
    private static final ObjectEncoder ALBUM_ENCODER = (o, context) -> {
        Album album = (Album) o;
        ((ObjectEncoderContext) context)
                .add(field("name"), album.name)
                .add(field("count"), album.count)
                .add(field("size"), album.size)
                .add(field("rating"), album.rating)
                .add(field("shared"), album.shared)
                .add(field("tags"), album.tags)
                .add(field("taken"), album.taken)
                .add(field("cover"), album.cover)
                .add(field("mood"), album.mood)
                .add(field("level"), album.level)
                .add(field("scores"), album.scores)
                .add(field("extra"), album.extra)
                .add(field("owner"), album.owner);
    };

    /**
     * The two tests build encoders with the flag off and on. With it off, null fields and null map
     * values are written as null; with it on, they are left out.
     */
    private static Encoder encoder(boolean ignoreNullValues) {
        return new JsonEncoderBuilder()
                .configure(registry -> registry.registerEncoder(Album.class, ALBUM_ENCODER))
                .setIgnoreNullValues(ignoreNullValues)
                .createStringEncoder();
    }

    @Test
    public void encodesAnObjectGraphThroughItsRegisteredEncoder() {
        Album album = new Album();
        album.extra.put("k", "v");
        album.extra.put("none", null);
        assertEquals("{\"name\":\"Trip\",\"count\":3,\"size\":123456789012,\"rating\":4.5,\"shared\":true,"
                        + "\"tags\":[\"sea\",\"sun\"],\"taken\":\"1970-01-01T00:00:01.500Z\",\"cover\":\"AQID\","
                        + "\"mood\":\"HAPPY\",\"level\":7,\"scores\":[1,2],\"extra\":{\"k\":\"v\",\"none\":null},\"owner\":null}",
                encoder(false).encode(album));
    }

    @Test
    public void ignoringNullsDropsNullFieldsAndMapValues() {
        Album album = new Album();
        album.extra.put("none", null);
        album.owner = new Album();
        album.owner.name = null;
        // With nulls ignored, the top-level "none" entry leaves extra as {}. The nested owner has
        // no "name" key and so starts at "count". Its own owner is null and is dropped, so it ends
        // with "extra":{}}.
        String json = encoder(true).encode(album);
        assertTrue(json, json.endsWith("\"extra\":{},\"owner\":{\"count\":3,"
                + "\"size\":123456789012,\"rating\":4.5,\"shared\":true,\"tags\":[\"sea\",\"sun\"],"
                + "\"taken\":\"1970-01-01T00:00:01.500Z\",\"cover\":\"AQID\",\"mood\":\"HAPPY\",\"level\":7,"
                + "\"scores\":[1,2],\"extra\":{}}}"));
    }

    @Test
    public void failsForAClassWithoutEncoderAndForNonStringMapKeys() {
        EncodingException noEncoder = assertThrows(EncodingException.class,
                () -> encoder(false).encode(Collections.singletonList(new StringBuilder("x"))));
        assertEquals("Couldn't find encoder for type java.lang.StringBuilder", noEncoder.getMessage());

        Album album = new Album();
        // The Integer key 1 is rejected even though its value is a String. The message check uses
        // startsWith, so any text after the key is allowed.
        album.extra.put(1, "one");
        EncodingException badKey = assertThrows(EncodingException.class, () -> encoder(false).encode(album));
        assertTrue(badKey.getMessage(), badKey.getMessage().startsWith("Only String keys are currently supported in maps, got 1"));
    }
}
