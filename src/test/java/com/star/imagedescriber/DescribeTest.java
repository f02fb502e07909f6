/*
 * Drives the describe page end to end against the API server: picking an image, choosing a type
 * and language, generating, and reading the result back from history. It also checks the refusals
 * the page makes before any request, an image that cannot be decoded, the toast and page opened by
 * a 402 quota answer, and the release-signature check. setUp registers the release certificate
 * before each test, and tearDown stops any server the test started.
 */
package com.star.imagedescriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.imagedescriber.main.DescriptionListActivity;
import com.star.imagedescriber.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import app.describe.DescribeFragment;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DescribeTest {
    /**
     * Only the tests that need the API set this; it stays null in the others, which tearDown
     * allows for.
     */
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

    private DescribeFragment openDescriber() {
        MainActivity activity = AppTestSupport.startMain();
        // The far tab destroys the describer's view; it is made again on the way back.
        AppTestSupport.tapTab(activity, 3);
        return AppTestSupport.openTab(activity, 0, DescribeFragment.class);
    }

    private static void selectType(View root, String title) {
        // The list is laid out in full so every type row exists, and titles must match the row's
        // titleView text exactly.
        RecyclerView types = AppTestSupport.layoutAll(root.findViewById(R.id.type_list));
        for (int i = 0; i < types.getChildCount(); i++) {
            View item = types.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.titleView)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("No type " + title);
    }

    @Test
    public void describesPickedImageAndListsItInHistory() throws Exception {
        server = AppTestSupport.startServer(-1);
        DescribeFragment fragment = openDescriber();
        View root = fragment.requireView();
        AppTestSupport.pickImage(fragment, R.id.select_image_button, 64, 48, Color.RED);
        assertEquals(View.GONE, root.findViewById(R.id.placeholder_layout).getVisibility());

        selectType(root, "Describe Image Briefly");
        ((Spinner) root.findViewById(R.id.language_spinner)).setSelection(3);
        root.findViewById(R.id.generate_button).performClick();
        TextView result = root.findViewById(R.id.result_text);
        // The answer arrives from background work, so the test waits until the result text is
        // filled.
        AppTestSupport.waitFor(() -> result.getText().length() > 0);
        String description = result.getText().toString();
        // The server's answer starts with the language code in brackets and then the type id;
        // brief is the id sent for Describe Image Briefly.
        assertTrue(description, description.startsWith("[ja] brief: "));
        // The answer also reports the size and a fingerprint of the uploaded bytes, which shows
        // that the picture itself was sent.
        assertTrue(description, description.contains("bytes of image data, fingerprint "));

        // One describe makes exactly one history row, holding the same text, type id and language
        // code.
        View row = AppTestSupport.openHistoryRow(root, DescriptionListActivity.class, R.id.recycler_view, 1);
        assertEquals(description, ((TextView) row.findViewById(R.id.expandText)).getText().toString());
        assertEquals("Type: brief", ((TextView) row.findViewById(R.id.typeText)).getText().toString());
        assertEquals("Language: ja", ((TextView) row.findViewById(R.id.languageText)).getText().toString());
        row.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) row.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(description, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refusesMissingImageEmptyCustomQuestionAndTooSoonARequest() throws Exception {
        server = AppTestSupport.startServer(-1);
        DescribeFragment fragment = openDescriber();
        View root = fragment.requireView();
        View generate = root.findViewById(R.id.generate_button);
        // With no image picked, the request is refused by toast before anything is sent.
        generate.performClick();
        assertEquals("Please select a picture first", ShadowToast.getTextOfLatestToast());

        AppTestSupport.pickImage(fragment, R.id.select_image_button, 8, 8, Color.BLUE);
        selectType(root, "Custom Question");
        EditText question = root.findViewById(R.id.custom_question_input);
        // Choosing the custom type reveals the question field, and an empty question is refused.
        assertEquals(View.VISIBLE, question.getVisibility());
        generate.performClick();
        assertEquals("Please enter your custom question", ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are trimmed before sending, since the answer shows the question
        // without them.
        question.setText("  What colour is it?  ");
        generate.performClick();
        TextView result = root.findViewById(R.id.result_text);
        AppTestSupport.waitFor(() -> result.getText().length() > 0);
        // No language was chosen in this test, so the answer carries the default, en.
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("[en] What colour is it?: "));

        generate.performClick();
        // A request straight after a success is refused with the cool-down toast, whose text is
        // checked exactly as shown.
        assertEquals("Please wait19Try again in seconds", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadableImageReportsFailureClosesTheFileAndLeavesGenerateUsable() throws Exception {
        // No server is started here, because the image fails before any request is made.
        DescribeFragment fragment = openDescriber();
        Uri uri = AppTestSupport.pickImage(fragment, R.id.select_image_button, 8, 8, Color.BLUE);
        AtomicInteger opened = new AtomicInteger();
        AtomicInteger closed = new AtomicInteger();
        // Replaces the picked image's content with bytes that are not a picture, and counts every
        // stream opened and closed.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            opened.incrementAndGet();
            return new ByteArrayInputStream("not a picture".getBytes()) {
                @Override
                public void close() {
                    closed.incrementAndGet();
                }
            };
        });
        View generate = fragment.requireView().findViewById(R.id.generate_button);
        generate.performClick();
        // The failure arrives as a toast from background work, so the test waits for its exact
        // text.
        AppTestSupport.waitFor(() -> "Image processing failed: Image processing failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(generate.isEnabled());
        // Every stream the app opened must be closed; the test waits, since closing may come after
        // the toast.
        AppTestSupport.waitFor(() -> closed.get() == opened.get());
    }

    @Test
    public void showsApiErrorCodeAndOpensUsagePageOn402() throws Exception {
        server = AppTestSupport.startServer(0);
        DescribeFragment fragment = openDescriber();
        AppTestSupport.pickImage(fragment, R.id.select_image_button, 8, 8, Color.GREEN);
        fragment.requireView().findViewById(R.id.generate_button).performClick();
        AppTestSupport.assertQuotaErrorOpens("https://imagetool.example/describe-image?utm_source=aiImageDescriber");
        assertTrue(fragment.requireView().findViewById(R.id.generate_button).isEnabled());
    }

    @Test
    public void signatureCheckAcceptsOnlyTheReleaseCertificate() {
        assertTrue(AiImageDescriberApplication.checkSignature());
        // Any other certificate must be rejected.
        AppTestSupport.registerSignature("3082012a30");
        assertFalse(AiImageDescriberApplication.checkSignature());
    }
}
