/*
 * Room access to the image_to_prompt table, kept as a rolling history. insertImagePrompt adds or
 * replaces a row by id, deleteOldImagePrompt trims the table to the newest
 * DescriptionDao.HISTORY_SIZE rows, and getLatestImagePrompt reads them newest first. All three
 * run only when subscribed.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.star.imagedescriber.data.local.entity.ImageToPromptEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Image-to-prompt history: the newest HISTORY_SIZE rows are kept, newest first.
 */
@Dao
public abstract class ImagePromptDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insert(ImageToPromptEntity prompt);

    /**
     * The subquery picks the ids to keep by timestamp, and every row outside that set is deleted.
     * A table with fewer rows than keep loses nothing.
     */
    @Query("DELETE FROM image_to_prompt WHERE id NOT IN (SELECT id FROM image_to_prompt ORDER BY timestamp DESC LIMIT :keep)")
    abstract void deleteAllButNewest(int keep);

    @Query("SELECT * FROM image_to_prompt ORDER BY timestamp DESC LIMIT :limit")
    abstract List<ImageToPromptEntity> newest(int limit);

    public Completable insertImagePrompt(ImageToPromptEntity prompt) {
        return Completable.fromAction(() -> insert(prompt));
    }

    public Completable deleteOldImagePrompt() {
        return Completable.fromAction(() -> deleteAllButNewest(DescriptionDao.HISTORY_SIZE));
    }

    public Single<List<ImageToPromptEntity>> getLatestImagePrompt() {
        return Single.fromCallable(() -> newest(DescriptionDao.HISTORY_SIZE));
    }
}
