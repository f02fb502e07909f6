/*
 * Shows short toasts from any thread. Calls made off the main thread are posted to a Handler on
 * the main looper. Each new toast cancels the previous one kept in the static field, so at most
 * one toast from here stays visible.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public abstract class ToastUtils {
    private static Toast toast;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void runToast(Context context, String msg, int duration) {
        displayToast(context, msg, duration);
    }

    private static void showOnMainThread(Context context, String msg, int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            displayToast(context, msg, duration);
        } else {
            mainHandler.post(() -> runToast(context, msg, duration));
        }
    }

    public static void showToast(Context context, String msg) {
        showOnMainThread(context, msg, Toast.LENGTH_SHORT);
    }

    private static void displayToast(Context context, String msg, int duration) {
        // A null context is ignored silently.
        if (context == null) {
            return;
        }

        if (toast != null) {
            toast.cancel();
        }

        // The application context keeps the static field from holding an Activity reachable.
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.show();
    }
}
