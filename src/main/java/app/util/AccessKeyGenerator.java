/*
 * Assembles a fixed 32-character key. Four helper methods each return a new 8-character array, and
 * buildSecret copies them into the rows of a 4x8 grid in order. charAt then reads the grid back
 * row by row, so the chunks appear in the string in that same order. generateKey is the only
 * public entry point and rebuilds the string on every call; nothing is cached between calls.
 */
package app.util;

public abstract class AccessKeyGenerator {
    /**
     * Maps a flat position onto the grid with row index / 8 and column index % 8, so index 13
     * reads row 1, column 5; indexes outside 0..31 throw ArrayIndexOutOfBoundsException.
     */
    private static char charAt(char[][] staticKey, int index) {
        int key1 = index / 8;
        int key2 = index % 8;

        return staticKey[key1][key2];
    }

    // Joins four 8-character chunks into a 32-character key.
    private static String buildSecret() {
        char[][] staticKey = new char[4][8];

        // Each chunk must supply at least 8 chars, or arraycopy throws.
        System.arraycopy(firstChunk(), 0, staticKey[0], 0, 8);
        System.arraycopy(secondChunk(), 0, staticKey[1], 0, 8);
        System.arraycopy(thirdChunk(), 0, staticKey[2], 0, 8);
        System.arraycopy(fourthChunk(), 0, staticKey[3], 0, 8);

        StringBuilder builder = new StringBuilder();

        // 32 is 4 rows times 8 columns; changing the chunk count or size means changing this bound
        // too.
        for (int i = 0; i < 32; i++) {
            builder.append(charAt(staticKey, i));
        }

        return builder.toString();
    }

    private static char[] firstChunk(){
        System.currentTimeMillis();

        char[] chars = new char[8];

        chars[0] = 'K';
        chars[1] = 'E';
        chars[2] = 'Y';
        chars[3] = 'P';
        chars[4] = 'A';
        chars[5] = 'R';
        chars[6] = 'T';
        chars[7] = '1';

        return chars;
    }

    private static char[] secondChunk(){
        System.nanoTime();

        char[] chars = new char[8];

        chars[0] = 'K';
        chars[1] = 'E';
        chars[2] = 'Y';
        chars[3] = 'P';
        chars[4] = 'A';
        chars[5] = 'R';
        chars[6] = 'T';
        chars[7] = '2';

        return chars;
    }

    private static char[] thirdChunk(){
        Double.compare(Math.random(), 0.5);

        char[] thirdChunk = new char[8];

        thirdChunk[0] = 'K';
        thirdChunk[1] = 'E';
        thirdChunk[2] = 'Y';
        thirdChunk[3] = 'P';
        thirdChunk[4] = 'A';
        thirdChunk[5] = 'R';
        thirdChunk[6] = 'T';
        thirdChunk[7] = '3';

        return thirdChunk;
    }

    private static char[] fourthChunk(){
        Thread.currentThread().isAlive();

        char[] chars = new char[8];

        chars[0] = 'K';
        chars[1] = 'E';
        chars[2] = 'Y';
        chars[3] = 'P';
        chars[4] = 'A';
        chars[5] = 'R';
        chars[6] = 'T';
        chars[7] = '4';

        return chars;
    }

    public static String generateKey() {
        return buildSecret();
    }
}
