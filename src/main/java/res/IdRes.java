/*
 * Constant aliases for view ids, grouped by screen area, that code passes to findViewById instead
 * of reading R.id itself. Several ids appear twice under different names; each pair holds equal
 * ints, so either name finds the same view.
 */
package res;

import com.star.imagedescriber.R;

/**
 * View ids that the screens look up, each equal to its aapt-generated R.id value.
 */
public final class IdRes {
    /**
     * TOOLBAR and MAIN_TOOLBAR are separate ids, so a layout's toolbar answers only to the one
     * that layout declares.
     */
    public static final int TOOLBAR = R.id.toolbar;
    public static final int MAIN_TOOLBAR = R.id.main_toolbar;
    public static final int SETTINGS_BUTTON = R.id.settings_button;
    public static final int VIEW_PAGER = R.id.view_pager;
    public static final int TAB_LAYOUT = R.id.tab_layout;
    public static final int VERSION_TEXT = R.id.version_text;
    public static final int PRIVACY_POLICY_BUTTON = R.id.privacy_policy_button;
    public static final int TERMS_BUTTON = R.id.terms_button;
    public static final int WEBSITE_BUTTON = R.id.website_button;
    public static final int FEEDBACK_BUTTON = R.id.feedback_button;
    public static final int RECYCLER_VIEW = R.id.recycler_view;
    public static final int GENERATION_RECYCLER_VIEW = R.id.generation_recycler_view;
    /**
     * BACK_BUTTON and the other upper-case names in this first group have no lower-case twin
     * below.
     */
    public static final int BACK_BUTTON = R.id.back_button;

    /**
     * PLACEHOLDER_LAYOUT, SELECT_IMAGE_BUTTON, RESULT_TEXT, GENERATE_BUTTON and HISTORY_BUTTON
     * share their R.id values with the lower-case placeholder_layout, select_image_button,
     * result_text, generate_button and history_button below, so a layout needs each of these ids
     * only once.
     */
    public static final int IMAGE_PREVIEW = R.id.image_preview;
    public static final int PLACEHOLDER_LAYOUT = R.id.placeholder_layout;
    public static final int SELECT_IMAGE_BUTTON = R.id.select_image_button;
    public static final int CUSTOM_QUESTION_INPUT = R.id.custom_question_input;
    public static final int RESULT_TEXT = R.id.result_text;
    public static final int GENERATE_BUTTON = R.id.generate_button;
    public static final int TYPE_LIST = R.id.type_list;
    public static final int LANGUAGE_SPINNER = R.id.language_spinner;
    public static final int HISTORY_BUTTON = R.id.history_button;
    public static final int HELP_BUTTON = R.id.help_button;

    public static final int preview_image = R.id.preview_image;
    public static final int pick_image_area = R.id.pick_image_area;
    public static final int placeholder_layout = R.id.placeholder_layout;
    public static final int select_image_button = R.id.select_image_button;
    public static final int generate_button = R.id.generate_button;
    public static final int copy_button = R.id.copy_button;
    public static final int history_button = R.id.history_button;
    public static final int result_text = R.id.result_text;
    public static final int language_recycler_view = R.id.language_recycler_view;
    public static final int style_general_button = R.id.style_general_button;
    public static final int style_flux_button = R.id.style_flux_button;
    public static final int style_midjourney_button = R.id.style_midjourney_button;
    public static final int style_stable_button = R.id.style_stable_button;
    public static final int open_website_button = R.id.open_website_button;
    /**
     * language_name is the TextView that LanguageAdapter's view holder looks up in each inflated
     * item_language row.
     */
    public static final int language_name = R.id.language_name;

    public static final int generated_image = R.id.generated_image;
    public static final int prompt_input = R.id.prompt_input;
    public static final int enhance_switch = R.id.enhance_switch;
    public static final int size_group = R.id.size_group;
    /**
     * One id per size option inside size_group. Each option is a separate view, so adding a size
     * needs a new id both here and in the layout.
     */
    public static final int size_1_1 = R.id.size_1_1;
    public static final int size_3_4 = R.id.size_3_4;
    public static final int size_4_3 = R.id.size_4_3;
    public static final int size_9_16 = R.id.size_9_16;
    public static final int size_16_9 = R.id.size_16_9;
    public static final int result_container = R.id.result_container;
    public static final int progress_bar = R.id.progress_bar;
    public static final int error_text = R.id.error_text;
    public static final int site_button = R.id.site_button;

    public static final int tools_list = R.id.tools_list;
    public static final int tool_name = R.id.tool_name;
    public static final int external_icon = R.id.external_icon;

    /**
     * These camelCase constants use the layouts' own camelCase ids, and each constant name matches
     * the R.id field it copies.
     */
    public static final int expandText = R.id.expandText;
    public static final int typeText = R.id.typeText;
    public static final int languageText = R.id.languageText;
    public static final int timeText = R.id.timeText;
    public static final int copyButton = R.id.copyButton;
    public static final int imageView = R.id.imageView;
    public static final int sizeText = R.id.sizeText;
    public static final int saveButton = R.id.saveButton;
    public static final int icon = R.id.icon;
    public static final int titleView = R.id.titleView;
    public static final int rootView = R.id.rootView;

    /**
     * The private constructor means only the static constants are used.
     */
    private IdRes() {
    }
}
