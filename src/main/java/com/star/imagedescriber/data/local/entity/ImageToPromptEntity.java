/*
 * Room entity for the image_to_prompt table: a string key, prompt text, type, language and a long
 * timestamp. It has the same columns as the descriptions entity but is stored in its own table,
 * plus a state flag kept only in memory.
 */
package com.star.imagedescriber.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "image_to_prompt")
public class ImageToPromptEntity {
    @PrimaryKey
    @NonNull
    public String id;
    public String prompt;
    public String type;
    public String language;
    public long timestamp;

    @Ignore
    public boolean state;

    /**
     * Room builds rows through this constructor, matching parameter names to the column fields.
     */
    public ImageToPromptEntity(@NonNull String id,
                               String prompt,
                               String type,
                               String language,
                               long timestamp) {
        this.id = id;
        this.prompt = prompt;
        this.type = type;
        this.language = language;
        this.timestamp = timestamp;
    }

    // Getters and setters
    @NonNull
    public String getId() {return id;}

    public String getPrompt() {return prompt;}
    public String getType(){return type;}
    public String getLanguage(){return language;}
    public long getTimestamp() {return timestamp;}

    public void setId(@NonNull String id) {this.id = id;}
    public void setPrompt(String prompt) {this.prompt = prompt;}
    public void setType(String type) { this.type = type; }
    public void setLanguage(String language) { this.language = language; }
    public void setTimestamp(long timestamp) {this.timestamp = timestamp;}

    public boolean isState() {return state;}
    public void setState(boolean state) {this.state = state;}
}
