/*
 * Shows the about screen. Once the content view is ready, it styles the status bar and fills in a
 * version line. It then wires four buttons: three hand fixed web addresses to any app that can
 * view them, and one opens the feedback dialog.
 */
package com.star.imagedescriber.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jade.baseframe.activity.BaseActivity;
import helper.FeedbackHelper;
import res.IdRes;
import res.LayoutIds;
import browser.BrowserLauncher;

/**
 * About screen containing app info, version, and links
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return LayoutIds.ABOUT;
    }

    @Override
    protected void onContentViewReady() {
        super.onContentViewReady();
        // Setup toolbar
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(IdRes.TOOLBAR)
                .init();

        // Setup version info
        TextView versionText = findViewById(IdRes.VERSION_TEXT);
        // The version string is produced by BrowserLauncher, which gets this activity as its
        // context.
        versionText.setText(BrowserLauncher.getVersionText(this));

        // Setup click listeners for various text views
        findViewById(IdRes.PRIVACY_POLICY_BUTTON).setOnClickListener(this::openPrivacyPolicy);
        findViewById(IdRes.TERMS_BUTTON).setOnClickListener(this::openTermsOfService);
        findViewById(IdRes.WEBSITE_BUTTON).setOnClickListener(this::openWebsite);
        findViewById(IdRes.FEEDBACK_BUTTON).setOnClickListener(this::showFeedbackDialog);

    }

    /**
     * An ACTION_VIEW intent with an https URI lets the system pick an installed app that views web
     * links, such as a browser.
     */
    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, 
            Uri.parse("https://app.example/privacy-policy"));
        startActivity(intent);
    }

    private void openTermsOfService(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, 
            Uri.parse("https://app.example/terms-of-service"));
        startActivity(intent);
    }

    private void openWebsite(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, 
            Uri.parse("https://app.example"));
        startActivity(intent);
    }

    /**
     * A new FeedbackHelper bound to this activity is created on every tap instead of being kept in
     * a field.
     */
    private void showFeedbackDialog(View view) {
        FeedbackHelper helper = new FeedbackHelper(this);
        helper.show(true);
    }
}
