/*
 * Shows a list of DescriptionEntity records in a RecyclerView, with one row per entry holding a
 * collapsible prompt, a copy button and type, language and time labels. onCreateViewHolder
 * inflates a row and its holder looks up the child views once. onBindViewHolder then refills those
 * views from the entity at that position each time a row is shown or reused. The expand flag is
 * kept on the entity, and the copy button puts the prompt on the system clipboard.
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

import com.star.imagedescriber.data.local.entity.DescriptionEntity;
import com.yinjin.expandtextview.ExpandTextView;

import res.IdRes;
import res.LayoutIds;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import listener.ExpandStateListener;

public class DescriptionAdapter extends RecyclerView.Adapter<DescriptionAdapter.DescriptionViewHolder> {
    /**
     * Held by reference and not copied; getItemCount and every bind read it directly, so the owner
     * must call a notify method after changing it.
     */
    private List<DescriptionEntity> items;
    /**
     * One formatter shared by every bind, giving year-month-day and 24-hour time to the second in
     * the device locale; binding runs on the main thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public DescriptionAdapter(List<DescriptionEntity> items) {
        this.items = items;
    }

    @Override
    public DescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.descriptionItem, parent, false);
        return new DescriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DescriptionViewHolder holder, int position) {
        DescriptionEntity item = items.get(position);
        // These display settings are the same for every row and are re-applied on each bind, so a
        // holder reused from another row ends up configured the same way.
        holder.expandText.setMaxLineCount(8);
        holder.expandText.setCollapseText("Show less");
        holder.expandText.setExpandText("Show more");
        holder.expandText.setCollapseEnable(true);
        holder.expandText.setUnderlineEnable(true);
        holder.expandText.setExpandTextColor(Color.parseColor("#1C7FFD"));
        holder.expandText.setCollapseTextColor(Color.parseColor("#9c9c9d"));
        holder.expandText.setMarginStartPX(100);
        holder.expandText.setMarginEndPX(100);


        // Passes the prompt and the entity's stored expand state. Both click callbacks flip
        // item.state and push the new value back to the view, so the entity rather than the reused
        // holder decides how the row looks the next time it is bound. The other three callbacks do
        // nothing.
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

        // The lambda captures this bind's item, so a reused holder's button copies the row it
        // currently shows.
        holder.copyButton.setOnClickListener(v -> copyPrompt(item, v));

        holder.typeText.setText(String.format("Type: %s", item.getType()));
        holder.languageText.setText(String.format("Language: %s", item.getLanguage()));
        // DateFormat.format accepts either a Date or a Number of epoch milliseconds, so
        // getTimestamp must return one of those.
        holder.timeText.setText(String.format("Time: %s",  dateFormat.format(item.getTimestamp())));
    }
    
    /**
     * Static because it needs nothing from the adapter; the clipboard service and the toast both
     * use the clicked view's context, and the prompt is copied as stored under a fixed label.
     */
    private static void copyPrompt(final DescriptionEntity item, final View v) {
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", item.getPrompt());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(v.getContext(), "Prompt copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        // Follows the shared list, so rows appear or vanish only after the owner changes the list
        // and notifies the adapter.
        return items.size();
    }

    /**
     * Finds its child views once at creation so later binds don't search the tree again; an ID
     * missing from the descriptionItem layout leaves its field null and the first bind fails.
     */
    static class DescriptionViewHolder extends RecyclerView.ViewHolder {
        ExpandTextView expandText;
        TextView typeText;
        TextView languageText;
        TextView timeText;
        Button copyButton;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            expandText = itemView.findViewById(IdRes.expandText);
            typeText = itemView.findViewById(IdRes.typeText);
            languageText = itemView.findViewById(IdRes.languageText);
            timeText = itemView.findViewById(IdRes.timeText);
            copyButton = itemView.findViewById(IdRes.copyButton);
        }
    }
}
