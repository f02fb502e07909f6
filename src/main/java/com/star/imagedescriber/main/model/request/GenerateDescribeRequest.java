/*
 * An immutable body for the describe call. Gson writes the three fields under their own names, so
 * renaming a field changes the JSON key the server receives.
 */
package com.star.imagedescriber.main.model.request;

/**
 * An image (data URI) to describe, the question or description type, and the answer's language.
 */
public class GenerateDescribeRequest {
    private final String image;
    private final String question;
    private final String language;

    public GenerateDescribeRequest(String image, String question, String language) {
        this.image = image;
        this.question = question;
        this.language = language;
    }
}
