/*
 * A Room database over the three history tables that hands out one DAO per table. Its single
 * instance is built in the Application class.
 */
package com.star.imagedescriber.data.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.star.imagedescriber.data.local.entity.DescriptionEntity;
import com.star.imagedescriber.data.local.entity.ImageGenerationEntity;
import com.star.imagedescriber.data.local.entity.ImageToPromptEntity;

import app.dao.DescriptionDao;
import app.dao.ImageGenerationDao;
import app.dao.ImagePromptDao;

/**
 * Changing an entity's columns needs a higher version and a migration, or Room fails to open the
 * existing file.
 */
@Database(entities = {DescriptionEntity.class, ImageToPromptEntity.class, ImageGenerationEntity.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DescriptionDao descriptionDao();

    public abstract ImagePromptDao imageToPromptDao();

    public abstract ImageGenerationDao imageGenerationDao();
}
