/*
 * Exercises the image generator page against the API server: the enhance switch rewriting the
 * prompt, refusal of an empty prompt, generating at a chosen aspect size, the history list, saving
 * each history image as a JPEG, and the inline error text on a quota answer. All tests run with
 * NATIVE graphics so generated bitmaps have real pixels and sizes. The generate helper opens a new
 * main screen on each call, which lets a second generation go through despite the cool-down.
 */
package com.star.imagedescriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.imagedescriber.main.ImageGenerationListActivity;
import com.star.imagedescriber.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;

import app.describe.ImageGeneratorFragment;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGeneratorTest {
    /**
     * Only the tests that need the API set this; tearDown skips it when it is null.
     */
    private ApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static View openGenerator() {
        MainActivity activity = AppTestSupport.startMain();
        // The far tab destroys the generator's view; it is made again on the way back.
        AppTestSupport.tapTab(activity, 0);
        return AppTestSupport.openTab(activity, 2, ImageGeneratorFragment.class).requireView();
    }

    @Test
    public void enhanceReplacesThePrompt() throws Exception {
        server = AppTestSupport.startServer(-1);
        View root = openGenerator();
        TextView prompt = root.findViewById(R.id.prompt_input);
        CompoundButton enhance = root.findViewById(R.id.enhance_switch);
        prompt.setText("a red fox in the snow");
        // Turning the switch on starts the enhance request, and the switch turns itself off when
        // the request finishes, which is what the test waits on.
        enhance.setChecked(true);
        AppTestSupport.waitFor(() -> !enhance.isChecked());
        // The enhanced text from the server replaces the prompt field outright.
        assertEquals("A red fox in the snow, highly detailed, cinematic lighting, sharp focus, rich colours", prompt.getText().toString());
        assertEquals("Prompt enhanced", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAnEmptyPrompt() throws Exception {
        // No server is started, because an empty prompt is refused before any request.
        View root = openGenerator();
        CompoundButton enhance = root.findViewById(R.id.enhance_switch);
        enhance.setChecked(true);
        assertEquals("Please enter a prompt first", ShadowToast.getTextOfLatestToast());
        // A refused enhance turns the switch straight back off.
        assertFalse(enhance.isChecked());
        // Reset so the next check sees the toast from the generate tap, not the one left by the
        // switch.
        ShadowToast.reset();
        root.findViewById(R.id.generate_button).performClick();
        assertEquals("Please enter a prompt first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generatesImageOfChosenSizeListsItAndSavesEachAsJpeg() throws Exception {
        server = AppTestSupport.startServer(-1);
        View root = generate("a lighthouse at dusk", R.id.size_3_4);
        BitmapDrawable image = (BitmapDrawable) ((ImageView) root.findViewById(R.id.generated_image)).getDrawable();
        // size_3_4 gives a 768 by 1024 bitmap, a width three quarters of the height.
        assertEquals(768, image.getBitmap().getWidth());
        assertEquals(1024, image.getBitmap().getHeight());
        root.findViewById(R.id.generate_button).performClick();
        // A tap straight after a success is refused with the remaining wait, anywhere from 20 to
        // 29 seconds, because some time passed during generation.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Please wait 2\\ds Try again in seconds"));
        // A newly started app has no wait; its history holds both images, newest first.
        root = generate("a harbour at dawn", R.id.size_16_9);

        View row = AppTestSupport.openHistoryRow(root, ImageGenerationListActivity.class, R.id.generation_recycler_view, 2);
        Activity list = (Activity) row.getContext();
        assertEquals("a harbour at dawn", ((TextView) row.findViewById(R.id.expandText)).getText().toString());
        // The 16:9 choice is stored in history as 1280x720.
        assertEquals("Size: 1280x720", ((TextView) row.findViewById(R.id.sizeText)).getText().toString());

        // Each save finishes before the next starts, both early in one second; both keep their own file.
        File folder = new File(list.getExternalFilesDir(null), "GeneratedImages");
        Set<String> sizes = new HashSet<>();
        while (System.currentTimeMillis() % 1000 > 50) {
            Thread.sleep(1);
        }
        // The newest row and the one after it, the 3:4 image, are saved in turn, and the toast is
        // reset each time so an old success toast cannot end the wait.
        for (View each : new View[] {row, ((ViewGroup) row.getParent()).getChildAt(1)}) {
            ShadowToast.reset();
            each.findViewById(R.id.saveButton).performClick();
            AppTestSupport.waitFor(() -> "Image saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        }
        // listFiles returns null if the folder was never made, so requireNonNull fails plainly in
        // that case.
        File[] saved = Objects.requireNonNull(folder.listFiles());
        assertEquals(2, saved.length);
        for (File file : saved) {
            assertTrue(file.getName().endsWith(".jpg"));
            java.awt.image.BufferedImage jpeg = Objects.requireNonNull(ImageIO.read(file));
            sizes.add(jpeg.getWidth() + "x" + jpeg.getHeight());
        }
        // Comparing decoded sizes as a set shows that each file holds a different image, whatever
        // the files are named.
        assertEquals(new HashSet<>(Arrays.asList("768x1024", "1280x720")), sizes);

        list.findViewById(R.id.back_button).performClick();
        assertTrue(list.isFinishing());
    }

    private static View generate(String text, int size) {
        View root = openGenerator();
        ((TextView) root.findViewById(R.id.prompt_input)).setText(text);
        root.findViewById(size).performClick();
        root.findViewById(R.id.generate_button).performClick();
        ImageView preview = root.findViewById(R.id.generated_image);
        // The test takes a BitmapDrawable in the preview as the sign that the generated image has
        // arrived.
        AppTestSupport.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        return root;
    }

    @Test
    public void showsApiErrorInTheErrorText() throws Exception {
        server = AppTestSupport.startServer(0);
        View root = openGenerator();
        ((TextView) root.findViewById(R.id.prompt_input)).setText("a lighthouse at dusk");
        root.findViewById(R.id.generate_button).performClick();
        TextView error = root.findViewById(R.id.error_text);
        AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // On this page an API error shows only its message in error_text, without the code prefix
        // used in the describe toast.
        assertEquals("Request quota used up, please buy more credits", error.getText().toString());
        // Generate must be enabled again after the error so the user can retry.
        assertTrue(root.findViewById(R.id.generate_button).isEnabled());
    }
}
