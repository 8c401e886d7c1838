/*
 * Callback for RequestManager.downFile, which reads path and fileName to place the file;
 * onProgress may come several times before exactly one onSuccess or onFailure.
 */
package com.caltario.baselibrary.component.http;

import java.io.File;

/**
 * 下载回调，在主线程执行；文件保存为 path/fileName
 */
public abstract class DownFileCallBack {
    final String path;
    final String fileName;

    public DownFileCallBack(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    /**
     * @param progress 百分比 0-100
     */
    protected abstract void onProgress(int progress, long current, long total);

    protected abstract void onSuccess(File file);

    protected abstract void onFailure(Throwable e);
}
