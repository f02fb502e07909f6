/*
 * Lets the user pick a gallery image, choose a description type and an output language, and get a
 * generated text description that is shown and saved to the local history. Tapping the select
 * button or the placeholder asks for image-read permission and opens the gallery picker, and
 * onActivityResult stores the picked Uri and shows a preview. Tapping generate runs the checks in
 * generateDescription. It then encodes the image on a background thread, and requestDescription
 * sends the encoded image, type and language through GenerateDescribeTask. A success shows the
 * text and stores it through the DAO, and an error shows a toast. The steps share imageUri,
 * selectedType, customQuestion, lastRequestTime and the disposables container.
 */
package app.describe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.star.imagedescriber.AiImageDescriberApplication;
import com.star.imagedescriber.data.local.AppDatabase;
import com.star.imagedescriber.data.local.entity.DescriptionEntity;
import com.star.imagedescriber.main.DescriptionListActivity;
import com.star.imagedescriber.main.model.DescriptionType;
import com.star.imagedescriber.main.model.GenerateDescribeModel;
import com.star.imagedescriber.main.model.request.GenerateDescribeRequest;
import com.star.imagedescriber.network.exception.ApiException;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.dao.DescriptionDao;
import app.ui.adapter.TypeSelectionAdapter;

import app.util.ImageDataUriEncoder;
import app.util.Logger;
import app.util.ToastUtils;

import task.GenerateDescribeTask;
import browser.BrowserLauncher;

public class DescribeFragment extends BaseFragment {
    private ImageView imagePreview;
    private LinearLayout placeholderLayout;
    private Button selectImageButton;
    private Button generateButton;
    private RecyclerView typeList;
    private EditText customQuestionInput;
    private TextView resultText;
    private Spinner languageSpinner;
    private TypeSelectionAdapter typeAdapter;
    private List<DescriptionType> descriptionTypes;
    private DescriptionType selectedType;
    private Uri imageUri;
    private Map<String, String> languageMap;
    /**
     * Holds the encode and save subscriptions so onDestroyView can cancel them; it is created once
     * per fragment instance, not per view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private AppDatabase database;
    private DescriptionDao descriptionRepository;
    /**
     * Time in ms when the last request finished, whether it succeeded or failed with a server
     * error; the start value 0 lets the first request through because the current time is far
     * above 20000.
     */
    private long lastRequestTime = 0;
    /**
     * Set only when the custom type passes validation, then read by requestDescription after
     * encoding, so it holds the text checked in that same call.
     */
    private String customQuestion = null;
    /**
     * Opened by the help button and again when the server answers with code 402.
     */
    private String usageUrl = "https://imagetool.example/describe-image?utm_source=aiImageDescriber";

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        // 申请存储权限
        XXPermissions.with(this)
                // 申请单个权限
                .permission("android.permission.READ_MEDIA_IMAGES")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // A partial grant does nothing here; the picker opens only when the single
                        // requested permission is fully granted.
                        if (!allGranted) {
                            return;
                        }
                        pickImageFromGallery();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // Shown on every denial, including when the user chose not to be asked
                        // again; no redirect to system settings is made.
                        ToastUtils.showToast(AiImageDescriberApplication.getAppContext(), "Failed to obtain Storage permissions");
                    }
                });
    }

    /**
     * Checks run in this order: custom question text, then image, then type and language, then the
     * 20-second cooldown. Each failing check shows a toast and returns before the button is
     * disabled, so the user can retry at once.
     */
    private void generateDescription() {
        String type = selectedType.getType();
        String entrySelectedLanguage = languageSpinner.getSelectedItem().toString();
        // The spinner is built from this map's keys, so any selected name finds its code, for
        // example "日本語" gives "ja".
        String selectedLanguage = languageMap.get(entrySelectedLanguage);
        if ("custom".equals(type)) {
            customQuestion = customQuestionInput.getText().toString().trim();
            if (TextUtils.isEmpty(customQuestion)) {
                Toast.makeText(getContext(), "Please enter your custom question", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (imageUri == null) {
            Toast.makeText(getContext(), "Please select a picture first", Toast.LENGTH_SHORT).show();
            return;
        }

        if ((!TextUtils.isEmpty(type)) && (!TextUtils.isEmpty(selectedLanguage))) {
            long currentTime = System.currentTimeMillis();

            // Check whether the interval between two requests is less than 20 seconds
            if (currentTime - lastRequestTime < 20000) {  // 20000ms = 20 seconds
                // Example: the last request ended at 100000 and now is 107500, a gap of 7500 ms;
                // remainingTime is 12500 and integer division makes secondsLeft 12.
                long remainingTime = 20000 - (currentTime - lastRequestTime);
                long secondsLeft = remainingTime / 1000;
                Toast.makeText(getContext(), "Please wait" + secondsLeft + "Try again in seconds", Toast.LENGTH_SHORT).show();
                return; // Stop subsequent operations
            }

            // Make 'generateButton' unavailable
            generateButton.setEnabled(false);

            // Exit if the app signature check fails
            if (!AiImageDescriberApplication.checkSignature()) {
                Process.killProcess(Process.myPid());
                // System.exit runs only if killProcess has not already ended the process.
                System.exit(0);
                return;
            }

            // show loading.
            showLoading();
            // use Rxjava to handle time-consuming operations.
            disposables.add(Observable.<String>create(emitter -> encodeImage(emitter))
                    .subscribeOn(Schedulers.io()) // 在后台线程执行
                    .observeOn(AndroidSchedulers.mainThread()) // 在主线程处理结果
                    .subscribe(imageBase64 -> requestDescription(type, selectedLanguage, imageBase64), this::onImageError));
        } else {
            Toast.makeText(getContext(), "Please select a type and language", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Index 0 becomes the default selection in initViews. The second argument is the type code
     * sent in the request and stored with the saved record, and "custom" is the one code that
     * switches to the free-text question.
     */
    private void initDescriptionTypes() {
        descriptionTypes = new ArrayList<>();
        descriptionTypes.add(new DescriptionType("Describe Image in Detail", "detail", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("Describe Image Briefly", "brief", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("Person Description", "person", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("Object Recognition", "object", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("Art Style Analysis", "art", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("Text Extraction", "text", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("General Image Prompt", "general", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("Midjourney Prompt", "midjourney", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("Stable Diffusion Prompt", "stable", DrawableIds.DEFAULT_ICON));
        descriptionTypes.add(new DescriptionType("Custom Question", "custom", DrawableIds.DEFAULT_ICON));
    }

    private void initViews(View view) {
        // Image preview area
        imagePreview = view.findViewById(IdRes.IMAGE_PREVIEW);
        placeholderLayout = view.findViewById(IdRes.PLACEHOLDER_LAYOUT);
        selectImageButton = view.findViewById(IdRes.SELECT_IMAGE_BUTTON);
        customQuestionInput = view.findViewById(IdRes.CUSTOM_QUESTION_INPUT);
        resultText = view.findViewById(IdRes.RESULT_TEXT);
        selectImageButton.setOnClickListener(this::onSelectImageClick);
        placeholderLayout.setOnClickListener(this::onPlaceholderClick);

        // Generate Button
        generateButton = view.findViewById(IdRes.GENERATE_BUTTON);
        generateButton.setOnClickListener(this::onGenerateClick);

        // Type selection list
        initDescriptionTypes();
        typeList = view.findViewById(IdRes.TYPE_LIST);
        // Two columns, so the ten types fill five rows.
        typeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        typeAdapter = new TypeSelectionAdapter(descriptionTypes);
        typeList.setAdapter(typeAdapter);

        // Set the default selection type
        if (!descriptionTypes.isEmpty()) {
            // The list always has ten fixed entries, so this guard always passes and "detail"
            // starts selected.
            selectedType = descriptionTypes.get(0);
            typeAdapter.setSelectedPosition(0);
        }
        // Gson's LinkedTreeMap iterates in insertion order, so the spinner lists languages as put
        // here and English, first, is the default.
        languageMap = new LinkedTreeMap<>();
        // Population of languageMap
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

        languageSpinner = view.findViewById(IdRes.LANGUAGE_SPINNER);
        List<String> languageNames = new ArrayList<>(languageMap.keySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, languageNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);

        // 设置类型选择监听
        typeAdapter.setListener(this::onTypeSelected);

        // History Button
        view.findViewById(IdRes.HISTORY_BUTTON).setOnClickListener(this::onHistoryClick);

        // Help Button
        view.findViewById(IdRes.HELP_BUTTON).setOnClickListener(this::onHelpClick);
    }

    /**
     * Unlike an image error, a server error starts the 20-second cooldown. ApiException supplies
     * the server code, and any other throwable is reported with code -1.
     */
    private void onGenerateError(Throwable throwable) {
        hideLoading();
        // Enable 'generateButton'
        lastRequestTime = System.currentTimeMillis();
        generateButton.setEnabled(true);
        String msg;
        int code;
        // Get error code and message.
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            msg = apiException.getMessage();
            code = apiException.getCode();
        } else {
            msg = throwable.getMessage();
            code = -1;
        }
        Toast.makeText(getContext(), "code = " + code + ", error: " + msg, Toast.LENGTH_SHORT).show();
        Logger.logError("BaseFragment", "Error generating description: " + msg, throwable);
        if (code == 402) {
            // Code 402 also opens the usage page in the browser after the toast.
            BrowserLauncher.openUrl(getContext(), usageUrl);
        }
    }

    private void requestDescription(String type, String selectedLanguage, String imageBase64) {
        // For the custom type the user's question text replaces the type code in the request,
        // while onDescriptionGenerated still receives and saves "custom" as the type.
        String questionType = "custom".equals(type) ? customQuestion : type;
        GenerateDescribeRequest request = new GenerateDescribeRequest(
                imageBase64,
                questionType,
                selectedLanguage
        );
        GenerateDescribeTask generateDescribeTask = new GenerateDescribeTask(request);

        // Send a description request
        generateDescribeTask.execute(
                generateModel -> onDescriptionGenerated(type, selectedLanguage, generateModel),
                this::onGenerateError
        );
    }

    /**
     * lastRequestTime is not updated here, so after an encoding failure the user can retry
     * immediately.
     */
    private void onImageError(Throwable throwable) {
        hideLoading();
        generateButton.setEnabled(true);
        Toast.makeText(getContext(), "Image processing failed: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the io thread. A null encoder result is turned into an error, so the subscriber gets
     * either one value followed by completion, or one error, and thrown exceptions take the error
     * path too.
     */
    private void encodeImage(ObservableEmitter<String> emitter) {
        try {
            String imageBase64 = ImageDataUriEncoder.toDataUri(getContext(), imageUri);
            Logger.logDebug("BaseFragment", "imageBase64 = " + imageBase64);
            if (imageBase64 != null) {
                emitter.onNext(imageBase64);
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException("Image processing failed"));
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Static, so the method references passed to subscribe do not capture the fragment.
     */
    private static void logSaveSuccess() {
        Logger.logDebug("BaseFragment", "Description saved and old ones deleted.");
    }

    private static void logSaveError(Throwable err) {
        Logger.logInfo("BaseFragment", "Error saving description: " + err.getMessage());
    }

    private void onDescriptionGenerated(String type, String selectedLanguage, GenerateDescribeModel generateDescribeModel) {
        hideLoading();
        String generatedText = generateDescribeModel.getPrompt();
        Logger.logDebug("BaseFragment", "generatedText = " + generatedText);
        resultText.setText(generatedText);
        // Both this path and onGenerateError set the cooldown start when the response arrives, not
        // when the request was sent.
        lastRequestTime = System.currentTimeMillis();
        // Enable 'generateButton'
        generateButton.setEnabled(true);
        // Each result gets a random UUID as its id and the current time, so repeated identical
        // results are stored as separate records.
        DescriptionEntity description = new DescriptionEntity(UUID.randomUUID().toString(), generatedText, type, selectedLanguage, System.currentTimeMillis());
        // andThen starts the DAO's deleteOldDescriptions only after the insert completes; if the
        // insert fails the delete is skipped and logSaveError receives the error.
        disposables.add(
                descriptionRepository.insertDescription(description)
                        .andThen(descriptionRepository.deleteOldDescriptions())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                DescribeFragment::logSaveSuccess,
                                DescribeFragment::logSaveError
                        )
        );
    }

    private void onSelectImageClick(View v) {
        requestStoragePermission();
    }

    private void onPlaceholderClick(View v) {
        requestStoragePermission();
    }

    /**
     * This repeats the image check in generateDescription, so a missing image is caught before the
     * type and language checks run.
     */
    private void onGenerateClick(View v) {
        if (imageUri == null) {
            Toast.makeText(getActivity(), "Please select a picture first", Toast.LENGTH_SHORT).show();
            return;
        }
        generateDescription();
    }

    private void onTypeSelected(DescriptionType type, int position) {
        selectedType = type;
        // 根据选择显示或隐藏自定义问题输入框
        if ("custom".equals(type.getType())) {
            customQuestionInput.setVisibility(View.VISIBLE);
        } else {
            customQuestionInput.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the saved history screen, which reads from the same database the save step writes to.
     */
    private void onHistoryClick(View v) {
        Intent intent = new Intent(getContext(), DescriptionListActivity.class);
        startActivity(intent);
    }

    private void onHelpClick(View v) {
        BrowserLauncher.openUrl(getContext(), usageUrl);
    }

    public static DescribeFragment newInstance() {
        Bundle args = new Bundle();
        // The arguments bundle is empty; the fragment reads no arguments.
        DescribeFragment fragment = new DescribeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Method to pick an image from gallery
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 101 must match the check in onActivityResult, or the picked image is
        // ignored.
        startActivityForResult(intent, 101); // Use a request code, e.g., 101
    }

    // Handle the result of the image picker activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null result leaves the previous imageUri and preview unchanged.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            imageUri = data.getData();
            if (imageUri != null) {
                // Glide.with(this) ties the load to the fragment's lifecycle, so it stops if the
                // fragment goes away.
                Glide.with(this)
                        .load(imageUri)
                        .into(imagePreview);
                placeholderLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Room数据库和DAO
        database = AiImageDescriberApplication.getInstance().getDatabase();
        descriptionRepository = database.descriptionDao();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(LayoutIds.FRAGMENT_DESCRIBE, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing cancels any pending encode or database save once the view is gone, and keeps
        // the container usable for the requests of the view the pager makes again.
        if (disposables != null && !disposables.isDisposed()) {
            // clear, unlike dispose, leaves the container open to new subscriptions.
            disposables.clear();
        }
    }
}
