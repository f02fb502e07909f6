/*
 * Starts the main screen under Robolectric and checks its tab bar, its pager and its settings
 * button in one pass. Tab titles are read back from the CommonTabLayout by index. Each tab is then
 * opened through AppTestSupport.openTab, and the pager must land on that same index. Last, a click
 * on settings must leave a recorded intent for AboutActivity instead of launching anything.
 */
package com.star.imagedescriber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.star.imagedescriber.main.AboutActivity;
import com.star.imagedescriber.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.describe.DescribeFragment;
import app.describe.ImageGeneratorFragment;
import app.describe.ImageToPromptFragment;
import app.describe.WebToolsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsFourTabsEachOpeningItsPageAndSettingsOpensAbout() {
        MainActivity activity = AppTestSupport.startMain();
        com.flyco.tablayout.CommonTabLayout tabs = activity.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleView(i).getText().toString());
        }
        // Titles are collected in index order, so this checks both the four labels and their
        // order; a moved tab fails here.
        assertEquals(List.of("Image Describer", "Image to Prompt", "Image Generator", "More Tools"), titles);

        ViewPager pager = activity.findViewById(R.id.view_pager);
        Class<?>[] pages = {DescribeFragment.class, ImageToPromptFragment.class, ImageGeneratorFragment.class, WebToolsFragment.class};
        // The order 3, 1, 2, 0 jumps between tabs and ends on the first. Each check therefore
        // moves the pager away from a different page rather than only stepping forward.
        for (int i : new int[]{3, 1, 2, 0}) {
            // pages[i] is a Class<?>, so asSubclass narrows it to a Fragment class for openTab; it
            // would throw ClassCastException for a listed class that is not a Fragment.
            AppTestSupport.openTab(activity, i, pages[i].asSubclass(androidx.fragment.app.Fragment.class));
            assertEquals(i, pager.getCurrentItem());
        }

        activity.findViewById(R.id.settings_button).performClick();
        // The click only records the intent with Robolectric's application shadow, and this takes
        // it back so its target class can be compared by name.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
    }
}
