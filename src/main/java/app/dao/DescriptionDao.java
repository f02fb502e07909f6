/*
 * Room access to the descriptions table, wrapped in RxJava so the blocking queries run on whatever
 * thread subscribes. Insert and trim are separate Completables, so a caller must run
 * deleteOldDescriptions after inserting to hold the table at HISTORY_SIZE rows.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.star.imagedescriber.data.local.entity.DescriptionEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Descriptions history: the newest HISTORY_SIZE rows are kept, newest first.
 */
@Dao
public abstract class DescriptionDao {
    public static final int HISTORY_SIZE = 100;

    /**
     * A row whose id is already stored is overwritten rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insert(DescriptionEntity description);

    /**
     * Keeps the keep rows with the latest timestamps. For example, with 101 rows and keep 100,
     * only the oldest row is deleted.
     */
    @Query("DELETE FROM descriptions WHERE id NOT IN (SELECT id FROM descriptions ORDER BY timestamp DESC LIMIT :keep)")
    abstract void deleteAllButNewest(int keep);

    @Query("SELECT * FROM descriptions ORDER BY timestamp DESC LIMIT :limit")
    abstract List<DescriptionEntity> newest(int limit);

    public Completable insertDescription(DescriptionEntity description) {
        return Completable.fromAction(() -> insert(description));
    }

    public Completable deleteOldDescriptions() {
        return Completable.fromAction(() -> deleteAllButNewest(HISTORY_SIZE));
    }

    public Single<List<DescriptionEntity>> getLatestDescriptions() {
        return Single.fromCallable(() -> newest(HISTORY_SIZE));
    }
}
