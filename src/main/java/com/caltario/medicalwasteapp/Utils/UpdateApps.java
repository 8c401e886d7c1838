/*
 * Checks a server for a newer app version, offers it in a custom dialog, downloads it and starts
 * the system installer. check drives the UpdateAppManager library, with MyHttpManager doing the
 * POST. The library passes the raw reply to parseJson, and when there is a new version it calls
 * hasNewApp, which opens showDiyDialog. The OK button there starts the download. Its callbacks
 * update a progress dialog and notification 12 on channel "12", and a finished download ends in
 * installApk. The constructor must run first because it prepares the notification manager, builder
 * and channel that these callbacks use.
 */
package com.caltario.medicalwasteapp.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.caltario.baselibrary.component.http.DownFileCallBack;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.R;
import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApps {
    private Activity context;
    private NotificationManager manager;
    private NotificationCompat.Builder Notificationbuilder;

    public UpdateApps(Activity context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later the notification only appears if this id matches the channel
        // created in initNotification.
        Notificationbuilder = new NotificationCompat.Builder(context, "12");
        initNotification();
    }

    private void initNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8. This one is silent and named after the package.
            NotificationChannel notificationChannel = new NotificationChannel("12", context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.canShowBadge();
            notificationChannel.setSound(null, null);
            notificationChannel.getGroup();
            notificationChannel.setBypassDnd(true);
            manager.createNotificationChannel(notificationChannel);
        }
        // A small icon is required before a notification can be posted, so it is set on every API
        // level.
        Notificationbuilder.setSmallIcon(R.mipmap.ic_launcher);
    }

    public void check(String url, Map<String, String> params) {
        Log.d("---code-----", getCode() + "");
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(context)
                //更新地址
                .setUpdateUrl(url)
                //设置请求参数
                .setParams(params)
                //实现httpManager接口的对象
                .setHttpManager(new MyHttpManager())
                .setPost(true)
                .build()
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     *
                     * @param json 网络请求后返回的json
                     * @return UpdateAppBean
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        Log.d("-----", json);

                        // Returned even when parsing fails or type is not "00". In those cases
                        // neither the update flag nor any version data is set.
                        UpdateAppBean updateAppBean = new UpdateAppBean();

                        //自定义的json
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String type = jsonObject.optString("type");
                            if (!TextUtils.isEmpty(type)) {
                                if ("00".equals(type)) {
                                    String curVer = getVersion().toLowerCase();
                                    String aim = jsonObject.optString("app_version");
                                    // If either version is empty, the update flag stays unset but
                                    // the version details below are still filled in.
                                    if (!(TextUtils.isEmpty(curVer) || TextUtils.isEmpty(aim))) {
                                        // 按点分段比较，数字段按数值（1.10.0 新于 1.9.0），缺少的段按 0（1.2 与 1.2.0 相同）
                                        String[] aimParts = aim.split("\\."), curVerParts = curVer.split("\\.");
                                        int diff = 0;
                                        // Stops at the first segment pair that differs. For
                                        // example, server 2.0.1 against local 2.0.3 compares 2
                                        // with 2, 0 with 0, then 1 with 3, which gives diff -1 and
                                        // "No".
                                        for (int i = 0; diff == 0 && i < Math.max(aimParts.length, curVerParts.length); i++) {
                                            String a = i < aimParts.length ? aimParts[i] : "0", c = i < curVerParts.length ? curVerParts[i] : "0";
                                            // Two segments are compared as numbers only when both
                                            // are all digits; otherwise case-insensitive text
                                            // order is used. So "rc2" against "rc1" gives "Yes",
                                            // and "10" against "9b" compares '1' with '9' and
                                            // comes out negative.
                                            diff = a.matches("\\d+") && c.matches("\\d+") ? Long.compare(Long.parseLong(a), Long.parseLong(c)) : a.compareToIgnoreCase(c);
                                        }
                                        // Only a strictly newer server version sets "Yes". An
                                        // equal or older one sets "No".
                                        if (diff > 0) {
                                            updateAppBean.setUpdate("Yes");
                                        } else {
                                            updateAppBean.setUpdate("No");
                                        }
                                    }

                                    updateAppBean
                                            //新版本号
                                            .setNewVersion(jsonObject.optString("app_version"))
                                            //下载地址
                                            .setApkFileUrl(jsonObject.optString("app_url"))
                                            //发布时间
                                            .setOriginRes(jsonObject.optString("publish_date"))
                                            //更新日志
                                            .setUpdateLog(jsonObject.optString("app_log"));
                                    String if_compel_update = jsonObject.optString("if_compel_update");
                                    // Any other value, including a missing field, makes the update
                                    // optional.
                                    if (!TextUtils.isEmpty(if_compel_update) && if_compel_update.equals("1")) {//0:不强制   1：强制
                                        updateAppBean.setConstraint(true);
                                    } else {
                                        updateAppBean.setConstraint(false);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the bean built so far is
                            // returned.
                            e.printStackTrace();
                        }
                        return updateAppBean;
                    }

                    /**
                     * 有新版本
                     *
                     * @param updateApp        版本信息
                     * @param updateAppManager app更新管理器
                     */
                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        //自定义对话框
                        showDiyDialog(updateApp, updateAppManager);
                    }
                });
    }

    /**
     * Only forwards to installApk, where both API-level branches live.
     */
    private void checkIsAndroidO(File filePath) {
        installApk(filePath);
    }


    /**
     * Reassigned on every showDiyDialog call. The button listeners dismiss whichever dialog this
     * field holds when they are clicked.
     */
    AlertDialog dialog;
    AlertDialog.Builder builder;

    /**
     * 自定义版本更新对话框
     *
     * @param updateApp        版本信息
     * @param updateAppManager app更新管理器
     */
    private void showDiyDialog(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        builder = new AlertDialog.Builder(context);
        // Not cancelable, so back and outside taps do nothing. For a mandatory update the cancel
        // button is also hidden, which leaves download as the only choice.
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_update, null);
        builder.setView(view).create();
        dialog = builder.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Four fifths of the screen width using integer division; for example, 1080 / 5 * 4 = 864.
        // It is applied to the window of the dialog already shown.
        params.width = context.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        TextView tv_alert_version = view.findViewById(R.id.tv_alert_version);
        TextView tv_alert_time = view.findViewById(R.id.tv_alert_time);
        TextView tv_alert_description = view.findViewById(R.id.tv_alert_description);
        tv_alert_version.setText(updateApp.getNewVersion());
        tv_alert_time.setText(updateApp.getOriginRes());
        // The update log is read as HTML. The compact mode flag exists only from Android 7.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_alert_description.setText(Html.fromHtml(updateApp.getUpdateLog(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_alert_description.setText(Html.fromHtml(updateApp.getUpdateLog()));
        }
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        TextView tv_app_name = view.findViewById(R.id.tv_app_name);
        PackageManager pm = context.getPackageManager();
        tv_app_name.setText(context.getApplicationInfo().loadLabel(pm).toString());
        if (updateApp.isConstraint()) {
            btn_cancel.setVisibility(View.GONE);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //下载新版本，自定义下载进度对话框
                HProgressDialogUtils.showHorizontalProgressDialog(context, "下载进度", false);
                // The update dialog closes once the progress dialog is up, so only the progress
                // dialog remains on screen.
                dialog.dismiss();
                updateAppManager.download(new DownloadService.DownloadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        // The float progress is truncated to a whole percent. It drives both the
                        // progress dialog and notification 12 against a maximum of 100, matching
                        // the fixed total of 100 reported by MyHttpManager.download.
                        int percent = (int) progress;
                        HProgressDialogUtils.setProgress(percent);
                        Notificationbuilder.setProgress(100, percent, false);
                        Notificationbuilder.setContentTitle("版本下载");
                        Notificationbuilder.setContentText("下载中，请稍等");
                        manager.notify(12, Notificationbuilder.build());
                    }

                    @Override
                    public void setMax(long total) {

                    }

                    @Override
                    public boolean onFinish(File file) {
                        // Clears notification 12 and the progress dialog before the file goes to
                        // the installer.
                        manager.cancel(12);
                        HProgressDialogUtils.cancel();
                        checkIsAndroidO(file);
                        return false;
                    }

                    @Override
                    public void onError(String msg) {
                        // Failure clears the same notification and dialog as success, then shows a
                        // short toast.
                        HProgressDialogUtils.cancel();
                        manager.cancel(12);
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean onInstallAppAndAppOnForeground(File file) {
                        return false;
                    }
                });
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 以下为版本更新需要用到的方法
     */

    private String getVersion() {
        // Stays null when the package cannot be found.
        String localVerName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            localVerName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVerName;
    }

    public int getCode() {
        // Stays 0 when the package cannot be found.
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getAppName() {
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The name is read from the application's label resource.
            int res = pi.applicationInfo.labelRes;
            appName = context.getResources().getString(res);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 安装APK文件
     *
     * @param filePath
     */
    private void installApk(File filePath) {
        // A null file shows a toast instead of installing.
        if (filePath != null) {
            Intent intent = new Intent();
            // Before Android 7 a plain file Uri is used. From Android 7 on, a file Uri may not be
            // passed to another app, so FileProvider supplies a content Uri.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.fromFile(filePath), "application/vnd.android.package-archive");
            } else {
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", filePath);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                //对目标应用授权该Uri所代表的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            }
            // Added after setFlags because setFlags replaces every flag set before it, and
            // NEW_TASK would otherwise be lost.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
            // The app process ends right after the installer is launched, so nothing after this
            // call runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Toast.makeText(context, "安装包解析异常,稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 该类提供网络请求
     */
    private class MyHttpManager implements HttpManager {

        /**
         * @param url      get请求地址
         * @param params   get请求参数
         * @param callBack 请求返回数据回调
         */
        @Override
        public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {

        }

        /**
         * @param url      post请求地址
         * @param params   post请求参数
         * @param callBack 请求返回数据回调
         */
        @Override
        public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
            // Copies each entry of the library's map into the request library's own parameter
            // type.
            final RequestParams requestParams = new RequestParams();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.putParam(entry.getKey(), entry.getValue());
            }
            // The raw reply string goes straight to callBack for parseJson. On failure only the
            // exception message is passed on.
            RequestFactory.getRequestManager().post(url, requestParams, new StringRequestCallback() {
                @Override
                public void onSuccess(String s) {
                    callBack.onResponse(s);
                }

                @Override
                public void onFailure(Throwable e) {
                    callBack.onError(e.getMessage());
                }
            });
        }

        /**
         * 下载
         *
         * @param url      下载地址
         * @param path     下载到某个路径
         * @param fileName 下载文件名
         * @param callback 下载回调
         */
        @Override
        public void download(@NonNull String url, @NonNull final String path, @NonNull String fileName, @NonNull final FileCallback callback) {
            // fileName is not used here. DownFileCallBack receives path and getAppName() instead.
            RequestFactory.getRequestManager().downFile(url, new DownFileCallBack(path, getAppName()) {
                @Override
                protected void onProgress(int progress, long current, long total) {
                    // Progress is reported against a fixed total of 100.
                    callback.onProgress(progress, 100);
                }

                @Override
                protected void onSuccess(File file) {
                    callback.onResponse(file);
                }

                @Override
                protected void onFailure(Throwable e) {
                    callback.onError(e.getMessage());
                }
            });
        }
    }
}
