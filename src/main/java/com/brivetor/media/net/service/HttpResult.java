/*
 * Envelope that Gson fills from API answers: code (0 is success to callers here), message, server
 * time and typed payload.
 */
package com.brivetor.media.net.service;

public class HttpResult<T> {
    private int code;
    private String msg;
    private long time;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public T getData() {
        return data;
    }
}
