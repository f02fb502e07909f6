/*
 * Turns an image behind a content Uri into a data URI string. It decodes the stream, shrinks the
 * bitmap so neither side exceeds 1024 px while keeping the aspect ratio, and compresses it to WebP
 * at quality 70. The bytes are then Base64-encoded after a "data:image/webp;base64," prefix.
 * Returns null if the stream doesn't decode or any step throws.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class ImageDataUriEncoder {
    private static final int TARGET_MAX_SIDE = 1024;

    public static String toDataUri(Context context, Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            Bitmap original = BitmapFactory.decodeStream(stream);

            if (original == null) {
                return null;
            }

            int width = original.getWidth();
            int height = original.getHeight();

            // The smaller ratio puts the longer side at 1024: 4000x3000 gives scale 0.256 and
            // 1024x768, while images already within bounds get a scale of at least 1 and keep
            // their size.
            float scale = Math.min((float) TARGET_MAX_SIDE / width, (float) TARGET_MAX_SIDE / height);
            if (scale < 1f) {
                int nextWidth = (int) (width * scale);
                int nextHeight = (int) (height * scale);
                original = Bitmap.createScaledBitmap(original, nextWidth, nextHeight, true);
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            original.compress(Bitmap.CompressFormat.WEBP, 70, byteArrayOutputStream);

            byte[] result = byteArrayOutputStream.toByteArray();

            // Frees pixel memory once the bytes are copied out; the bitmap must not be used after
            // this.
            original.recycle();

            return "data:image/webp;base64," + Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
