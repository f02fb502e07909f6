/*
 * Unchecked, so it travels as an onError Throwable, and the API code stays readable through
 * getCode.
 */
package com.star.imagedescriber.network.exception;

/**
 * An API answer with a non-zero code.
 */
public class ApiException extends RuntimeException {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {return code;}
}
