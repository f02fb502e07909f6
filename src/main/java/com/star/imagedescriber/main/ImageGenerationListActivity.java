/*
 * Shows the saved image-generation records from the Room database in a vertical list, fetched once
 * when the screen is created. The query is subscribed on an I/O thread and observed on the main
 * thread, where showGenerations swaps the contents of the list given to the adapter. A back button
 * closes the screen, and onDestroy disposes the pending subscription.
 */
package com.star.imagedescriber.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ImageGenerationAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.jade.baseframe.activity.BaseActivity;
import com.star.imagedescriber.AiImageDescriberApplication;
import com.star.imagedescriber.data.local.AppDatabase;
import com.star.imagedescriber.data.local.entity.ImageGenerationEntity;
import app.dao.ImageGenerationDao;
import res.IdRes;
import res.LayoutIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ImageGenerationListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ImageGenerationAdapter adapter;
    /**
     * Passed to ImageGenerationAdapter at creation and refilled in place, never reassigned.
     */
    private List<ImageGenerationEntity> generations = new ArrayList<>();
    /**
     * Final, so one container lasts as long as the activity. After it is disposed in onDestroy,
     * anything added to it would be disposed right away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ImageGenerationDao repository;
    private AppDatabase database;
    private ImageView backButton;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.IMAGE_GENERATION_LIST;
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
        repository = database.imageGenerationDao();
        recyclerView = findViewById(IdRes.GENERATION_RECYCLER_VIEW);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImageGenerationAdapter(generations);
        recyclerView.setAdapter(adapter);

        // finish() closes this screen and returns to whichever screen started it.
        backButton = findViewById(IdRes.BACK_BUTTON);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadGenerations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Any failure in the query goes to onLoadError, which only logs it. The list then stays as it
     * was, which is empty on the first load.
     */
    private void loadGenerations() {
        disposables.add(
                repository.getLatestImageGenerations()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showGenerations, ImageGenerationListActivity::onLoadError)
        );
    }

    /**
     * clear followed by addAll keeps the same list object behind the adapter. An empty result
     * leaves no rows, and notifyDataSetChanged rebinds everything.
     */
    private void showGenerations(List<ImageGenerationEntity> items) {
        generations.clear();
        generations.addAll(items);
        adapter.notifyDataSetChanged();
        Log.d("ImageGenListActivity", "Loaded " + items.size() + " generations.");
    }

    /**
     * Static since it touches no activity state. It logs only the throwable's message, not its
     * stack trace.
     */
    private static void onLoadError(Throwable throwable) {
        Log.e("ImageGenListActivity", "Error loading generations: " + throwable.getMessage());
    }
}
