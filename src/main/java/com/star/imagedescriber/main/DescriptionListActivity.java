/*
 * Loads the stored description rows from the Room database once, when the screen is created, and
 * shows them in a vertical list. The query runs on an I/O thread and its result arrives on the
 * main thread. There it replaces the contents of the list the adapter was built with. The
 * subscription is held in a CompositeDisposable that onDestroy disposes.
 */
package com.star.imagedescriber.main;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.DescriptionAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.jade.baseframe.activity.BaseActivity;
import com.star.imagedescriber.AiImageDescriberApplication;
import com.star.imagedescriber.data.local.AppDatabase;
import com.star.imagedescriber.data.local.entity.DescriptionEntity;
import app.dao.DescriptionDao;
import res.IdRes;
import res.LayoutIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DescriptionListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DescriptionAdapter adapter;
    /**
     * This same list object is handed to the adapter and later refilled in place by
     * showDescriptions, so the field is never reassigned.
     */
    private List<DescriptionEntity> descriptions = new ArrayList<>();
    private CompositeDisposable disposables = new CompositeDisposable();
    private DescriptionDao repository;
    private AppDatabase database;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.DESCRIPTION_LIST;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup toolbar
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(IdRes.TOOLBAR)
                .init();

        // The database and its DAO come from the application instance, so this screen does not
        // open a database of its own.
        database = AiImageDescriberApplication.getInstance().getDatabase();
        repository = database.descriptionDao();
        recyclerView = findViewById(IdRes.RECYCLER_VIEW);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DescriptionAdapter(descriptions);
        recyclerView.setAdapter(adapter);

        loadDescriptions(); // Load data on startup
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a query still running and any later emissions, so showDescriptions is
        // not called once the activity is gone.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void loadDescriptions() {
        disposables.add(
                repository.getLatestDescriptions() // Get the data from Room
                        .subscribeOn(Schedulers.io()) // Run on background thread.
                        .observeOn(AndroidSchedulers.mainThread()) // Observe results on the main thread.
                        .subscribe(
                                this::showDescriptions, // Success action
                                DescriptionListActivity::onLoadError  // Error Action
                        )
        );
    }

    /**
     * Runs on the main thread. An empty result clears the list, and notifyDataSetChanged rebinds
     * every row because no finer change set is computed.
     */
    private void showDescriptions(List<DescriptionEntity> items) {
        descriptions.clear();
        descriptions.addAll(items);
        adapter.notifyDataSetChanged();  // Important: Notify the adapter
        Log.d("DescriptionListActivity", "Loaded " + items.size() + " descriptions.");
    }

    /**
     * Static because it uses no activity state. The failure is only logged and nothing is shown to
     * the user, so the list keeps its previous contents.
     */
    private static void onLoadError(Throwable throwable) {
        Log.e("DescriptionListActivity", "Error loading descriptions: " + throwable.getMessage());
    }
}
