/*
 * Application subclass whose startup runs the base application's setup, then registers
 * PgyCrashManager crash collection and initialises Utils with this context.
 */
package com.caltario.medicalwasteapp.Base;

import com.caltario.baselibrary.base.core.BaseApplication;
import com.caltario.baselibrary.util.Utils;
import com.pgyersdk.crash.PgyCrashManager;

public class MyApplication extends BaseApplication {

    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 蒲公英崩溃收集
        PgyCrashManager.register();

        //初始化工具类
        Utils.init(this);
    }
}
