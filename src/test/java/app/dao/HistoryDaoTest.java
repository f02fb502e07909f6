/*
 * Checks that the three history tables each keep only the newest DescriptionDao.HISTORY_SIZE rows
 * and return them newest first. It inserts HISTORY_SIZE + 2 rows into each table and trims after
 * every insert, then reads each latest list back on the io scheduler and checks its size and the
 * timestamps at both ends.
 */
package app.dao;

import static org.junit.Assert.assertEquals;

import com.star.imagedescriber.AiImageDescriberApplication;
import com.star.imagedescriber.data.local.AppDatabase;
import com.star.imagedescriber.data.local.entity.DescriptionEntity;
import com.star.imagedescriber.data.local.entity.ImageGenerationEntity;
import com.star.imagedescriber.data.local.entity.ImageToPromptEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {
    @Test
    public void eachHistoryKeepsOnlyItsNewestRowsNewestFirst() {
        AppDatabase database = AiImageDescriberApplication.getInstance().getDatabase();
        // This is two more than the limit, so the two oldest rows, with timestamps 0 and 1, must
        // be trimmed; with a limit of N, timestamps N+1 down to 2 remain.
        int saved = DescriptionDao.HISTORY_SIZE + 2;
        for (int i = 0; i < saved; i++) {
            // Each insert is chained to its table's delete, so trimming runs after every row, and
            // blockingAwait finishes the whole chain before the next timestamp is written.
            database.descriptionDao().insertDescription(new DescriptionEntity("d" + i, "p", "detail", "en", i))
                    .andThen(database.descriptionDao().deleteOldDescriptions())
                    .andThen(database.imageToPromptDao().insertImagePrompt(new ImageToPromptEntity("p" + i, "p", "flux", "en", i)))
                    .andThen(database.imageToPromptDao().deleteOldImagePrompt())
                    .andThen(database.imageGenerationDao().insertImageGeneration(new ImageGenerationEntity("g" + i, "p", "u", "1024x1024", i)))
                    .andThen(database.imageGenerationDao().deleteOldImageGenerations())
                    .subscribeOn(Schedulers.io())
                    .blockingAwait();
        }
        List<DescriptionEntity> descriptions = database.descriptionDao().getLatestDescriptions().subscribeOn(Schedulers.io()).blockingGet();
        List<ImageToPromptEntity> prompts = database.imageToPromptDao().getLatestImagePrompt().subscribeOn(Schedulers.io()).blockingGet();
        List<ImageGenerationEntity> images = database.imageGenerationDao().getLatestImageGenerations().subscribeOn(Schedulers.io()).blockingGet();
        for (List<?> rows : List.of(descriptions, prompts, images)) {
            // The test holds all three tables to the same DescriptionDao.HISTORY_SIZE limit.
            assertEquals(DescriptionDao.HISTORY_SIZE, rows.size());
        }
        // Newest first: index 0 holds the last timestamp, saved - 1, and the last index holds 2,
        // the oldest row that survives.
        assertEquals(saved - 1, descriptions.get(0).getTimestamp());
        assertEquals(2, descriptions.get(DescriptionDao.HISTORY_SIZE - 1).getTimestamp());
        assertEquals(saved - 1, prompts.get(0).getTimestamp());
        assertEquals(2, prompts.get(DescriptionDao.HISTORY_SIZE - 1).getTimestamp());
        assertEquals(saved - 1, images.get(0).getTimestamp());
        assertEquals(2, images.get(DescriptionDao.HISTORY_SIZE - 1).getTimestamp());
    }
}
