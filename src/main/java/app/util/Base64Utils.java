/*
 * Encodes bytes as standard Base64 on one line, since NO_WRAP suppresses line breaks.
 */
package app.util;

import android.util.Base64;

public abstract class Base64Utils {
    public static String encodeBase64(byte[] binaryData) {
        return Base64.encodeToString(binaryData, Base64.NO_WRAP);
    }
}
