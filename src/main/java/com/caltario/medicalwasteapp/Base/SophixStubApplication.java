/*
 * Stub application that sets up Sophix hot-patching as soon as the base context is attached, and
 * names MyApplication as the real application through the SophixEntry stub class. It passes the
 * package's version name to the patch manager. It installs a load listener that logs success on
 * code 1, sends a local broadcast on codes 9 and 12, and logs any other code together with its
 * info.
 */
package com.caltario.medicalwasteapp.Base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * 本类继承SophixApplication，SophixApplication主要就是帮助调用真正的Application
 */
public class SophixStubApplication extends SophixApplication {
    private final String TAG = "SophixStubApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so patch setup happens before the application's
        // normal startup.
        initSophix();
    }

    /**
     * Created lazily inside the listener the first time code 9 or 12 arrives.
     */
    private LocalBroadcastManager localBroadcastManager;


    private void initSophix() {
        // getAppVersionName returns null on failure. The direct lookup below overwrites this
        // value, and if that lookup throws, the first value is kept.
        String appVersion = getAppVersionName(this);
        try {
            appVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
        }
        final SophixManager instance = SophixManager.getInstance();
        instance.setContext(this)
                .setAppVersion(appVersion)
                .setEnableDebug(false)
                .setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        if (code == 1) {
                            Log.i(TAG, "sophix load patch success!");
                        } else if (code == 9 || code == 12) {//  在加载补丁后通知重启
                            if (localBroadcastManager == null) {
                                localBroadcastManager =
                                        LocalBroadcastManager.getInstance(SophixStubApplication.this);
                            }
                            // Receivers must register with the LocalBroadcastManager for this
                            // exact action string. The "key" extra carries the code, 9 or 12.
                            Intent intent = new Intent("com.nyl.orderlybroadcast.AnotherBroadcastReceiver");
                            intent.putExtra("key", code);
                            localBroadcastManager.sendBroadcast(intent);
                        } else {
                            Log.i(TAG, "code==" + code + info);
                        }
                    }
                }).initialize();
    }

    /**
     * 获取apk版本号
     *
     * @param ctx
     * @return version number
     */
    public static String getAppVersionName(Context ctx) {
        // Stays null when the package lookup throws; the exception is logged, not rethrown.
        String versionName = null;
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    // 此处包名.类名请务必指定正确，切勿遗漏。
    @SophixEntry(MyApplication.class)
    static class RealApplicationStub {

    }
}
