/*
 * Gson fills img_url by field name, so the field must match the JSON key.
 */
package com.star.imagedescriber.main.model;

/**
 * The API's answer to an image generation: where the image can be fetched.
 */
public class GenerateImageModel {
    private String img_url;

    public String getImg_url() {return img_url;}
}
