/*
 * setContent stores the text, the state and the listener and then renders; setChanged sets the
 * state, tells the listener onExpanding or onCollapsing, and renders again; the links only report
 * clicks to the listener, so the caller must call setChanged to switch state.
 */
package com.yinjin.expandtextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import listener.ExpandStateListener;

/**
 * Stand-in for the ExpandTextView library (not served by any registry): a TextView that shows its
 * text cut to the max line count with an expand link, or whole with a collapse link. The line count
 * is measured on the screen width less the start and end margins.
 */
public class ExpandTextView extends TextView {
    private int maxLineCount = 3;
    private String expandText = "Show more";
    private String collapseText = "Show less";
    private boolean collapseEnable;
    private boolean underlineEnable;
    private int expandTextColor;
    private int collapseTextColor;
    private int marginStartPX;
    private int marginEndPX;
    private String content = "";
    private boolean expanded;
    private ExpandStateListener listener;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMaxLineCount(int maxLineCount) {this.maxLineCount = maxLineCount;}
    public void setExpandText(String expandText) {this.expandText = expandText;}
    public void setCollapseText(String collapseText) {this.collapseText = collapseText;}
    public void setCollapseEnable(boolean collapseEnable) {this.collapseEnable = collapseEnable;}
    public void setUnderlineEnable(boolean underlineEnable) {this.underlineEnable = underlineEnable;}
    public void setExpandTextColor(int color) {this.expandTextColor = color;}
    public void setCollapseTextColor(int color) {this.collapseTextColor = color;}
    public void setMarginStartPX(int px) {this.marginStartPX = px;}
    public void setMarginEndPX(int px) {this.marginEndPX = px;}

    /**
     * Shows the text, expanded or collapsed; the listener hears the link clicks.
     */
    public void setContent(String text, boolean expanded, ExpandStateListener listener) {
        this.content = text == null ? "" : text;
        this.expanded = expanded;
        this.listener = listener;
        render();
    }

    public void setChanged(boolean expanded) {
        this.expanded = expanded;
        if (listener != null) {
            if (expanded) {
                listener.onExpanding();
            } else {
                listener.onCollapsing();
            }
        }
        render();
    }

    private void render() {
        int width = Math.max(1, getResources().getDisplayMetrics().widthPixels - marginStartPX - marginEndPX);
        StaticLayout layout = StaticLayout.Builder.obtain(content, 0, content.length(), getPaint(), width).build();
        if (layout.getLineCount() <= maxLineCount) {
            setText(content);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (expanded) {
            text.append(content);
            if (collapseEnable) {
                appendLink(text, collapseText, collapseTextColor, true);
            }
        } else {
            // Room is left on the last shown line for the ellipsis and the link.
            int end = Math.max(0, layout.getLineEnd(maxLineCount - 1) - expandText.length() - 2);
            text.append(content, 0, end).append('…');
            appendLink(text, expandText, expandTextColor, false);
        }
        setText(text);
    }

    private void appendLink(SpannableStringBuilder text, String link, int color, boolean collapse) {
        text.append(' ');
        int start = text.length();
        text.append(link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener == null) {
                    return;
                }
                if (collapse) {
                    listener.onCollapseClick();
                } else {
                    listener.onExpandClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(underlineEnable);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
