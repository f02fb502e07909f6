/*
 * Checks the More Tools tab and the About screen by clicking their views and reading back the
 * intents those clicks record with Robolectric. Tool rows come from a RecyclerView prepared by
 * AppTestSupport.layoutAll. About buttons are matched one to one against expected URLs. The
 * feedback dialog is filled in and confirmed, and the main looper is idled before its share
 * chooser is inspected.
 */
package com.star.imagedescriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.imagedescriber.main.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.describe.WebToolsFragment;

@RunWith(RobolectricTestRunner.class)
public class ToolsAndAboutTest {
    /**
     * Each call takes the next recorded intent off Robolectric's list, so a test that clicks
     * several times reads after every click to pair each intent with the view that started it.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void moreToolsListsTenToolsAndOpensTheTappedOneInTheBrowser() {
        WebToolsFragment fragment = AppTestSupport.openTab(AppTestSupport.startMain(), 3, WebToolsFragment.class);
        // The list goes through AppTestSupport.layoutAll before its children are read, because a
        // RecyclerView's getChildCount counts only rows that a layout pass has bound.
        RecyclerView tools = AppTestSupport.layoutAll(fragment.requireView().findViewById(R.id.tools_list));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tools.getChildCount(); i++) {
            names.add(((TextView) tools.getChildAt(i).findViewById(R.id.tool_name)).getText().toString());
        }
        // The count of ten needs every row laid out as a child. Index 4 is both the name checked
        // and the row clicked, so a reordering of tools fails both assertions.
        assertEquals(10, names.size());
        assertEquals("Image Resize", names.get(4));
        tools.getChildAt(4).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The whole URL is fixed, including the utm_source query that names the app, so a change
        // to the path or to that parameter fails here.
        assertEquals("https://imagetools.example/image-resize/?utm_source=aiImageDescriber", browser.getDataString());
    }

    @Test
    public void aboutShowsVersionAndOpensItsLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        // links and urls are parallel arrays: the button at index i must open the URL at index i,
        // in the order privacy policy, terms, website.
        int[] links = {R.id.privacy_policy_button, R.id.terms_button, R.id.website_button};
        String[] urls = {"https://app.example/privacy-policy", "https://app.example/terms-of-service", "https://app.example"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent link = nextStarted();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(urls[i], link.getDataString());
        }
    }

    @Test
    public void feedbackGoesOutByEmailWithTheDeviceDetails() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.feedback_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's own view sits in the android.R.id.custom frame. The test takes its first
        // child as the text box, so the feedback dialog must put the EditText there directly.
        EditText input = (EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        input.setText("Works well, thanks");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the confirm click posted, so the chooser intent is
        // recorded before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT; it is unwrapped to check the mailto
        // address and the body.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@app.example", email.getDataString());
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must begin with the typed text and a newline, then contain the app version,
        // device and OS lines somewhere after. The text is passed as the assertion message so a
        // failure prints it.
        assertTrue(text, text.startsWith("Works well, thanks\n"));
        assertTrue(text, text.contains("App version: 1.0.0"));
        assertTrue(text, text.contains("Device: ") && text.contains("OS: Android"));
    }
}
