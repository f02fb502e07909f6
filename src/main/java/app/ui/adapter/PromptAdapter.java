/*
 * Binds a list of ImageToPromptEntity records to RecyclerView rows built from the promptItem
 * layout. Each row shows the prompt in a collapsible ExpandTextView, type, language and time
 * labels, and a button that copies the prompt to the clipboard. The holder finds its views once,
 * and each bind refills them from the entity at that position. Toggling the prompt flips a flag
 * stored on the entity, so reused rows keep their state.
 */
package app.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.star.imagedescriber.data.local.entity.ImageToPromptEntity;
import com.yinjin.expandtextview.ExpandTextView;

import res.IdRes;
import res.LayoutIds;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import listener.ExpandStateListener;

public class PromptAdapter extends RecyclerView.Adapter<PromptAdapter.PromptViewHolder> {
    /**
     * Kept by reference; edits by the owner need a notify call before they show in the list on
     * screen.
     */
    private List<ImageToPromptEntity> items;
    /**
     * Shared by all rows and used on the main thread during binding; it gives year-month-day and
     * 24-hour time to the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public PromptAdapter(List<ImageToPromptEntity> items) {
        this.items = items;
    }

    @Override
    public PromptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.promptItem, parent, false);
        return new PromptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PromptViewHolder holder, int position) {
        ImageToPromptEntity item = items.get(position);
        // Eight lines show before the expand link. The same settings are set on every bind, so a
        // recycled holder never keeps another row's configuration.
        holder.expandText.setMaxLineCount(8);
        holder.expandText.setCollapseText("Show less");
        holder.expandText.setExpandText("Show more");
        holder.expandText.setCollapseEnable(true);
        holder.expandText.setUnderlineEnable(true);
        holder.expandText.setExpandTextColor(Color.parseColor("#1C7FFD"));
        holder.expandText.setCollapseTextColor(Color.parseColor("#9c9c9d"));
        holder.expandText.setMarginStartPX(100);
        holder.expandText.setMarginEndPX(100);


        // The second argument is the saved expand state. Each click callback inverts item.state
        // and passes the new value to the view, so the entity, not the holder, records whether the
        // prompt is open.
        holder.expandText.setContent(item.getPrompt(), item.isState(), new ExpandStateListener() {
            @Override
            public void onExpanding() {
            }

            @Override
            public void onExpandedClick() {
            }

            @Override
            public void onExpandClick() {
                item.state = !item.state;
                holder.expandText.setChanged(item.state);
            }

            @Override
            public void onCollapseClick() {
                item.state = !item.state;
                holder.expandText.setChanged(item.state);
            }

            @Override
            public void onCollapsing() {
            }
        });

        // Set anew on each bind so the lambda holds the entity now shown, not one from an earlier
        // use of the holder.
        holder.copyButton.setOnClickListener(v -> copyPrompt(item, v));

        holder.typeText.setText(String.format("Type: %s", item.getType()));
        holder.languageText.setText(String.format("Language: %s", item.getLanguage()));
        holder.timeText.setText(String.format("Time: %s", dateFormat.format(item.getTimestamp())));
    }
    
    /**
     * Uses the clicked view's context for both the clipboard service and the toast, and copies the
     * prompt as stored under a fixed label.
     */
    private static void copyPrompt(final ImageToPromptEntity item, final View v) {
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", item.getPrompt());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(v.getContext(), "Prompt copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        // Counts the shared list as it is at call time.
        return items.size();
    }

    /**
     * Looks up the views once per holder; an ID absent from promptItem gives a null field and a
     * crash at the first bind.
     */
    static class PromptViewHolder extends RecyclerView.ViewHolder {
        ExpandTextView expandText;
        TextView typeText;
        TextView languageText;
        TextView timeText;
        Button copyButton;

        public PromptViewHolder(View itemView) {
            super(itemView);
            expandText = itemView.findViewById(IdRes.expandText);
            typeText = itemView.findViewById(IdRes.typeText);
            languageText = itemView.findViewById(IdRes.languageText);
            timeText = itemView.findViewById(IdRes.timeText);
            copyButton = itemView.findViewById(IdRes.copyButton);
        }
    }
}
