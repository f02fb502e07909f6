/*
 * Starts the API server with the quota from the api.quota system property, opens the main screen,
 * and reports what it shows. It builds a line of tab titles with the current tab in brackets,
 * renders the window's decor view into a PNG file, prints the app name with the titles, and then
 * stops the server.
 */
package com.star.imagedescriber;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.star.imagedescriber.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.ApiServer;

/**
 * The host's part of the start: runs the API stand-in on this machine, launches MainActivity under
 * Robolectric and shows its screen (the tab titles, and a picture in target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Integer.getInteger returns -1 when api.quota is unset, which the other tests use for
        // normal answers.
        ApiServer server = AppTestSupport.startServer(Integer.getInteger("api.quota", -1));
        MainActivity activity = AppTestSupport.startMain();
        CommonTabLayout tabs = activity.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The current tab is wrapped in brackets and the others padded with spaces; for
            // example, three tabs with the first selected give " [A]  B   C ".
            titles.append(i == tabs.getCurrentTab() ? " [" : "  ").append(tabs.getTitleView(i).getText())
                    .append(i == tabs.getCurrentTab() ? "]" : " ");
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view has already been laid out by setup, so its width and height size the
        // bitmap, and NATIVE graphics mode lets draw paint real pixels into it.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getString(R.string.app_name) + " started; tabs:" + titles
                + "\nScreen: target/screen.png");
        server.stop();
    }
}
