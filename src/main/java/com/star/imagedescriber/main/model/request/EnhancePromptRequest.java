/*
 * Gson serializes the prompt field as the JSON body's only key.
 */
package com.star.imagedescriber.main.model.request;

/**
 * A prompt to enhance.
 */
public class EnhancePromptRequest {
    private final String prompt;

    public EnhancePromptRequest(String prompt) {
        this.prompt = prompt;
    }
}
