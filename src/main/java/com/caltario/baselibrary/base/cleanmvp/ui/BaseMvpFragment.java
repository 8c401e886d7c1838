/*
 * Fragment counterpart of the MVP activity base. BaseFragment.onCreate calls initFirst, which
 * builds the presenter and navigator through the abstract factories. The presenter receives this
 * fragment as its UI in onStart and loses it in onDestroy. getPresenter creates the presenter
 * lazily and throws if none can be made. setPresenter lets a subclass inject a presenter instead.
 */
package com.caltario.baselibrary.base.cleanmvp.ui;

import com.caltario.baselibrary.base.cleanmvp.presenter.BaseNavigator;
import com.caltario.baselibrary.base.cleanmvp.presenter.BasePresenter;
import com.caltario.baselibrary.base.cleanmvp.presenter.IBaseUI;
import com.caltario.baselibrary.base.core.BaseFragment;

public abstract class BaseMvpFragment<P extends BasePresenter, N extends BaseNavigator> extends BaseFragment implements IBaseUI {
    protected P presenter = null;
    private N navigator;

    /**
     * Falls back to createPresenter when the field is still null. It throws rather than returning
     * null, so callers need no null check.
     */
    protected P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter == null) {
            throw new NullPointerException("presenter is null ! you should create a presenter.");
        }
        return presenter;
    }

    @Override
    protected void initFirst() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (navigator == null) {
            navigator = createNavigator();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.detachUI(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart, so the presenter is attached again after each stop. Only
        // onDestroy detaches it.
        if (presenter != null)
            presenter.attachUI(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null)
            presenter.onStop();
    }

    /**
     * A presenter injected here before initFirst runs is kept, because initFirst calls
     * createPresenter only when the field is null.
     */
    protected void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    protected abstract P createPresenter();

    protected abstract N createNavigator();
}
