/*
 * Displays the image-to-prompt rows stored in the Room database as a vertical list, loaded once in
 * onCreate. The DAO query runs on an I/O scheduler, and its result arrives on the main thread and
 * replaces the contents of the list passed to PromptAdapter. onDestroy disposes the subscription
 * so no result lands on a finished activity.
 */
package com.star.imagedescriber.main;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PromptAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.jade.baseframe.activity.BaseActivity;
import com.star.imagedescriber.AiImageDescriberApplication;
import com.star.imagedescriber.data.local.AppDatabase;
import com.star.imagedescriber.data.local.entity.ImageToPromptEntity;
import app.dao.ImagePromptDao;
import res.IdRes;
import res.LayoutIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ImageToPromptListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PromptAdapter adapter;
    /**
     * Shared with the adapter and refilled in place by showPrompts, so the reference itself never
     * changes.
     */
    private List<ImageToPromptEntity> prompts = new ArrayList<>();
    private CompositeDisposable disposables = new CompositeDisposable();
    private ImagePromptDao repository;
    private AppDatabase database;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.IMAGE_TO_PROMPT_LIST;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup toolbar
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(IdRes.TOOLBAR)
                .init();

        database = AiImageDescriberApplication.getInstance().getDatabase();
        // Uses the application-wide database and its image-to-prompt DAO.
        repository = database.imageToPromptDao();
        recyclerView = findViewById(IdRes.RECYCLER_VIEW);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PromptAdapter(prompts);
        recyclerView.setAdapter(adapter);

        loadPrompts(); // Load data on startup
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing detaches showPrompts and onLoadError from the query, so neither runs after the
        // activity is destroyed.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void loadPrompts() {
        disposables.add(
                repository.getLatestImagePrompt() // Get the data from Room
                        .subscribeOn(Schedulers.io()) // Run on background thread.
                        .observeOn(AndroidSchedulers.mainThread()) // Observe results on the main thread.
                        .subscribe(
                                this::showPrompts, // Success action
                                ImageToPromptListActivity::onLoadError  // Error Action
                        )
        );
    }

    /**
     * The whole list is replaced on each result. notifyDataSetChanged then rebinds all rows, and
     * an empty result shows an empty list.
     */
    private void showPrompts(List<ImageToPromptEntity> items) {
        prompts.clear();
        prompts.addAll(items);
        adapter.notifyDataSetChanged();  // Important: Notify the adapter
        Log.d("ImageToPromptListActivity", "Loaded " + items.size() + " descriptions.");
    }

    /**
     * Static because it needs no activity state. The error is only logged, and nothing is shown to
     * the user.
     */
    private static void onLoadError(Throwable throwable) {
        Log.e("ImageToPromptListActivity", "Error loading descriptions: " + throwable.getMessage());
    }
}
