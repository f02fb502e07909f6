/*
 * Gson fills all three fields by name. data takes the type that each ApiService method declares.
 */
package com.star.imagedescriber.network;

/**
 * The API's envelope: code 0 carries data, any other code an error message.
 */
public class BaseResult<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {return code;}
    public String getMessage() {return message;}
    public T getData() {return data;}
}
