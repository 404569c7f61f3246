/*
 * Stand-in for the Kakao SDK (com.kakao.network.callback), which no Maven registry serves.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
