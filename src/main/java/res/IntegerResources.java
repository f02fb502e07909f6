/*
 * Re-exports the one integer resource the code reads, so callers need not import the generated R
 * class.
 */
package res;

import com.star.imagedescriber.R;

/**
 * Integer resources that the code reads, each equal to its aapt-generated R.integer value.
 */
public final class IntegerResources {
    public static final int language_span_count = R.integer.language_span_count;

    private IntegerResources() {
    }
}
