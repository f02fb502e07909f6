/*
 * Lists a fixed set of web tools in a RecyclerView and opens the tapped tool's URL, either in the
 * system browser or in the in-app web view activity, depending on the tool's flag. The adapter
 * reports item clicks through its listener interface, and the fragment routes them to openTool
 * with the inflated view's context. Every listed tool sets the flag to true.
 */
package app.describe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.imagedescriber.main.WebViewActivity;
import com.star.imagedescriber.main.model.WebTool;

import res.IdRes;
import res.LayoutIds;

import java.util.Arrays;
import java.util.List;

import browser.BrowserLauncher;

public class WebToolsFragment extends BaseFragment {
    /**
     * Arrays.asList gives a fixed-size list; the adapter reads this same list, so the order here
     * is the on-screen order.
     */
    private final List<WebTool> tools = Arrays.asList(
            new WebTool("Image Join", "https://imagetools.example/image-join/?utm_source=aiImageDescriber", true),
            new WebTool("Image Flip", "https://imagetools.example/image-flip/?utm_source=aiImageDescriber", true),
            new WebTool("Image Rotate", "https://imagetools.example/image-rotate/?utm_source=aiImageDescriber", true),
            new WebTool("Image Compress", "https://imagetools.example/image-compress/?utm_source=aiImageDescriber", true),
            new WebTool("Image Resize", "https://imagetools.example/image-resize/?utm_source=aiImageDescriber", true),
            new WebTool("Remove BG", "https://imagetools.example/image-remove-bg/?utm_source=aiImageDescriber", true),
            new WebTool("Image Watermark", "https://imagetools.example/image-watermark/?utm_source=aiImageDescriber", true),
            new WebTool("Flux AI Image Generator", "https://imagetools.example/flux-ai-image-generator/?utm_source=aiImageDescriber", true),
            new WebTool("Describer Image", "https://imagetools.example/describe-image/?utm_source=aiImageDescriber", true),
            new WebTool("Image To Prompt", "https://imagetools.example/image-to-prompt/?utm_source=aiImageDescriber", true));

    /**
     * useSystemBrowser picks the browser; otherwise the tool opens in WebViewActivity with its
     * name as the title.
     */
    private void openTool(Context context, int position, WebTool tool) {
        if (tool.useSystemBrowser) {
            BrowserLauncher.openUrl(context, tool.url);
        } else {
            WebViewActivity.start(getActivity(), tool.url, tool.name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_web_tools, container, false);
        Context context = view.getContext();
        RecyclerView list = view.findViewById(IdRes.tools_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The click lambda captures the inflated view's context, which openTool uses to launch the
        // browser.
        list.setAdapter(new WebToolAdapter(tools, (position, tool) -> openTool(context, position, tool)));
        return view;
    }

    /**
     * The adapter is static, so it holds no fragment reference of its own and reaches the fragment
     * only through the listener it receives.
     */
    private static class WebToolAdapter extends RecyclerView.Adapter<WebToolAdapter.ToolViewHolder> {
        private final List<WebTool> items;
        private final OnToolClickListener listener;

        interface OnToolClickListener {
            void onToolClick(int position, WebTool tool);
        }

        WebToolAdapter(List<WebTool> items, OnToolClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_web_tool, parent, false);
            return new ToolViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
            // Holders are recycled, so bind sets the text, icon and click handler again for each
            // position.
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ToolViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameText;
            private final ImageView iconView;

            ToolViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(IdRes.tool_name);
                iconView = itemView.findViewById(IdRes.external_icon);
            }

            void bind(WebTool tool, OnToolClickListener listener) {
                nameText.setText(tool.name);
                // The external icon marks tools that leave the app for the browser.
                iconView.setVisibility(tool.useSystemBrowser ? View.VISIBLE : View.GONE);
                itemView.setOnClickListener(v -> {
                    // The position is read at click time and skipped when it is NO_POSITION, which
                    // happens while the item is being removed or laid out; the tool passed is the
                    // one captured at bind.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.onToolClick(pos, tool);
                    }
                });
            }
        }
    }
}
