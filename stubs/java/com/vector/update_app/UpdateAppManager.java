// Small replacement for the app-update library's UpdateAppManager: check and download through the app's HttpManager.
package com.vector.update_app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.Map;

public class UpdateAppManager {
    private Activity activity;
    private String updateUrl;
    private Map<String, String> params;
    private HttpManager httpManager;
    private boolean post;
    private UpdateAppBean updateApp;

    public void checkNewApp(final UpdateCallback callback) {
        HttpManager.Callback result = new HttpManager.Callback() {
            @Override
            public void onResponse(String json) {
                updateApp = callback.parseJson(json);
                if (updateApp != null && updateApp.isUpdate()) {
                    callback.hasNewApp(updateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
            }
        };
        if (post) {
            httpManager.asyncPost(updateUrl, params, result);
        } else {
            httpManager.asyncGet(updateUrl, params, result);
        }
    }

    /**
     * Downloads straight through the app's HttpManager, with no service or notification as the
     * real library uses. The file goes into a folder named by the new version under the external
     * cache dir, or the internal cache when that is null. It needs checkNewApp to have set
     * updateApp first. The installer starts only when onFinish returns true, and
     * onInstallAppAndAppOnForeground is never called.
     */
    public void download(final DownloadService.DownloadCallback callback) {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        File folder = new File(dir, updateApp.getNewVersion());
        folder.mkdirs();
        String url = updateApp.getApkFileUrl();
        callback.onStart();
        httpManager.download(url, folder.getAbsolutePath(), url.substring(url.lastIndexOf('/') + 1),
                new HttpManager.FileCallback() {
                    @Override
                    public void onProgress(float progress, long total) {
                        callback.setMax(total);
                        callback.onProgress(progress, total);
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onResponse(File file) {
                        if (callback.onFinish(file)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    public static class Builder {
        private final UpdateAppManager manager = new UpdateAppManager();

        public Builder setActivity(Activity activity) {
            manager.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            manager.updateUrl = updateUrl;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            manager.params = params;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            manager.httpManager = httpManager;
            return this;
        }

        public Builder setPost(boolean post) {
            manager.post = post;
            return this;
        }

        public UpdateAppManager build() {
            return manager;
        }
    }
}
