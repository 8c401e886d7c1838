// Small replacement for the app-update library's UpdateCallback: the app overrides the steps it needs.
package com.vector.update_app;

public class UpdateCallback {
    protected UpdateAppBean parseJson(String json) {
        return new UpdateAppBean();
    }

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
    }

    protected void noNewApp(String error) {
    }
}
