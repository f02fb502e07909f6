package listener;

/**
 * Stand-in for the ExpandTextView library's listener (not served by any registry).
 */
public interface ExpandStateListener {
    void onExpanding();

    void onExpandedClick();

    void onExpandClick();

    void onCollapseClick();

    void onCollapsing();
}
