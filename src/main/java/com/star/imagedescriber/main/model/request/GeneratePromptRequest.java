/*
 * An immutable body for the image-to-prompt call. Gson writes image, style and language under
 * those field names.
 */
package com.star.imagedescriber.main.model.request;

/**
 * An image (data URI) to turn into a prompt of the given style and language.
 */
public class GeneratePromptRequest {
    private final String image;
    private final String style;
    private final String language;

    public GeneratePromptRequest(String image, String style, String language) {
        this.image = image;
        this.style = style;
        this.language = language;
    }
}
