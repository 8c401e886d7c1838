/*
 * Base activity that runs a fixed setup order in onCreate. The order is initFirst, then the
 * layout, then the optional title toolbar, then initView, then setListener. Afterwards the
 * activity registers itself with AppManager. Each IDialog call is forwarded to one BaseDialog,
 * created lazily and reused for the activity's lifetime. When getUseEventBus returns true, the
 * activity registers with the default EventBus in onStart and unregisters in onDestroy. It also
 * provides navigation helpers that start activities for a result, and toolbar click hooks that
 * subclasses can override.
 */
package com.caltario.baselibrary.base.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.caltario.baselibrary.R;
import com.caltario.baselibrary.base.AppManager;
import com.caltario.baselibrary.log.LogHelper;
import com.caltario.baselibrary.util.KeyboardUtils;
import com.caltario.baselibrary.util.StatusBarUtils;
import com.caltario.baselibrary.widget.toolbar.TitleToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, IDialog {
    /**
     * Simple class name of the concrete subclass, used as the log tag. It is set at the start of
     * onCreate.
     */
    protected String tag;
    protected boolean isOnNetwork = true;
    /**
     * The thread that ran onCreate, which Android uses as the main thread.
     */
    protected Thread mUiThread;
    protected TitleToolBar toolBar;
    /**
     * Set only by initToolBar, so it stays 0 when getUseToolbar returns false.
     */
    protected int mStatusColor;
    /**
     * One shared BaseDialog per activity. All IDialog methods create it on first use, so canWait
     * and showProgressDialog(int) act on the progress dialog opened by an earlier call.
     */
    private BaseDialog dialog;

    /**
     * 是否使用EventBus
     *
     * @return true or false
     */
    protected abstract boolean getUseEventBus();

    /**
     * 加载布局文件ID
     *
     * @return layout ID
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void setListener();

    /**
     * 在调用init初始化之前，可以在这个方法中初始化一些参数
     */
    protected abstract void initFirst();

    /**
     * 是否使用ToolBar：true——使用，false——不使用
     *
     * @return true or false
     */
    protected abstract boolean getUseToolbar();
    // --------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = this.getClass().getSimpleName();
        mUiThread = Thread.currentThread();
        // initFirst runs before any view exists, so anything initView needs, such as a presenter,
        // must be prepared there.
        initFirst();
        // A layout id of 0 or below skips all view setup, including initView and setListener; only
        // a debug log is written.
        if (getLayoutId() > 0) {
            if (getUseToolbar()) {
                // The toolbar variant sets a wrapper layout and inflates the subclass layout into
                // it. initToolBar then reads the status color before initView runs, so initView
                // can use mStatusColor.
                setContentView(R.layout.activity_base);
                initContentView();
                initToolBar();
            } else {
                setContentView(getLayoutId());
            }
            initView();
            setListener();
        } else {
            LogHelper.d(tag, "布局文件未设置");
        }
        // The activity is registered even when no layout was set. onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * 创建自定义的titlebar
     */
    public void initToolBar() {
        toolBar = findViewById(R.id.tb_toolbar);
        mStatusColor = StatusBarUtils.getStatusColor(this);
        toolBar.setBackgroundColor(mStatusColor);
        // Clicks on the toolbar's left and right views are routed to the overridable
        // toolBarLeftClick and toolBarRightClick.
        toolBar.setViewClick(new TitleToolBar.IViewClick() {
            @Override
            public void onLeftViewClick() {
                toolBarLeftClick();
            }

            @Override
            public void onRightViewClick() {
                toolBarRightClick();
            }
        });
    }

    /**
     * 初始化内容区域
     */
    public void initContentView() {
        LinearLayout mContent = findViewById(R.id.ll_base_root);
        // With attachToRoot set to true, the subclass layout becomes a child of the wrapper's
        // LinearLayout instead of replacing the content view.
        LayoutInflater.from(this).inflate(getLayoutId(), mContent, true);
    }

    @Override
    public void alert(String title, String msg) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.alert(title, msg);
    }

    @Override
    public void showWait(String title, String msg) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showWait(title, msg);
    }

    @Override
    public void canWait() {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.canWait();
    }

    @Override
    public void showSingleDialog(String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showSingleDialog(title, items, listener);
    }

    @Override
    public void showSingleDialog(String title, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showSingleDialog(title, items, checkedItem, listener, listenerYes, listenerNo);
    }

    @Override
    public void showYesNoDialog(String title, String msg, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showYesNoDialog(title, msg, listenerYes, listenerNo);
    }

    @Override
    public void showMultiDialog(String title, CharSequence[] items, boolean[] checkedItem, DialogInterface.OnMultiChoiceClickListener listener, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showMultiDialog(title, items, checkedItem, listener, listenerYes, listenerNo);
    }

    @Override
    public void showProgressDialog(String title, String msg, int maxCount) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showProgressDialog(title, msg, maxCount);
    }

    @Override
    public void showProgressDialog(int progress) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showProgressDialog(progress);
    }

    @Override
    public void showConfigDialog(String title, EditText et, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showConfigDialog(title, et, listenerYes, listenerNo);
    }
    // ----------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, so isRegistered prevents a
        // second registration, which EventBus would reject.
        if (getUseEventBus()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Subscribe
    public void onEvent(BaseEvent bEvent) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistration happens in onDestroy, not onStop, so a stopped activity still receives
        // events.
        if (getUseEventBus()){
            EventBus.getDefault().unregister(this);
        }
        AppManager.getAppManager().removeActivity(this);
    }
    // --------------------------------------------------------------------------------------------

    public void hideSoftInput() {
        KeyboardUtils.hideSoftInput(this);
    }

    public void gotoActivity(Class<?> targetActivity) {
        gotoActivity(targetActivity, null);
    }

    public void gotoActivity(Class<?> targetActivity, Bundle bundle) {
        gotoActivity(targetActivity, bundle, 0);
    }

    /**
     * flag is passed as the request code, not as Intent flags. The shorter overloads pass 0.
     */
    public void gotoActivity(Class<?> targetActivity, Bundle bundle, int flag) {
        Intent intent = new Intent(this, targetActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, flag);
    }

    public void toolBarLeftClick() {
        // By default the left toolbar view closes the activity. The right view does nothing unless
        // overridden.
        finish();
    }

    public void toolBarRightClick() {

    }
}
