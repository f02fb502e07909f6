/*
 * Covers the image-to-prompt page against the API server: turning a picked image into a prompt in
 * a chosen style and language, copying that prompt, and finding it in history. It also checks the
 * refusals before a request and right after one, and the 402 quota toast with the page it opens.
 * setUp registers the release certificate before each test, and tearDown stops any server a test
 * started.
 */
package com.star.imagedescriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.imagedescriber.main.ImageToPromptListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;

import app.describe.ImageToPromptFragment;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ImageToPromptTest {
    private ApiServer server;

    @Before
    public void setUp() {
        AppTestSupport.registerReleaseSignature();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static ImageToPromptFragment openImageToPrompt() {
        // Tab 1 is opened straight from a new main screen, so these tests use the view as first
        // made.
        return AppTestSupport.openTab(AppTestSupport.startMain(), 1, ImageToPromptFragment.class);
    }

    @Test
    public void turnsPickedImageIntoPromptThatIsCopiedAndListed() throws Exception {
        server = AppTestSupport.startServer(-1);
        ImageToPromptFragment fragment = openImageToPrompt();
        View root = fragment.requireView();
        AppTestSupport.pickImage(fragment, R.id.select_image_button, 32, 32, Color.YELLOW);
        assertEquals(View.VISIBLE, root.findViewById(R.id.preview_image).getVisibility());

        root.findViewById(R.id.style_midjourney_button).performClick();
        RecyclerView languages = AppTestSupport.layoutAll(root.findViewById(R.id.language_recycler_view));
        // Before any tap, the first language row is already selected as the default.
        assertTrue(languages.getChildAt(0).isSelected());
        // Row 7 is the language the answer shows as de, so reordering the language list breaks
        // this test.
        languages.getChildAt(7).performClick();
        root.findViewById(R.id.generate_button).performClick();
        TextView result = root.findViewById(R.id.result_text);
        AppTestSupport.waitFor(() -> result.getText().length() > 0);
        String prompt = result.getText().toString();
        // The answer starts with the language code in brackets and, for the midjourney style, ends
        // with that style's version and raw flags.
        assertTrue(prompt, prompt.startsWith("[de] ") && prompt.endsWith(" --v 6 --style raw"));

        root.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(prompt, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // One prompt makes one history row, holding the same text, the style as its type, and the
        // language code.
        View row = AppTestSupport.openHistoryRow(root, ImageToPromptListActivity.class, R.id.recycler_view, 1);
        assertEquals(prompt, ((TextView) row.findViewById(R.id.expandText)).getText().toString());
        assertEquals("Type: midjourney", ((TextView) row.findViewById(R.id.typeText)).getText().toString());
        assertEquals("Language: de", ((TextView) row.findViewById(R.id.languageText)).getText().toString());
    }

    @Test
    public void refusesMissingImageEmptyCopyAndTooSoonARequest() throws Exception {
        server = AppTestSupport.startServer(-1);
        ImageToPromptFragment fragment = openImageToPrompt();
        View root = fragment.requireView();
        root.findViewById(R.id.generate_button).performClick();
        assertEquals("Please select an image first", ShadowToast.getTextOfLatestToast());
        // With no result yet, copy is refused by toast instead of putting empty text on the
        // clipboard.
        root.findViewById(R.id.copy_button).performClick();
        assertEquals("No prompt to copy", ShadowToast.getTextOfLatestToast());

        AppTestSupport.pickImage(fragment, R.id.select_image_button, 8, 8, Color.BLACK);
        root.findViewById(R.id.generate_button).performClick();
        TextView result = root.findViewById(R.id.result_text);
        AppTestSupport.waitFor(() -> result.getText().length() > 0);
        root.findViewById(R.id.generate_button).performClick();
        // A request straight after a success is refused with the cool-down toast, checked exactly
        // as shown.
        assertEquals("Please wait19Try again in seconds", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsApiErrorCodeAndOpensSiteOn402() throws Exception {
        server = AppTestSupport.startServer(0);
        ImageToPromptFragment fragment = openImageToPrompt();
        AppTestSupport.pickImage(fragment, R.id.select_image_button, 8, 8, Color.WHITE);
        fragment.requireView().findViewById(R.id.generate_button).performClick();
        AppTestSupport.assertQuotaErrorOpens("https://imagetool.example/image-to-prompt?utm_source=aiImageDescriber");
    }
}
