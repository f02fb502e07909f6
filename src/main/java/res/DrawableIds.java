/*
 * Constant aliases for drawable resources, which the screens read instead of R.drawable. Each of
 * the three tabs has one selected and one unselected drawable, and the style buttons have a
 * matching pair.
 */
package res;

import com.star.imagedescriber.R;

/**
 * Drawables that the code sets, each equal to its aapt-generated R.drawable value.
 */
public final class DrawableIds {
    public static final int DEFAULT_ICON = R.drawable.default_icon;
    public static final int SELECTED_DESCRIBE = R.drawable.tab_describe_selected;
    public static final int UNSELECTED_DESCRIBE = R.drawable.tab_describe_unselected;
    public static final int SELECTED_PROMPT = R.drawable.tab_prompt_selected;
    public static final int UNSELECTED_PROMPT = R.drawable.tab_prompt_unselected;
    public static final int SELECTED_MORE = R.drawable.tab_more_selected;
    public static final int UNSELECTED_MORE = R.drawable.tab_more_unselected;
    /**
     * image_placeholder and placeholderImage hold the same resource id, so either name gives the
     * same drawable.
     */
    public static final int image_placeholder = R.drawable.image_placeholder;
    public static final int placeholderImage = R.drawable.image_placeholder;
    public static final int style_button_selected = R.drawable.style_button_selected;
    public static final int style_button_unselected = R.drawable.style_button_unselected;

    private DrawableIds() {
    }
}
