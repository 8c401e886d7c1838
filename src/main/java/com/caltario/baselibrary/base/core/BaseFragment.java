/*
 * Base fragment that runs initFirst in onCreate and inflates its layout once, then returns that
 * same root view on later onCreateView calls. initView and initData run either as soon as the host
 * activity is created or, when lazy loading is on, the first time the fragment is both view-ready
 * and visible to the user. The isLoaded flag makes sure that pair runs at most once. The host
 * activity is cached as a BaseActivity for the navigation and keyboard helpers. When
 * getUseEventBus returns true, the fragment is registered with EventBus only between onStart and
 * onStop.
 */
package com.caltario.baselibrary.base.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caltario.baselibrary.log.LogHelper;
import com.caltario.baselibrary.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment {
    /**
     * Stays null when the host activity is not a BaseActivity, because the failed cast in onAttach
     * is caught and only logged.
     */
    public BaseActivity thisActivity;
    protected String tag;
    protected View rootView;
    /**
     * Set once initView and initData have run. It is never cleared, so a reused root view is not
     * set up a second time.
     */
    protected boolean isLoaded;
    /**
     * Last value passed to setUserVisibleHint. A later onActivityCreated reads it to decide
     * whether a lazy fragment should load immediately.
     */
    private boolean isFragmentVisible;
    private boolean isStoped;
    /**
     * True from onActivityCreated until onDestroyView. Lazy loading waits for it.
     */
    private boolean isViewReady;
    private ViewGroup mViewGroup;

    /**
     * 是否使用EventBus：true——使用，false——不使用
     *
     * @return true or false
     */
    protected abstract boolean getUseEventBus();

    /**
     * 绑定的布局文件
     *
     * @return layout id
     */
    protected abstract int getLayoutId();

    /**
     * 是否懒加载
     *
     * @return true or false
     */
    protected abstract boolean isLazyLoad();

    /**
     * 绑定view，初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 在调用init初始化之前，可以在这个方法中初始化一些参数
     */
    protected abstract void initFirst();

    // ---------------------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogHelper.d(tag, "onCreate() >> " + this.getClass().getName());
        super.onCreate(savedInstanceState);
        tag = this.getClass().getSimpleName();
        // initFirst runs before any view is created, so it can prepare state such as a presenter.
        initFirst();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // On the first call, the layout is inflated without attaching it to container, and the
        // result is cached. On later calls, for example when a pager rebuilds the view, remove
        // detaches the cached root from its old parent so it can be returned again.
        if (getLayoutId() > 0) {
            if (rootView == null) {
                if (inflater != null) {
                    rootView = inflater.inflate(getLayoutId(), container, false);
                } else {
                    remove();
                }
            } else {
                remove();
            }
        } else {
            LogHelper.d(tag, "布局文件未设置");
        }
        // Clears the stopped flag, because a new view is being handed out.
        isStoped = false;
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(tag, "onActivityResult() >> " + this.getClass().getName());
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        LogHelper.d(tag, "onAttach() >> " + this.getClass().getName());
        super.onAttach(context);
        try {
            // getActivity is cast to BaseActivity. Any failure is caught so attaching still
            // succeeds.
            thisActivity = (BaseActivity) getActivity();
        } catch (Exception e) {
            LogHelper.e(tag, "onAttach() >> " + e.toString());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewReady = true;
        // A fragment that is not lazy loads here every time. A lazy one loads here only if
        // setUserVisibleHint(true) arrived before the view was ready.
        if (!isLazyLoad() || isFragmentVisible) {
            isLoaded = true;
            initView();
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;
        // All three conditions must hold. Example: a pager page that becomes visible after its
        // activity was created passes here and loads. A page whose visibility arrives before
        // onActivityCreated is skipped here and loaded there instead.
        if (isLazyLoad() && isViewReady && isFragmentVisible) {
            init();
        }
    }

    /**
     * 懒加载初始化
     */
    public void init() {
        // The isLoaded guard means repeated visibility changes do not run initView and initData
        // again.
        if (!isLoaded) {
            isLoaded = true;
            initView();
            initData();
        }
    }

    @Subscribe
    public void onEvent(BaseEvent bEvent) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a visibility change while no view exists does not trigger init.
        isViewReady = false;
    }

    // --------------------------------------------------------------------------------------------

    public void hideSoftInput() {
        KeyboardUtils.hideSoftInput(thisActivity);
    }

    public void gotoActivity(Class<?> targetActivity) {
        gotoActivity(targetActivity, null);
    }

    public void gotoActivity(Class<?> targetActivity, Bundle bundle) {
        gotoActivity(targetActivity, bundle, 0);
    }

    public void gotoActivity(Class<?> targetActivity, Bundle bundle, int flag) {
        Intent intent = new Intent(thisActivity, targetActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting from the fragment sends the result back to this fragment's onActivityResult.
        // flag is used as the request code and defaults to 0.
        startActivityForResult(intent, flag);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getUseEventBus()) {
            // isRegistered prevents a second registration when onStart runs again after a stop.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isStoped = true;
        if (getUseEventBus()) {
            // The fragment unregisters on every stop, so it receives events only while started.
            // The activity base, by contrast, stays registered until onDestroy.
            EventBus.getDefault().unregister(this);
        }
    }

    public void remove() {
        try {
            // The cached root view may still be a child of the container from an earlier
            // onCreateView. It must be detached before it can be returned again. Any exception
            // here is logged, not thrown.
            mViewGroup = (ViewGroup) rootView.getParent();
            if (mViewGroup != null) {
                LogHelper.d(tag, "remove() remove-->> ");
                mViewGroup.removeView(rootView);
            }
        } catch (Exception e) {
            LogHelper.e(tag, e.toString());
        }
    }

}
