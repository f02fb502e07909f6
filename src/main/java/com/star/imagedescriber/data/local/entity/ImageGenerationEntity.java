/*
 * A Room row for one image generation, keyed by a string id the caller supplies. The DAO orders
 * and trims these rows by timestamp.
 */
package com.star.imagedescriber.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Room table "image_generations": one generated image with the prompt and size it was made from.
 */
@Entity(tableName = "image_generations")
public class ImageGenerationEntity {
    @PrimaryKey
    @NonNull
    public String id;
    public String prompt;
    public String imageUrl;
    public String size;
    public long timestamp;

    @Ignore
    public boolean state;

    public ImageGenerationEntity(@NonNull String id, String prompt, String imageUrl, String size, long timestamp) {
        this.id = id;
        this.prompt = prompt;
        this.imageUrl = imageUrl;
        this.size = size;
        this.timestamp = timestamp;
    }

    public String getPrompt() {return prompt;}
    public String getImageUrl() {return imageUrl;}
    public String getSize() {return size;}
    public long getTimestamp() {return timestamp;}

    public boolean isState() {return state;}
}
