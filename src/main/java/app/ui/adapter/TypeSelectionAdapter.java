/*
 * Shows description types as selectable rows and keeps a single selected index. A tap records the
 * row's current adapter position and rebinds the old and new rows so only the new one is drawn
 * selected, then reports the choice to the listener. setSelectedPosition moves the selection from
 * code without calling the listener.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.imagedescriber.main.model.DescriptionType;

import res.IdRes;
import res.LayoutIds;

import java.util.List;

public class TypeSelectionAdapter extends RecyclerView.Adapter<TypeSelectionAdapter.TypeViewHolder> {
    private List<DescriptionType> items;
    /**
     * Starts at RecyclerView.NO_POSITION, so no row is selected until a tap or a call to
     * setSelectedPosition.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private TypeSelectionListener listener;

    public interface TypeSelectionListener {
        void onTypeSelected(DescriptionType type, int position);
    }

    public TypeSelectionAdapter(List<DescriptionType> items) {
        this.items = items;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.typeItem, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        DescriptionType item = items.get(position);
        holder.icon.setImageResource(item.getIconResId());
        holder.titleView.setText(item.getTitle());

        // The selected state comes from the stored index rather than from the row, so rebinding
        // the two changed rows is enough to move the highlight.
        holder.rootView.setSelected(selectedPosition == position);
        // When no listener is set, taps are ignored and the selection doesn't move. Example: with
        // row 2 selected, tapping row 5 rebinds rows 2 and 5, then calls onTypeSelected(item, 5).
        holder.rootView.setOnClickListener(v -> {
            if (listener != null) {
                int previousPosition = selectedPosition;
                // The position is read at tap time because the position passed to this bind can be
                // stale if items moved since then.
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(previousPosition);
                notifyItemChanged(selectedPosition);
                listener.onTypeSelected(item, selectedPosition);
            }
        });
    }

    public void setSelectedPosition(int position) {
        // Passing the index that is already selected does nothing, so no rows are rebound.
        if (selectedPosition != position) {
            int previousPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(TypeSelectionListener listener) {
        this.listener = listener;
    }

    static class TypeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleView;
        View rootView;

        TypeViewHolder(View view) {
            super(view);
            icon = view.findViewById(IdRes.icon);
            titleView = view.findViewById(IdRes.titleView);
            rootView = view.findViewById(IdRes.rootView);
        }
    }
}
