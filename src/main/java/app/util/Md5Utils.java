/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils {
    public static String md5Hex(String source) {
        String md5 = "";

        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            instance.update(source.getBytes());

            byte[] digestedBytes = instance.digest();
            StringBuffer hexBuffer = new StringBuffer("");

            for (int i = 0; i < digestedBytes.length; i++) {
                int nextByte = digestedBytes[i];

                // Java bytes are signed, so adding 256 maps -1 to 255; values below 16 get a
                // leading zero, so 0x0a prints as "0a" and every byte yields two digits.
                if (nextByte < 0) {
                    nextByte += 256;
                }

                if (nextByte < 16) {
                    hexBuffer.append("0");
                }

                hexBuffer.append(Integer.toHexString(nextByte));
            }

            md5 = hexBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the method returns the empty string.
            System.out.println(e);
        }

        return md5;
    }
}
