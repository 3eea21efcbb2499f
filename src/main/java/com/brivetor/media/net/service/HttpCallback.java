/*
 * Callbacks for a request; HttpMethod runs them on the main thread.
 */
package com.brivetor.media.net.service;

public interface HttpCallback<T> {
    void onSuccess(T t);

    void onFail(String msg);
}
