/*
 * Lets the user pick a gallery image, choose a prompt style and an output language, and get back a
 * generated text prompt that is shown, can be copied, and is saved to a local history table.
 * Clicks pass through a permission request and a gallery pick (request code 1) into
 * generateDescription. That method checks for an image and a 20-second cooldown, encodes the image
 * to a data URI on an IO thread, and hands it to PromptRequestTask on the main thread. Style and
 * language sit in fields that the style buttons and language grid change, and are read when the
 * request is built. Rx work for encoding and saving is held in one CompositeDisposable, which is
 * cleared when the view is destroyed.
 */
package app.describe;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.star.imagedescriber.AiImageDescriberApplication;
import com.star.imagedescriber.data.local.AppDatabase;
import com.star.imagedescriber.data.local.entity.ImageToPromptEntity;
import com.star.imagedescriber.main.ImageToPromptListActivity;
import com.star.imagedescriber.main.model.GenerateDescribeModel;
import com.star.imagedescriber.main.model.request.GeneratePromptRequest;
import com.star.imagedescriber.network.exception.ApiException;

import app.dao.ImagePromptDao;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.adapter.LanguageAdapter;

import browser.BrowserLauncher;
import res.DrawableIds;
import res.IdRes;
import res.IntegerResources;
import res.LayoutIds;
import app.task.PromptRequestTask;
import app.util.ImageDataUriEncoder;
import app.util.Logger;

public class ImageToPromptFragment extends BaseFragment {
    private ImageView previewImage;
    private FrameLayout pickImageArea;
    private LinearLayout placeholderLayout;
    private Button selectImageButton;
    private Button generateButton;
    private Button copyButton;
    private Button historyButton;
    private TextView resultText;
    private RecyclerView languageRecyclerView;
    private LanguageAdapter languageAdapter;
    private Button styleGeneralButton;
    private Button styleFluxButton;
    private Button styleMidjourneyButton;
    private Button styleStableButton;
    private Button openWebsiteButton;
    /**
     * Set only by a successful gallery pick in onActivityResult; while null, generateDescription
     * refuses to start.
     */
    private Uri selectedImageUri;
    private AppDatabase database;
    private ImagePromptDao promptDao;
    /**
     * Stays in step with the highlighted style button, because onStyleClick sets both together;
     * setupClickListeners resets it to "general" each time the view is built.
     */
    private String selectedStyle = "general";
    /**
     * A short code taken from languageMap values, such as "en" or "ja", not the display name.
     */
    private String selectedLanguage = "en";
    /**
     * Holds the encode and save subscriptions so onDestroyView can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts at 0, so the first request always passes the 20-second cooldown check, since the
     * current epoch time is far past 20,000 ms.
     */
    private long lastRequestTime = 0; // 上次请求時間戳（毫秒）
    /**
     * Opened by the website button, and also automatically when the service answers with error
     * code 402.
     */
    String websiteUrl = "https://imagetool.example/image-to-prompt?utm_source=aiImageDescriber";

    public static ImageToPromptFragment newInstance() {
        return new ImageToPromptFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化数据库
        database = AiImageDescriberApplication.getInstance().getDatabase();
        // Fetched once per fragment instance rather than per view, so the DAO survives view
        // re-creation.
        promptDao = database.imageToPromptDao();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is not attached here (false); the fragment framework adds it to the
        // container.
        View view = inflater.inflate(LayoutIds.fragment_image_to_prompt, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        previewImage = view.findViewById(IdRes.preview_image);
        pickImageArea = view.findViewById(IdRes.pick_image_area);
        placeholderLayout = view.findViewById(IdRes.placeholder_layout);
        selectImageButton = view.findViewById(IdRes.select_image_button);
        generateButton = view.findViewById(IdRes.generate_button);
        copyButton = view.findViewById(IdRes.copy_button);
        historyButton = view.findViewById(IdRes.history_button);
        resultText = view.findViewById(IdRes.result_text);
        languageRecyclerView = view.findViewById(IdRes.language_recycler_view);
        // Called before the style buttons are bound; it needs only languageRecyclerView, which is
        // already set.
        setupLanguageList();

        styleGeneralButton = view.findViewById(IdRes.style_general_button);
        styleFluxButton = view.findViewById(IdRes.style_flux_button);
        styleMidjourneyButton = view.findViewById(IdRes.style_midjourney_button);
        styleStableButton = view.findViewById(IdRes.style_stable_button);
        openWebsiteButton = view.findViewById(IdRes.open_website_button);

        setupClickListeners();
    }

    private void setupLanguageList() {
        // The column count comes from an integer resource, so it can differ by screen
        // configuration without code changes.
        int spanCount = getResources().getInteger(IntegerResources.language_span_count);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), spanCount);
        languageRecyclerView.setLayoutManager(layoutManager);

        // The map is a field, so these puts run again on each view re-creation; repeated keys
        // overwrite their earlier entries, and the map keeps its eleven entries.
        languageMap.put("English", "en");
        languageMap.put("简体中文", "zh");
        languageMap.put("繁體中文", "tw");
        languageMap.put("日本語", "ja");
        languageMap.put("한국어", "ko");
        languageMap.put("Français", "fr");
        languageMap.put("Español", "es");
        languageMap.put("Deutsch", "de");
        languageMap.put("Português", "pt");
        languageMap.put("Русский", "ru");
        languageMap.put("Italiano", "it");

        // The adapter calls onLanguageSelected with the chosen code, which is the map value rather
        // than the key.
        languageAdapter = new LanguageAdapter(languageMap, this::onLanguageSelected);
        languageRecyclerView.setAdapter(languageAdapter);

    }

    /**
     * Gson's LinkedTreeMap iterates in insertion order, so the grid lists languages in the order
     * they are put above, starting with English.
     */
    private final Map<String, String> languageMap = new LinkedTreeMap<>();

    private void setupClickListeners() {
        selectImageButton.setOnClickListener(this::onSelectImageClick);
        pickImageArea.setOnClickListener(this::onPickImageAreaClick);
        generateButton.setOnClickListener(this::onGenerateClick);
        copyButton.setOnClickListener(this::onCopyClick);
        historyButton.setOnClickListener(this:: onHistoryClick);

        openWebsiteButton.setOnClickListener(this::onOpenWebsiteClick);

        // One listener serves all four style buttons; onStyleClick tells them apart by view
        // identity.
        View.OnClickListener styleClickListener = this::onStyleClick;
        styleGeneralButton.setOnClickListener(styleClickListener);
        styleFluxButton.setOnClickListener(styleClickListener);
        styleMidjourneyButton.setOnClickListener(styleClickListener);
        styleStableButton.setOnClickListener(styleClickListener);

        // Set default style
        styleGeneralButton.performClick();
    }

    private void onSelectImageClick(View s) {
        checkPermissionAndPickImage();
    }

    private void onPickImageAreaClick(View s) {
        checkPermissionAndPickImage();
    }

    private void onGenerateClick(View s) {
        generateDescription();
    }

    private void onCopyClick(View s) {
        copyPromptToClipboard();
    }

    private void onHistoryClick(View s) {
        openHistory();
    }

    private void onOpenWebsiteClick(View v) {
        BrowserLauncher.openUrl(getContext(), websiteUrl);
    }

    private void onStyleClick(View v) {
        // Every button is cleared before one is highlighted, so exactly one looks selected after
        // any click on a style button.
        resetStyleButtons();
        if (v == styleGeneralButton) {
            selectedStyle = "general";
            styleGeneralButton.setBackgroundResource(DrawableIds.style_button_selected);
        } else if (v == styleFluxButton) {
            selectedStyle = "flux";
            styleFluxButton.setBackgroundResource(DrawableIds.style_button_selected);
        } else if (v == styleMidjourneyButton) {
            selectedStyle = "midjourney";
            styleMidjourneyButton.setBackgroundResource(DrawableIds.style_button_selected);
        } else if (v == styleStableButton) {
            selectedStyle = "stable";
            styleStableButton.setBackgroundResource(DrawableIds.style_button_selected);
        }
    }

    private void onLanguageSelected(String language) {
        selectedLanguage = language;
        findLanguageName(selectedLanguage);
    }

    /**
     * Returns the display name for a code by a linear scan over the map values, or an empty string
     * when no value matches.
     */
    private String findLanguageName(String selectedLanguage) {
        for (Map.Entry<String, String> entry : languageMap.entrySet()) {
            if (entry.getValue().equals(selectedLanguage)) {
                return entry.getKey();
            }
        }
        return "";
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 must match the check in onActivityResult, or the picked image is ignored.
        startActivityForResult(intent, 1);
    }

    private void checkPermissionAndPickImage() {
        XXPermissions.with(this)
                .permission("android.permission.READ_MEDIA_IMAGES")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // With a single permission requested, allGranted means that permission was
                        // given; the picker opens only in that case.
                        if (allGranted) {
                            pickImageFromGallery();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // When the user chose not to be asked again, no toast is shown and only
                        // XXPermissions.startPermissionActivity is called.
                        if (doNotAskAgain) {
                            // 权限被永久拒绝
                            XXPermissions.startPermissionActivity(getContext(), permissions);
                        } else {
                            // 权限被拒绝
                            Toast.makeText(getContext(), "需要存储权限才能选择图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves any earlier image and its preview unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            selectedImageUri = data.getData();
            Glide.with(this)
                    .load(selectedImageUri)
                    .into(previewImage);

            // Hiding the placeholder and showing the preview swaps the empty state for the loaded
            // image.
            placeholderLayout.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    private void resetStyleButtons() {
        styleGeneralButton.setBackgroundResource(DrawableIds.style_button_unselected);
        styleFluxButton.setBackgroundResource(DrawableIds.style_button_unselected);
        styleMidjourneyButton.setBackgroundResource(DrawableIds.style_button_unselected);
        styleStableButton.setBackgroundResource(DrawableIds.style_button_unselected);
    }

    private void generateDescription() {
        if (selectedImageUri == null) {
            Toast.makeText(getContext(), "Please select an image first", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查冷却时间
        long currentTime = System.currentTimeMillis();
        // Example: a call 12,500 ms after the last response gives (20000 − 12500) / 1000 = 7,
        // because integer division drops the half second.
        if (currentTime - lastRequestTime < 20000) { // 20秒 = 20,000 毫秒
            long remainingTime = (20000 - (currentTime - lastRequestTime)) / 1000;
            Toast.makeText(getContext(), "Please wait" + remainingTime + "Try again in seconds", Toast.LENGTH_SHORT).show();
            return;
        }

        // A failed check ends the whole process before any loading UI or network work starts.
        if (!AiImageDescriberApplication.checkSignature()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }

        // Every path after this point reaches hideLoading, through onImageProcessingError,
        // onDescribeSuccess or onDescribeError.
        showLoading();

        // 准备图片 Base64 数据
        disposables.add(Observable.<String>create(emitter -> encodeImageToBase64(emitter))
                .subscribeOn(Schedulers.io()) // 后台线程处理 Base64 编码
                .observeOn(AndroidSchedulers.mainThread()) // 主线程处理 UI
                .subscribe(
                        this::sendPromptRequest, // 成功时发送请求
                        this::onImageProcessingError // 错误处理
                )
        );
    }


    private void encodeImageToBase64(ObservableEmitter<String> emitter) {
        try {

            // A null result is turned into an error below, so the subscriber sees one failure path
            // for both null and thrown exceptions.
            String imageBase64 = ImageDataUriEncoder.toDataUri(getContext(), selectedImageUri);
            // The whole encoded string is logged, so this line can be large for big images.
            Logger.logDebug("BaseFragment", "imageBase64 = " + imageBase64);
            if (imageBase64 != null) {
                emitter.onNext(imageBase64);
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException("Image processing failed"));
            }
        } catch (Exception e) {
            emitter.onError(e); // 发射错误
        }
    }

    private void sendPromptRequest(String imageBase64) {
        // The request pairs the encoded image with the style and language codes, for example
        // "flux" and "ja".
        // The saved record keeps this request's style and language, whatever is picked meanwhile.
        String style = selectedStyle;
        String language = selectedLanguage;
        GeneratePromptRequest request = new GeneratePromptRequest(imageBase64, style, language);

        // The success lambda captures the style and language copied above instead of reading the
        // fields again when the response arrives.
        new PromptRequestTask(request)
                .execute(
                        describe -> onDescribeSuccess(style, language, describe),
                        this::onDescribeError
                );
    }

    private void onDescribeSuccess(String style, String language, GenerateDescribeModel describe) {
        hideLoading();

        String generatedText = describe.getPrompt();
        Logger.logDebug("BaseFragment", "generatedText = " + generatedText);
        // The new prompt replaces any earlier text, so copyPromptToClipboard always copies the
        // latest result.
        resultText.setText(generatedText);
        // 更新上次请求時間戳
        lastRequestTime = System.currentTimeMillis();

        // 创建实体对象
        ImageToPromptEntity promptEntity = new ImageToPromptEntity(UUID.randomUUID().toString(),
                generatedText, style, language, System.currentTimeMillis());

        // 插入新的记录
        disposables.add(promptDao.insertImagePrompt(promptEntity)
                .andThen(promptDao.deleteOldImagePrompt()) // 删除旧的记录
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ImageToPromptFragment::onPromptSaved,
                        ImageToPromptFragment::onSaveError
                ));
    }

    /**
     * A failed call also restarts the 20-second cooldown, just like a success.
     */
    private void onDescribeError(Throwable error) {
        hideLoading();
        lastRequestTime = System.currentTimeMillis();

        String errorMessage = error.getMessage();
        // Stays -1 for errors that are not ApiException, so only the service's own codes can reach
        // the 402 branch.
        int errorCode = -1;
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            errorMessage = apiException.getMessage();
            errorCode = apiException.getCode();
        }
        Toast.makeText(getContext(), "code = " + errorCode + ", error: " + errorMessage, Toast.LENGTH_SHORT).show();
        Logger.logError("BaseFragment", "Error generating prompt: " + errorMessage, error);
        if (errorCode == 402) {
            BrowserLauncher.openUrl(getContext(), websiteUrl);
        }
    }

    /**
     * Encoding failures do not touch lastRequestTime, so the user can retry straight away.
     */
    private void onImageProcessingError(Throwable error) {
        hideLoading();
        Toast.makeText(getContext(), "Image processing failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Both save callbacks are static and touch no fragment fields; they only log.
     */
    private static void onPromptSaved() {
        Logger.logDebug("BaseFragment", "prompt saved and old ones deleted.");
    }

    private static void onSaveError(Throwable error) {
        Logger.logInfo("BaseFragment", "Error saving prompt: " + error.getMessage());
    }

    private void copyPromptToClipboard() {
        String prompt = resultText.getText().toString();
        // An empty result, such as before any generation, shows a message instead of putting empty
        // text on the clipboard.
        if (!prompt.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("generated_prompt", prompt);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "Prompt copied to clipboard", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "No prompt to copy", Toast.LENGTH_SHORT).show();
        }
    }

    private void openHistory() {
        // The history list is a separate activity; this fragment passes it no extras.
        Intent intent = new Intent(getContext(), ImageToPromptListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing cancels a pending encode or save once the view is gone, and keeps the container
        // usable for the view the pager makes again.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }
}
