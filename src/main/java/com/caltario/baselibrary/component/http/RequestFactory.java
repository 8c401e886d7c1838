/*
 * Hands out one lazily created RequestManager; synchronized so that concurrent first calls share a
 * single instance.
 */
package com.caltario.baselibrary.component.http;

public class RequestFactory {
    private static RequestManager manager;

    public static synchronized RequestManager getRequestManager() {
        if (manager == null) {
            manager = new RequestManager();
        }
        return manager;
    }
}
