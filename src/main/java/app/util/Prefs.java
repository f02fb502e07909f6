/*
 * Wraps one private SharedPreferences file opened from the application context when the class
 * first loads, so that context must already be available by then.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.star.imagedescriber.AiImageDescriberApplication;

public abstract class Prefs {

    private static Context context = AiImageDescriberApplication.getAppContext();
    public static SharedPreferences preferences = context.getSharedPreferences("image-setting", Context.MODE_PRIVATE);

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }


    public static boolean putString(String key, String values) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, values);
        // commit writes synchronously and returns whether the write succeeded, so it blocks the
        // calling thread.
        return edit.commit();
    }
}
