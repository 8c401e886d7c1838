/*
 * A Toolbar that inflates its own layout of left text, a title row with a progress bar, and right
 * text, and implements IToolBar by forwarding each call to those child views. Both constructors
 * look up the views before wiring clicks, so every setter can rely on them. Taps on the left or
 * right text go to an optional IViewClick listener, which may be set or replaced at any time.
 */
package com.caltario.baselibrary.widget.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caltario.baselibrary.R;

public class TitleToolBar extends Toolbar implements IToolBar {

    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ProgressBar pbProgress;
    private LinearLayout llTitle;

    /**
     * Null until setViewClick is called; the click handlers check for null, so earlier taps do
     * nothing.
     */
    private IViewClick viewClick;

    public TitleToolBar(Context context) {
        super(context);
        initView();
        setClick();
    }

    /**
     * Both constructors inflate the layout and attach the click listeners. setClick must follow
     * initView because it uses tvLeft and tvRight.
     */
    public TitleToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setClick();
    }

    private void initView() {
        // Passing this as the root attaches the inflated views to the toolbar itself, which is why
        // findViewById below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_bar, this);
        tvLeft = findViewById(R.id.tv_toolbar_left);
        llTitle = findViewById(R.id.ll_toolbar_title);
        pbProgress = findViewById(R.id.pb_toolbar_progress);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvRight = findViewById(R.id.tv_toolbar_right);
    }

    private void setClick() {
        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClick != null) {
                    viewClick.onLeftViewClick();
                }
            }
        });
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClick != null) {
                    viewClick.onRightViewClick();
                }
            }
        });
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTextColor(int colorId) {
        // colorId is a colour resource id, resolved to one colour value that is applied to the
        // left, right and title text.
        tvLeft.setTextColor(ContextCompat.getColor(getContext(), colorId));
        tvRight.setTextColor(ContextCompat.getColor(getContext(), colorId));
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    @Override
    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    @Override
    public void setLeftDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set
            // first; here they come from its minimum size. If no drawable is returned, the current
            // icon stays.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLeft.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void setLeftDrawable(int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            // The caller's width and height, in pixels, fix the icon size; for example, 48 and 48
            // give a 48x48 box.
            drawable.setBounds(0, 0, width, height);
            tvLeft.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void setRightText(String text) {
        tvRight.setText(text);
    }

    @Override
    public void setRightDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The icon goes in the right slot, after the text; the other three slots are cleared
            // by this call.
            tvRight.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void setRightDrawable(int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            tvRight.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void showTitleProgress() {
        pbProgress.setVisibility(VISIBLE);
    }

    @Override
    public void hideTitleProgress() {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        pbProgress.setVisibility(GONE);
    }

    @Override
    public void setTitleGravity(int gravity) {
        // Gravity is set on the title container rather than on the title text, so it positions all
        // of the container's children.
        llTitle.setGravity(gravity);
    }

    public void setViewClick(IViewClick viewClick) {
        this.viewClick = viewClick;
    }

    public interface IViewClick {
        void onLeftViewClick();

        void onRightViewClick();
    }

    @Override
    public void setLeftVisibility(int visibility) {
        tvLeft.setVisibility(visibility);
    }

    @Override
    public void setRightVisibility(int visibility) {
        tvRight.setVisibility(visibility);
    }
}
