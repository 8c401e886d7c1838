/*
 * Application subclass that adds no behaviour of its own.
 */
package com.caltario.baselibrary.base.core;

import android.app.Application;

public class BaseApplication extends Application {
}
