/*
 * Gson fills prompt by field name. Both the describe and image-to-prompt calls answer with this
 * model.
 */
package com.star.imagedescriber.main.model;

/**
 * The API's answer: the generated text.
 */
public class GenerateDescribeModel {
    private String prompt;

    public String getPrompt() {return prompt;}
}
