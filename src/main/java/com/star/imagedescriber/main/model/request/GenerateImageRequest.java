/*
 * A mutable body for image generation. Fields left unset stay null, and Gson omits null fields
 * from the JSON by default.
 */
package com.star.imagedescriber.main.model.request;

/**
 * A prompt and an image size ("1024x1024") to generate an image from.
 */
public class GenerateImageRequest {
    private String prompt;
    private String size;

    public void setPrompt(String prompt) {this.prompt = prompt;}
    public void setSize(String size) {this.size = size;}
}
