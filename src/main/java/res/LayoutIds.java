/*
 * Collects the layout resource IDs that screens, fragments and list rows inflate as constants,
 * each equal to the generated R.layout value. Screen layouts use upper-case names, while fragment
 * and row layouts keep their resource name or a short alias. Callers must use these names exactly
 * as written.
 */
package res;

import com.star.imagedescriber.R;

/**
 * Layouts that the screens and lists inflate, each equal to its aapt-generated R.layout value.
 */
public final class LayoutIds {
    public static final int MAIN = R.layout.activity_main;
    public static final int ABOUT = R.layout.activity_about;
    public static final int DESCRIPTION_LIST = R.layout.activity_description_list;
    public static final int IMAGE_TO_PROMPT_LIST = R.layout.activity_image_to_prompt_list;
    public static final int IMAGE_GENERATION_LIST = R.layout.activity_image_generation_list;
    public static final int FRAGMENT_DESCRIBE = R.layout.fragment_describe;
    public static final int fragment_image_to_prompt = R.layout.fragment_image_to_prompt;
    public static final int fragment_image_generator = R.layout.fragment_image_generator;
    public static final int fragment_web_tools = R.layout.fragment_web_tools;
    public static final int item_web_tool = R.layout.item_web_tool;
    public static final int item_language = R.layout.item_language;
    public static final int descriptionItem = R.layout.item_description;
    public static final int promptItem = R.layout.item_prompt;
    public static final int imageItem = R.layout.item_image;
    public static final int typeItem = R.layout.item_type;

    /**
     * The private constructor keeps this holder of static fields from being instantiated.
     */
    private LayoutIds() {
    }
}
