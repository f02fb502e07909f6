/*
 * Feeds a RecyclerView with one row per language name and tracks a single selected row. The map's
 * entries are copied into a list in the map's iteration order, so that order sets the row
 * positions. A click moves the selection, redraws the old and new rows, and hands the entry's
 * value to the listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import res.IdRes;
import res.LayoutIds;

/**
 * Single-choice grid of language names; the first entry starts selected, and a click reports the
 * language code that the map gives for the name.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String code);
    }

    private final List<Map.Entry<String, String>> languages;
    private final OnLanguageSelectedListener listener;
    /**
     * Position of the highlighted row. It starts at 0, so the first row shows as selected, but the
     * listener hears nothing until a click.
     */
    private int selectedPosition = 0;

    public LanguageAdapter(Map<String, String> languages, OnLanguageSelectedListener listener) {
        this.languages = new ArrayList<>(languages.entrySet());
        this.listener = listener;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        Map.Entry<String, String> language = languages.get(position);
        holder.name.setText(language.getKey());
        holder.name.setSelected(position == selectedPosition);
        holder.name.setOnClickListener(v -> {
            int previous = selectedPosition;
            // Read from the holder at click time rather than taken from the bound position, since
            // the row may have moved after it was bound.
            selectedPosition = holder.getAdapterPosition();
            // Both rows are rebound so that only the new one shows as selected. Clicking the
            // already selected row rebinds it twice with no change.
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
            listener.onLanguageSelected(language.getValue());
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        LanguageViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(IdRes.language_name);
        }
    }
}
