/*
 * Subclasses receive either the response body text or the failure throwable.
 */
package com.caltario.baselibrary.component.http;

/**
 * 请求回调，在主线程执行，每个请求只回调一次
 */
public abstract class StringRequestCallback {

    protected abstract void onSuccess(String body);

    protected abstract void onFailure(Throwable t);
}
