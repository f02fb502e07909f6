/*
 * Lets the user type a prompt, optionally rewrite it through a prompt-enhancement request, and
 * request an image of a chosen size, then shows the result with Glide and records each successful
 * generation in the local database. A generate click flows through generateImage, which validates
 * the prompt, applies a 30-second cooldown and picks the size, then an ImageGenerateCall whose
 * handlers save the row and load the image URL, ending in showPreview. currentPrompt and imageSize
 * are set when a request starts and read when its response arrives. Views must be bound in
 * onCreateView before listeners are attached. Every subscription lives in one CompositeDisposable
 * that is cleared in onDestroyView.
 */
package app.describe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.star.imagedescriber.AiImageDescriberApplication;
import com.star.imagedescriber.data.local.AppDatabase;
import com.star.imagedescriber.data.local.entity.ImageGenerationEntity;
import com.star.imagedescriber.main.ImageGenerationListActivity;
import com.star.imagedescriber.main.model.EnhancePromptModel;
import com.star.imagedescriber.main.model.GenerateImageModel;
import com.star.imagedescriber.main.model.request.EnhancePromptRequest;
import com.star.imagedescriber.main.model.request.GenerateImageRequest;
import com.star.imagedescriber.network.exception.ApiException;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.ResStrings;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import api.ApiCall;
import api.ImageGenerateCall;
import api.PromptEnhanceCall;

import app.util.Logger;
import app.util.ToastUtils;

import browser.BrowserLauncher;

public class ImageGeneratorFragment extends BaseFragment {

    /**
     * Views stay null until onCreateView binds them, which is why setLoading, showError and
     * setOverlayVisible check for null first.
     */
    private ImageView previewImage;
    private TextInputEditText promptInput;
    private SwitchMaterial enhanceSwitch;
    private RadioGroup sizeGroup;
    private Button generateButton;
    /**
     * Bound to the result container; it is shown when a generation starts and stays visible to
     * hold the preview.
     */
    private View loadingOverlay;
    private ProgressBar progressBar;
    private TextView errorText;
    private Button historyButton;
    private Button siteButton;
    // Database
    private AppDatabase database;
    /**
     * Holds every network and database subscription so onDestroyView can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Map<String, String> aspectRatios = new HashMap<>();

    /**
     * Set when a generation response or error arrives, not when the request is sent; the initial 0
     * means the first request is never throttled.
     */
    private long lastGenerateTime = 0;
    String siteUrl = "https://imagetools.example/flux-ai-image-generator?utm_source=aiImageDescriber";
    /**
     * imageSize and currentPrompt are written when a request starts and read again in
     * onGenerateSuccess, so the saved history row matches the request rather than whatever the
     * input holds when the response comes back.
     */
    private String imageSize = "1024x1024";
    private String currentPrompt = "";


    /**
     * Called from the Glide target with the decoded bitmap; a null bitmap is reported as an image
     * load failure, and loading ends either way.
     */
    private void showPreview(Bitmap bitmap) {
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
            // The overlay is usually already visible from generateImage, in which case this call
            // changes nothing.
            setOverlayVisible(true, true);
        } else {
            showError(getString(ResStrings.image_load_failed));
        }
        setLoading(false);
    }

    /**
     * Runs when the enhance switch is turned on; every outcome, including an empty prompt, turns
     * the switch back off, so it acts as a one-shot trigger.
     */
    private void enhancePrompt() {
        String prompt = promptInput.getText().toString().trim();

        if (TextUtils.isEmpty(prompt)) {
            ToastUtils.showToast(getContext(), getString(ResStrings.prompt_empty));
            enhanceSwitch.setChecked(false);
            return;
        }

        setLoading(true);
        EnhancePromptRequest enhancePromptRequest = new EnhancePromptRequest(prompt);
        final ApiCall apiCall = new PromptEnhanceCall(enhancePromptRequest);
        // On success the input text is replaced with the rewritten prompt; see onEnhanceSuccess
        // and onEnhanceError.
        disposables.add(apiCall.subscribe(
                this::onEnhanceSuccess,
                this::onEnhanceError
        ));
    }

    private void generateImage() {
        currentPrompt = promptInput.getText().toString().trim();
        if (TextUtils.isEmpty(currentPrompt)) {
            ToastUtils.showToast(getContext(), getString(ResStrings.prompt_empty));
            return;
        }

        // Kiểm tra thời gian giữa các lần tạo ảnh
        long currentTime = System.currentTimeMillis();
        // The window is measured from the previous response, so a request that finished at time T
        // blocks new ones until T + 30 s, however long it took.
        if (currentTime - lastGenerateTime < 30 * 1000) {
            // Example: a response 12,500 ms ago leaves 17,500 ms, and integer division shows 17s,
            // so the displayed count rounds down.
            long remainingTime = 30 * 1000 - (currentTime - lastGenerateTime);
            long remainingSeconds = remainingTime / 1000;
            Toast.makeText(getContext(), "Please wait " + remainingSeconds + "s Try again in seconds", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        setLoading(true);
        setOverlayVisible(true, true);
        errorText.setVisibility(View.GONE);

        // With no button checked, getCheckedRadioButtonId returns -1, which matches no branch and
        // keeps the 1024x1024 default; resetting imageSize first keeps an earlier choice from
        // carrying into this request.
        int checkedId = sizeGroup.getCheckedRadioButtonId();
        imageSize = "1024x1024";
        if (checkedId == IdRes.size_1_1)
            imageSize = "1024x1024";
        else if (checkedId == IdRes.size_3_4)
            imageSize = "768x1024";
        else if (checkedId == IdRes.size_4_3)
            imageSize = "1280x960";
        else if (checkedId == IdRes.size_9_16)
            imageSize = "720x1280";
        else if (checkedId == IdRes.size_16_9)
            imageSize = "1280x720";

        GenerateImageRequest generateImageRequest = new GenerateImageRequest();
        generateImageRequest.setPrompt(currentPrompt);
        generateImageRequest.setSize(imageSize);
        final ApiCall apiCall = new ImageGenerateCall(generateImageRequest);
        disposables.add(apiCall.subscribe(
                this::onGenerateSuccess,
                this::onGenerateError
        ));
    }

    private void bindViews(View view) {
        previewImage = view.findViewById(IdRes.generated_image);
        promptInput = view.findViewById(IdRes.prompt_input);
        enhanceSwitch = view.findViewById(IdRes.enhance_switch);
        sizeGroup = view.findViewById(IdRes.size_group);
        generateButton = view.findViewById(IdRes.generate_button);
        loadingOverlay = view.findViewById(IdRes.result_container);
        progressBar = view.findViewById(IdRes.progress_bar);
        errorText = view.findViewById(IdRes.error_text);
        historyButton = view.findViewById(IdRes.history_button);
        siteButton = view.findViewById(IdRes.site_button);
    }

    /**
     * A null response or a blank prompt counts as failure. The cursor moves to the end of the new
     * text so further typing appends.
     */
    private void onEnhanceSuccess(EnhancePromptModel response) {
        if (response != null && !TextUtils.isEmpty(response.getPrompt())) {
            promptInput.setText(response.getPrompt());
            promptInput.setSelection(promptInput.getText().length());
            ToastUtils.showToast(getContext(), getString(ResStrings.prompt_enhanced));
        } else {
            ToastUtils.showToast(getContext(), getString(ResStrings.enhance_failed));
        }
        setLoading(false);
        enhanceSwitch.setChecked(false);
    }

    private void onEnhanceError(Throwable error) {
        String errorMessage = getString(ResStrings.enhance_failed);
        // Only ApiException messages reach the user; any other error keeps the generic
        // enhance-failed string.
        if (error instanceof ApiException) {
            errorMessage = ((ApiException) error).getMessage();
        }
        ToastUtils.showToast(getContext(), errorMessage);
        setLoading(false);
        enhanceSwitch.setChecked(false);
    }

    /**
     * Both outcomes restart the cooldown. On success the row is saved before the image is fetched,
     * so history records the URL even if the image later fails to load; setLoading(false) here may
     * run before the Glide load finishes.
     */
    private void onGenerateSuccess(GenerateImageModel response) {
        lastGenerateTime = System.currentTimeMillis();
        if (response != null && !TextUtils.isEmpty(response.getImg_url())) {
            saveGeneration(currentPrompt, response.getImg_url(), imageSize);
            loadImage(response.getImg_url());
        } else {
            showError(getString(ResStrings.generate_failed));
        }
        setLoading(false);
    }

    private void onGenerateError(Throwable error) {
        lastGenerateTime = System.currentTimeMillis();
        String errorMessage = getString(ResStrings.generate_failed);
        // Same message rule as onEnhanceError: only an ApiException replaces the generic text.
        if (error instanceof ApiException) {
            errorMessage = ((ApiException) error).getMessage();
        }
        showError(errorMessage);
        setLoading(false);
    }

    /**
     * Save callbacks are static and only log, so they touch no views and can run on the background
     * thread where the save completes.
     */
    private static void onSaveSuccess() {
        Logger.logDebug("ImageGeneratorFragment", "Image generation saved to history");
    }

    private static void onSaveError(Throwable error) {
        Logger.logInfo("ImageGeneratorFragment", "Error saving image generation: " + error.getMessage());
    }

    private void openSite(View v) {
        BrowserLauncher.openUrl(getContext(), siteUrl);
    }

    private void onGenerateClick(View v) {
        generateImage();
    }

    private void onHistoryClick(View v) {
        openHistory();
    }

    /**
     * Only the on transition starts enhancement; the off transitions that the enhance handlers
     * cause are ignored, so resetting the switch does not loop.
     */
    private void onEnhanceToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            enhancePrompt();
        }
    }

    private void hideLoadingOverlay() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Returns early when the fragment has no context, since Glide.with needs one. The request
     * decodes to a Bitmap so the custom target can pass it to showPreview; the placeholder image
     * also serves as the error image.
     */
    private void loadImage(String imageUrl) {
        if (getContext() == null) return;

        Glide.with(getContext())
                .asBitmap()
                .load(imageUrl)
                .apply(new RequestOptions()
                        .placeholder(DrawableIds.image_placeholder)
                        .error(DrawableIds.image_placeholder)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Bitmap>() {
                    // Failure is reported only while the fragment is attached, because getString
                    // and the views need it; returning false lets Glide continue its normal
                    // failure handling.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (isAdded() && getContext() != null) {
                            showError(getString(ResStrings.image_load_failed));
                            setLoading(false);
                        }
                        return false;
                    }

                    // Returning false lets the bitmap continue to the CustomTarget below, which
                    // shows it.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        setLoading(false);
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        showPreview(resource);
                    }

                    // Nothing is done when the request is cleared, so the preview is left as it
                    // is.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Creates the fragment with no arguments; all setup happens in onCreate and onCreateView.
     */
    public static ImageGeneratorFragment newInstance() {
        return new ImageGeneratorFragment();
    }

    /**
     * Builds a history row with a random UUID and the current time, inserts it, and starts the
     * DAO's prune step only after the insert completes, because andThen chains the two. The work
     * is subscribed on the io scheduler and joins disposables, so it is cancelled with the view.
     */
    private void saveGeneration(String prompt, String imageUrl, String imageSize) {
        String id = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis();

        ImageGenerationEntity generation = new ImageGenerationEntity(id, prompt, imageUrl, imageSize, timestamp);

        disposables.add(
                database.imageGenerationDao().insertImageGeneration(generation)
                        .andThen(database.imageGenerationDao().deleteOldImageGenerations())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                ImageGeneratorFragment::onSaveSuccess,
                                ImageGeneratorFragment::onSaveError
                        )
        );
    }

    /**
     * Returns early until the views are bound. While loading, the generate button is disabled and
     * relabelled, which also stops a second request from being sent before the first returns.
     */
    private void setLoading(boolean isLoading) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (generateButton != null) {
            generateButton.setEnabled(!isLoading);
            // setText receives string resource ids here.
            generateButton.setText(isLoading ? ResStrings.generating : ResStrings.generate);
        }
        // Only clear a previous error when a new request starts, so errors shown on completion stay visible
        if (isLoading && errorText != null) {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after bindViews, since every line dereferences a bound view.
     */
    private void setupListeners() {
        siteButton.setOnClickListener(this::openSite);
        generateButton.setOnClickListener(this::onGenerateClick);
        historyButton.setOnClickListener(this::onHistoryClick);
        enhanceSwitch.setOnCheckedChangeListener(this::onEnhanceToggled);
        sizeGroup.setOnCheckedChangeListener(ImageGeneratorFragment::onSizeSelected);
    }

    private static void onSizeSelected(RadioGroup grp, int checkedId) {
    }

    /**
     * The error text fades to full opacity over 200 ms each time; without a bound view the message
     * is dropped.
     */
    private void showError(String message) {
        if (errorText != null) {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
            errorText.animate().alpha(1f).setDuration(200).start();
        }
    }

    /**
     * Showing acts only when the overlay is not already visible, so repeated calls do not restart
     * the fade-in. An animated hide fades alpha to 0 over 200 ms and sets GONE at the end; an
     * animated show resets alpha to 0 before fading in.
     */
    private void setOverlayVisible(boolean visible, boolean animate) {
        if (loadingOverlay == null) return;
        if (visible) {
            if (loadingOverlay.getVisibility() != View.VISIBLE) {
                loadingOverlay.setVisibility(View.VISIBLE);
                if (animate) {
                    loadingOverlay.setAlpha(0f);
                    loadingOverlay.animate().alpha(1f).setDuration(300).start();
                }
            }
        } else {
            if (animate) {
                loadingOverlay.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(this::hideLoadingOverlay)
                        .start();
            } else {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    private void openHistory() {
        Intent intent = new Intent(getContext(), ImageGenerationListActivity.class);
        startActivity(intent);
    }

    /**
     * The database handle comes from the application instance and is fetched once per fragment
     * instance, so it stays set across view recreation and is ready before any save.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aspectRatios.put("1:1", "1:1");
        aspectRatios.put("3:4", "3:4");
        aspectRatios.put("4:3", "4:3");
        aspectRatios.put("9:16", "9:16");
        aspectRatios.put("16:9", "16:9");

        database = AiImageDescriberApplication.getInstance().getDatabase();
    }

    /**
     * Inflates without attaching, since the fragment manager adds the returned view; views are
     * bound before listeners are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_image_generator, container, false);
        bindViews(v);
        setupListeners();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing cancels pending generation, enhancement and save subscriptions so their
        // callbacks stop, and keeps the container usable for the requests of the view the pager
        // makes again.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }
}
