/*
 * Gives presenters a single ui reference, set by attachUI and cleared by detachUI only for that
 * same instance, plus empty lifecycle hooks to override.
 */
package com.caltario.baselibrary.base.cleanmvp.presenter;

/**
 * Holds the attached UI until it is detached.
 */
public abstract class BasePresenter<V extends IBaseUI> {
    protected V ui;

    public void attachUI(V ui) {
        this.ui = ui;
    }

    public void detachUI(V ui) {
        if (this.ui == ui) {
            this.ui = null;
        }
    }

    public void onStop() {
    }

    public void onTrimMemory(int level) {
    }
}
