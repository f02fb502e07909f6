/*
 * Collects the string resource IDs the code looks up, such as the API base URL and the prompt and
 * generation messages, as constants equal to the generated R.string values.
 */
package res;

import com.star.imagedescriber.R;

/**
 * String resources that the code reads, each equal to its aapt-generated R.string value.
 */
public final class ResStrings {
    public static final int api_base_url = R.string.api_base_url;
    public static final int generate = R.string.generate;
    public static final int generating = R.string.generating;
    public static final int prompt_empty = R.string.prompt_empty;
    public static final int prompt_enhanced = R.string.prompt_enhanced;
    public static final int enhance_failed = R.string.enhance_failed;
    public static final int generate_failed = R.string.generate_failed;
    public static final int image_load_failed = R.string.image_load_failed;

    /**
     * Private so the holder is never instantiated.
     */
    private ResStrings() {
    }
}
