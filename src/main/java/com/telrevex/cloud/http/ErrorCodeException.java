/*
 * IOException that carries an HTTP status code; the message joins the code and the body, while
 * getCode returns the code alone.
 */
package com.telrevex.cloud.http;

import java.io.IOException;

/**
 * HTTP 状态码不是 2xx 时抛出。
 */
public class ErrorCodeException extends IOException {

    private final int code;

    public ErrorCodeException(int code, String body) {
        super("HTTP " + code + ": " + body);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
