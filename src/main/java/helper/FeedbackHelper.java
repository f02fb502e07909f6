/*
 * Shows a text-entry dialog and, on Send, builds a mail intent holding the trimmed text and a
 * device summary, then lets the user pick a mail app. init only starts a background lookup of the
 * device details.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import app.util.DeviceInfo;

/**
 * Feedback dialog: the typed text goes out by e-mail together with the app version, device and OS.
 */
public class FeedbackHelper {
    private static final String FEEDBACK_EMAIL = "feedback@app.example";
    /**
     * Used both to build the dialog and to start the chooser, so it must still be alive when Send
     * is tapped.
     */
    private final Activity activity;

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Caches the device details in the background, so the first feedback need not look them up.
     */
    public void init() {
        DeviceInfo.reportDeviceInfoAsync();
    }

    /**
     * With cancelable set to false, back presses and outside taps leave the dialog open, so Cancel
     * and Send are the only ways out.
     */
    public void show(boolean cancelable) {
        EditText input = new EditText(activity);
        input.setHint("Tell us what you think");
        input.setMinLines(4);
        new AlertDialog.Builder(activity)
                .setTitle("Feedback")
                .setView(input)
                .setCancelable(cancelable)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Send", (dialog, which) -> send(input.getText().toString().trim()))
                .show();
    }

    private void send(String text) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, text
                + "\n\nApp version: " + DeviceInfo.getAppVersion()
                + "\nDevice: " + DeviceInfo.getDeviceBrand() + " " + DeviceInfo.getDeviceModel()
                + "\nOS: " + DeviceInfo.getOsDescription());
        activity.startActivity(Intent.createChooser(intent, "Send feedback"));
    }
}
