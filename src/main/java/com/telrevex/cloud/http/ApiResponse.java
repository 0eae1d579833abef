/*
 * Envelope for a server reply: status code, message and typed payload.
 */
package com.telrevex.cloud.http;

public class ApiResponse<T> {
    //0:成功
    //20:强制退出
    public int code = -1;
    public String message;
    public T data;
}
