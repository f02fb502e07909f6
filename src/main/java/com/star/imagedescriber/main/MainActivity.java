/*
 * Hosts the app's four feature screens as pages of a pager driven by a tab bar. onContentViewReady
 * styles the status bar, then setupViewPager builds the four fragments in tab order and attaches
 * them through a pager adapter. It also builds one tab entry per title from three parallel arrays,
 * and selecting a tab jumps the pager to the same index. A settings button opens the about screen,
 * and a FeedbackHelper is created and initialized for this activity.
 */
package com.star.imagedescriber.main;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;
import com.jade.baseframe.activity.BaseActivity;
import com.star.imagedescriber.widget.NoScrollViewPager;
import app.describe.DescribeFragment;
import app.describe.ImageGeneratorFragment;
import app.describe.ImageToPromptFragment;
import app.describe.WebToolsFragment;
import helper.FeedbackHelper;
import pager.FragmentListPagerAdapter;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private DescribeFragment describerFragment;
    private ImageToPromptFragment promptFragment;
    private ImageGeneratorFragment generatorFragment;
    private WebToolsFragment moreToolsFragment;
    private FeedbackHelper feedbackHelper;

    private ImageView settingsButton;
    private NoScrollViewPager viewPager;
    private CommonTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    /**
     * tabTitles, selectedIcons and unselectedIcons are parallel arrays indexed by tab position.
     * getTabCount uses the title count, 4, so both icon arrays must hold at least that many
     * entries.
     */
    String[] tabTitles = {"Image Describer", "Image to Prompt", "Image Generator", "More Tools"};
    int[] selectedIcons = {DrawableIds.SELECTED_DESCRIBE, DrawableIds.SELECTED_PROMPT, DrawableIds.SELECTED_PROMPT, DrawableIds.SELECTED_MORE};
    int[] unselectedIcons = {DrawableIds.UNSELECTED_DESCRIBE, DrawableIds.UNSELECTED_PROMPT, DrawableIds.UNSELECTED_PROMPT, DrawableIds.UNSELECTED_MORE};

    ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Page order here must match tabTitles: position 0 is the describer, 1 is image-to-prompt, 2
     * is the generator and 3 is more tools.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return LayoutIds.MAIN;
    }

    @Override
    protected void onContentViewReady() {
        super.onContentViewReady();
        // Setup toolbar
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(IdRes.MAIN_TOOLBAR)
                .init();

        // Setup tabs and ViewPager
        setupViewPager();
        settingsButton = findViewById(IdRes.SETTINGS_BUTTON);
        settingsButton.setOnClickListener(this::openAbout);

        // Setup feedback helper
        feedbackHelper = new FeedbackHelper(this);
        feedbackHelper.init();
    }

    private void setupViewPager() {
        viewPager = findViewById(IdRes.VIEW_PAGER);
        tabLayout = findViewById(IdRes.TAB_LAYOUT);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);

        describerFragment = DescribeFragment.newInstance();
        fragments.add(describerFragment);
        promptFragment = ImageToPromptFragment.newInstance();
        fragments.add(promptFragment);
        generatorFragment = ImageGeneratorFragment.newInstance();
        fragments.add(generatorFragment);
        moreToolsFragment = new WebToolsFragment();
        fragments.add(moreToolsFragment);

        // Keeps one page on each side of the current one alive; pages further away may have their
        // views torn down.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        // Cleared first so that a repeat call does not append a second set of tabs.
        tabEntities.clear();
        for (int i = 0; i < getTabCount(); i++) {
            // Copied into a final local so each anonymous entry captures its own position.
            final int index = i;
            tabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    // MainActivity.this is needed here because a bare getTabTitle() would call
                    // this entry's own method and recurse.
                    return MainActivity.this.getTabTitle(index);
                }

                @Override
                public int getTabSelectedIcon() {
                    return getSelectedIcon(index);
                }

                @Override
                public int getTabUnselectedIcon() {
                    return getUnselectedIcon(index);
                }
            });
        }
        tabLayout.setTabData(tabEntities);
        // Only onTabSelect changes the page. The false argument switches without a smooth-scroll animation,
        // and onTabReselect does nothing.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position, false);
            }
        });
    }


    /**
     * Adds nothing to FragmentListPagerAdapter; it only passes the fragment manager and the page
     * list through.
     */
    class TabPagerAdapter extends FragmentListPagerAdapter {
        public TabPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm, list);
        }
    }


    /**
     * Positions outside 0 to 3 throw ArrayIndexOutOfBoundsException; the tab loop only asks for 0
     * through getTabCount() - 1.
     */
    private String getTabTitle(int position) {
        return tabTitles[position];
    }

    private int getSelectedIcon(int position) {
        return selectedIcons[position];
    }

    private int getUnselectedIcon(int position) {
        return unselectedIcons[position];
    }

    /**
     * The tab count comes from the titles alone, so adding a tab means adding a title, both icons
     * and a fragment at the same position.
     */
    private int getTabCount() {
        return tabTitles.length;
    }

    /**
     * Open the About activity.
     */
    private void openAbout(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }
}
