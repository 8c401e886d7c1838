/*
 * Declares what callers can change on a title bar: the text, icons and visibility of its left and
 * right items, the title and its gravity, one colour for all its text, and a progress indicator by
 * the title.
 */
package com.caltario.baselibrary.widget.toolbar;

public interface IToolBar {
    void setLeftVisibility(int visibility);

    /**
     * 设置标题
     */
    void setTitle(String title);

    /**
     * 设置所有文本颜色
     */
    void setTextColor(int colorId);

    /**
     * 设置左边文字
     */
    void setLeftText(String text);

    /**
     * 设置左边图标
     */
    void setLeftDrawable(int resId);

    /**
     * Unlike the one-argument form, this takes an explicit icon size.
     */
    void setLeftDrawable(int resId, int width, int height);

    /**
     * 设置右边文字
     */
    void setRightText(String text);

    /**
     * 设置右边图标
     */
    void setRightDrawable(int resId);

    void setRightDrawable(int resId, int width, int height);

    void setRightVisibility(int visibility);

    /**
     * 显示标题进度条
     */
    void showTitleProgress();

    /**
     * 隐藏标题进度条
     */
    void hideTitleProgress();

    /**
     * 标题布局位置
     */
    void setTitleGravity(int gravity);
}
