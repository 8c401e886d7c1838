// Stand-in for the hot-fix SDK's SophixApplication: starts the application class named by @SophixEntry.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

public class SophixApplication extends Application {
    private Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (Class<?> c : getClass().getDeclaredClasses()) {
            SophixEntry entry = c.getAnnotation(SophixEntry.class);
            if (entry == null) {
                continue;
            }
            try {
                realApplication = (Application) entry.value().getDeclaredConstructor().newInstance();
                Method attach = Application.class.getDeclaredMethod("attach", Context.class);
                attach.setAccessible(true);
                attach.invoke(realApplication, base);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (realApplication != null) {
            realApplication.onCreate();
        }
    }
}
