/*
 * Holds the helpers the Robolectric UI tests share. startServer binds the API server to the port
 * in the app's api_base_url so the app's requests reach it, and registerSignature replaces the
 * package's signing certificate before the app checks it. Screens are built through Robolectric
 * and driven with performClick. waitFor pumps the main looper while background threads work, so
 * callers wait on visible state such as text, toasts or row counts rather than on threads.
 */
package com.star.imagedescriber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.star.imagedescriber.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.ApiServer;

/**
 * What the tests share: the API stand-in on the port of the app's base URL, the release signing
 * certificate, the main screen with its tabs, the gallery pick, and waiting for async work.
 */
public final class AppTestSupport {
    /** The DER certificate whose SHA-256 AiImageDescriberApplication expects. */
    private static final String RELEASE_CERT = "3082017230820117a0030201020208155551a47b2e6d83300a06082a8648ce3d040302302c310d300b060355040a130453746172311b301906035504031312414920496d616765204465736372696265723020170d3236313231363130313933315a180f32313236313132323130313933315a302c310d300b060355040a130453746172311b301906035504031312414920496d616765204465736372696265723059301306072a8648ce3d020106082a8648ce3d0301070342000421d8a16b2625403b08a3c3f99bddff98126564f0ca3abac44f408e4738498bb3a023fb7432de25ab0ea8989b1afa2ba90a89601189984d6d421f159da1fdaf86a321301f301d0603551d0e0416041434d1737e52eaeba46f36be2f47a985ebb09c5759300a06082a8648ce3d04030203490030460221008538c41ae31547df06a8cb80cabebf7a0f760dc97a620375645d9b92bc3db4c9022100cfa354ca4fd51fd09fe9692da0493bb9f204e49c9b18667951c62e73e6673e1f";

    private AppTestSupport() {
    }

    /**
     * The quota goes to ApiServer unchanged; the tests pass -1 for normal answers and 0 to get the
     * 402 quota-used-up answer.
     */
    public static ApiServer startServer(int quota) throws IOException {
        // Only the port of the base URL is used, so that URL must name an explicit port;
        // Uri.getPort returns -1 when it has none.
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        return ApiServer.start(Uri.parse(baseUrl).getPort(), quota);
    }

    public static void registerSignature(String certificateHex) {
        // Edits the package info that Robolectric's package manager hands out, so later signature
        // lookups by the app see only this certificate, and any earlier signatures are replaced.
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature(certificateHex)};
    }

    public static void registerReleaseSignature() {
        registerSignature(RELEASE_CERT);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is twenty seconds of wall-clock time and is checked before each looper
        // pass.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The latest toast is included because these screens report failures by toast,
                // which usually explains why the awaited state never came.
                throw new AssertionError("Timed out waiting; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            // idle runs the tasks queued on the main thread, where results posted from background
            // threads land; the short sleep then gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the list out tall enough for every row, as a scrolling user would see them all. */
    public static RecyclerView layoutAll(RecyclerView list) {
        // Exact specs of 1080 by 20000 pixels make the RecyclerView bind every row of a short list
        // at once, so getChildCount equals the item count and getChildAt follows adapter order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Taps the page's History button, waits for that many rows and returns the first (newest) one. */
    public static View openHistoryRow(View page, Class<? extends Activity> screen, int listId, int count) {
        page.findViewById(R.id.history_button).performClick();
        // The shadow records the started history intent instead of launching it, so the screen is
        // built here from that same intent.
        Intent history = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RecyclerView rows = Robolectric.buildActivity(screen, history).setup().get().findViewById(listId);
        // History rows load in the background, so the list is laid out again on each poll until
        // exactly count rows show.
        waitFor(() -> layoutAll(rows).getChildCount() == count);
        return rows.getChildAt(0);
    }

    /** Waits for the toast of the API's 402 answer and checks the page that it opened. */
    public static void assertQuotaErrorOpens(String url) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("code = 402, error: Request quota used up, please buy more credits", ShadowToast.getTextOfLatestToast());
        // The app must have started a VIEW intent for the page after the toast; if none was
        // started, getNextStartedActivity returns null and the check fails on getAction.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
    }

    public static MainActivity startMain() {
        // setup drives create, start, resume and visible, so the tabs and the first page exist on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void tapTab(MainActivity activity, int position) {
        CommonTabLayout tabs = activity.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab of the fragment's page and returns the fragment shown there. */
    public static <T extends Fragment> T openTab(MainActivity activity, int position, Class<T> type) {
        tapTab(activity, position);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments of pages left far behind are still in the manager but have no view, so
            // only a fragment with a view counts as shown.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    /**
     * Grants the storage permission, taps the fragment's pick button and answers the picker with a
     * gallery image of the given size and colour.
     */
    public static Uri pickImage(Fragment fragment, int pickButtonId, int width, int height, Color color) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // nanoTime makes each picked URI unique, so a stream supplier registered by an earlier
        // pick is never reused.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // The permission is granted before the tap, so the fragment goes straight to the picker
        // that the next lines expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        View button = fragment.requireView().findViewById(pickButtonId);
        button.performClick();
        ShadowActivity activity = shadowOf(fragment.requireActivity());
        Intent picker = activity.getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(picker.getAction())) {
            throw new AssertionError("Picker not started: " + picker);
        }
        // Delivers the URI as the picker's successful result, as a gallery would, and idles so the
        // fragment's result handling runs.
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return uri;
    }
}
