/*
 * Ties a subclass's presenter and navigator to the lifecycle that BaseActivity drives.
 * BaseActivity.onCreate calls initFirst before any layout work, so both objects are built through
 * the abstract factories before initView runs. The presenter is given this activity as its UI in
 * onStart and loses it in onDestroy. Stop and trim-memory events are forwarded to the presenter in
 * between. getPresenter also builds the presenter lazily if it is needed before initFirst runs.
 */
package com.caltario.baselibrary.base.cleanmvp.ui;

import android.os.Bundle;

import com.caltario.baselibrary.base.cleanmvp.presenter.BaseNavigator;
import com.caltario.baselibrary.base.cleanmvp.presenter.BasePresenter;
import com.caltario.baselibrary.base.cleanmvp.presenter.IBaseUI;
import com.caltario.baselibrary.base.core.BaseActivity;

public abstract class BaseMvpActivity<P extends BasePresenter, N extends BaseNavigator> extends BaseActivity implements IBaseUI {
    protected P presenter = null;
    protected N navigator;

    /**
     * Creates the presenter through createPresenter if initFirst has not yet done so. If the
     * factory returns null, this throws NullPointerException instead of returning null, so callers
     * of this method never receive null.
     */
    protected P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter == null) {
            throw new NullPointerException("中间人为空!");
        }
        return presenter;
    }

    @Override
    protected void initFirst() {
        // Each object is created only while its field is still null, so a value a subclass
        // assigned earlier is kept.
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (navigator == null) {
            navigator = createNavigator();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every hook checks for null because the presenter field is null until createPresenter
        // returns a value.
        if (presenter != null)
            presenter.detachUI(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so the presenter gets the UI back each time the activity
        // returns from being stopped. It is detached only once, in onDestroy.
        if (presenter != null)
            presenter.attachUI(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null)
            presenter.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (presenter != null)
            presenter.onTrimMemory(level);
    }

    protected abstract P createPresenter();

    protected abstract N createNavigator();
}
