/*
 * Lists generated images in a RecyclerView. Each row shows the prompt in a collapsible text view,
 * the image loaded by Glide from its URL, a size label, a time stamp, and copy and save buttons.
 * Binding follows the same pattern as the other list adapters: the holder caches its views,
 * onBindViewHolder fills them from the entity, and the expand flag lives on the entity. Saving
 * starts on the main thread in saveImage. The blocking download and file write then run on an
 * RxJava io thread in saveImageToGallery, and control returns to the main thread for
 * showSaveSuccess or logSaveError.
 */
package app.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.star.imagedescriber.data.local.entity.ImageGenerationEntity;
import com.yinjin.expandtextview.ExpandTextView;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import app.util.ToastUtils;

import listener.ExpandStateListener;

public class ImageGenerationAdapter extends RecyclerView.Adapter<ImageGenerationAdapter.ImageViewHolder> {
    /**
     * The reference is final, but the list's contents can still change, so the owner must notify
     * the adapter after editing it.
     */
    private final List<ImageGenerationEntity> items;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public ImageGenerationAdapter(List<ImageGenerationEntity> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.imageItem, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        ImageGenerationEntity item = items.get(position);
        // Four lines show before the expand link appears. All these settings are re-applied on
        // every bind so a reused holder matches the others.
        holder.expandText.setMaxLineCount(4);
        holder.expandText.setCollapseText("Show less");
        holder.expandText.setExpandText("Show more");
        holder.expandText.setCollapseEnable(true);
        holder.expandText.setUnderlineEnable(true);
        holder.expandText.setExpandTextColor(Color.parseColor("#1C7FFD"));
        holder.expandText.setCollapseTextColor(Color.parseColor("#1C7FFD"));
        holder.expandText.setMarginStartPX(100);
        holder.expandText.setMarginEndPX(100);

        // Both click callbacks flip the entity's flag and hand the new value back to the view.
        // Because the flag lives on the entity, a reused holder shows each row the way the user
        // left it.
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

        // Glide ties each request to its target view, so this load replaces any load still pending
        // on a reused holder; the placeholder shows while loading and also after a failed load.
        Glide.with(holder.itemView.getContext())
                .load(item.getImageUrl())
                .placeholder(DrawableIds.placeholderImage)
                .error(DrawableIds.placeholderImage)
                .into(holder.imageView);

        holder.sizeText.setText(String.format("Size: %s", item.getSize()));
        holder.timeText.setText(String.format("Time: %s", dateFormat.format(item.getTimestamp())));

        holder.copyButton.setOnClickListener(v -> copyPrompt(holder, item, v));

        // The save button is looked up on each bind rather than cached in the holder, and both
        // button lambdas capture this bind's item.
        holder.itemView.findViewById(IdRes.saveButton).setOnClickListener(v -> saveImage(holder, item.getImageUrl()));
    }

    private void saveImage(ImageViewHolder holder, String imageUrl) {
        // A null or empty URL stops here with a toast, before any background work starts.
        if (imageUrl == null || imageUrl.isEmpty()) {
            ToastUtils.showToast(holder.itemView.getContext(),"No image to save");
            return;
        }

        // This toast shows at once on the main thread; the outcome toast comes later from the
        // subscribe callbacks.
        ToastUtils.showToast(holder.itemView.getContext(),"Saving image...");

        // subscribeOn runs the save on an io thread because saveImageToGallery blocks on the
        // download, and observeOn brings both outcome callbacks back to the main thread for their
        // toasts. Any exception thrown inside the action, checked or not, reaches the error
        // callback.
        Completable.fromAction(() -> saveImageToGallery(holder, imageUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> showSaveSuccess(holder),
                        error -> logSaveError(holder, error)
                );
    }

    private static void showSaveSuccess(ImageViewHolder holder) {
        ToastUtils.showToast(holder.itemView.getContext(), "Image saved successfully");
    }

    private static void logSaveError(ImageViewHolder holder, Throwable error) {
        // The log tag is fixed. The toast appends the exception message, which reads "null" when
        // the exception carries none.
        Log.e("ImageGenListAdapter", "Error saving image", error);
        ToastUtils.showToast(holder.itemView.getContext(),"Failed to save image: " + error.getMessage());
    }

    /**
     * Must run off the main thread because Glide's submit().get() blocks until the download
     * finishes. Integer.MIN_VALUE for both sizes is Glide's original-size value, and
     * DiskCacheStrategy.DATA keeps the unmodified source bytes in the disk cache, which is the
     * file returned. The method then decodes that file, re-encodes it as JPEG in the app's
     * external files folder, adds it to the media store and asks the media scanner to index it.
     * Each failure is thrown to the Rx error path.
     */
    private static void saveImageToGallery(ImageViewHolder holder, String imageUrl) throws IOException, InterruptedException, ExecutionException {
        // Download and get the cached file
        File cachedFile = Glide.with(holder.itemView.getContext())
                .downloadOnly()
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get(); // Get the cached file

        // getExternalFilesDir(null) is app-specific external storage; images go into a
        // GeneratedImages folder under it.
        File saveDir = new File(holder.itemView.getContext().getExternalFilesDir(null), "GeneratedImages");
        
        // mkdirs also creates any missing parent folders. If the folder can't be made, the
        // FileOutputStream below throws and the save reports failure.
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // The name has millisecond resolution, so each save keeps its own file.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        // The .jpg extension matches the JPEG format used by compress below, whatever the source
        // format was.
        String fileName = "IMG_" + timestamp + ".jpg";

        File saveFile = new File(saveDir, fileName);

        // Copy from cache to external storage
        Bitmap bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
        // decodeFile returns null for bytes it can't decode, such as a non-image response. That
        // case becomes an IOException, so the user sees the failure toast instead of a success
        // message.
        if (bitmap != null) {
            // try-with-resources closes the stream even when compress or flush throws; the quality
            // is 90 on the 0 to 100 scale.
            try (FileOutputStream out = new FileOutputStream(saveFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }
        } else {
            throw new IOException("Failed to decode image");
        }

        // insertImage adds a media store entry from the saved file, using the file name as title
        // and a fixed description; the returned URI is not used.
        MediaStore.Images.Media.insertImage(
                holder.itemView.getContext().getContentResolver(),
                saveFile.getAbsolutePath(),
                saveFile.getName(),
                "Generated image"
        );

        // Broadcasts a scan request for the saved file's file URI. It comes last, after the file
        // has been fully written and closed.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(saveFile);
        mediaScanIntent.setData(contentUri);
        holder.itemView.getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Puts the prompt on the clipboard under a fixed label and confirms with a short toast, taking
     * the context from the holder's item view.
     */
    private static void copyPrompt(ImageViewHolder holder, final ImageGenerationEntity item, final View v) {
        ClipboardManager clipboard = (ClipboardManager) holder.itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", item.getPrompt());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(holder.itemView.getContext(), "Prompt copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's views once at creation. The save button is not among them and is found on
     * each bind instead, and an ID missing from imageItem leaves its field null.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ExpandTextView expandText;
        ImageView imageView;
        TextView sizeText;
        TextView timeText;
        Button copyButton;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            expandText = itemView.findViewById(IdRes.expandText);
            imageView = itemView.findViewById(IdRes.imageView);
            sizeText = itemView.findViewById(IdRes.sizeText);
            timeText = itemView.findViewById(IdRes.timeText);
            copyButton = itemView.findViewById(IdRes.copyButton);
        }
    }
}
