/*
 * Room access to the image_generations table. It follows the same insert, trim and read pattern as
 * the descriptions table and uses the same limit, DescriptionDao.HISTORY_SIZE. Each wrapper defers
 * its blocking query until subscription, so the caller picks the thread.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.star.imagedescriber.data.local.entity.ImageGenerationEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Generated images history: the newest HISTORY_SIZE rows are kept, newest first.
 */
@Dao
public abstract class ImageGenerationDao {
    /**
     * Because conflicts replace, saving an entity with an id already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insert(ImageGenerationEntity generation);

    @Query("DELETE FROM image_generations WHERE id NOT IN (SELECT id FROM image_generations ORDER BY timestamp DESC LIMIT :keep)")
    abstract void deleteAllButNewest(int keep);

    @Query("SELECT * FROM image_generations ORDER BY timestamp DESC LIMIT :limit")
    abstract List<ImageGenerationEntity> newest(int limit);

    public Completable insertImageGeneration(ImageGenerationEntity generation) {
        return Completable.fromAction(() -> insert(generation));
    }

    public Completable deleteOldImageGenerations() {
        // Shares the descriptions limit, so changing HISTORY_SIZE changes how many rows both
        // tables keep.
        return Completable.fromAction(() -> deleteAllButNewest(DescriptionDao.HISTORY_SIZE));
    }

    public Single<List<ImageGenerationEntity>> getLatestImageGenerations() {
        return Single.fromCallable(() -> newest(DescriptionDao.HISTORY_SIZE));
    }
}
