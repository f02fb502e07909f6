/*
 * Gson fills prompt from the response data by matching the field name.
 */
package com.star.imagedescriber.main.model;

/**
 * The API's answer: the generated text.
 */
public class EnhancePromptModel {
    private String prompt;

    public String getPrompt() {return prompt;}
}
