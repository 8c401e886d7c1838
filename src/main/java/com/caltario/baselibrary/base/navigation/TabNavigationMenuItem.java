/*
 * Holds the look of one tab button: label, unselected and selected icon resources, label colors as
 * strings for Color.parseColor, and the badge flag and text. BaseTabNavigationActivity reads these
 * when it builds the bar, on every tab switch and in updateBadge, so changing a field here shows
 * only at one of those points.
 */
package com.caltario.baselibrary.base.navigation;

/**
 * 类描述：底部导航条菜单项
 */

public class TabNavigationMenuItem {
    private String tabText;                  //menu文本
    private int imageUnSelect;               //未点击时图标
    private int imageSelect;                 //点击时图标
    private String textColorUnSelect;          //未点击时字体颜色
    private String textColorSelect;            //点击时字体颜色
    private boolean showBadgeView;   //是否显示角标
    private String badgeViewText;   //角标文字
    /**
     * The color parameters come unselected first, then selected.
     */
    public TabNavigationMenuItem(String tabText, int imageUnSelect, int imageSelect,String textColorUnSelect,String textColorSelect,boolean showBadgeView,String badgeViewText) {
        this.tabText = tabText;
        this.imageUnSelect = imageUnSelect;
        this.imageSelect = imageSelect;
        this.textColorSelect = textColorSelect;
        this.textColorUnSelect = textColorUnSelect;
        this.showBadgeView = showBadgeView;
        this.badgeViewText = badgeViewText;
    }
    /**
     * Both label colors default to "#000000", so the label does not change color when the tab is
     * selected.
     */
    public TabNavigationMenuItem(String tabText, int imageUnSelect, int imageSelect,boolean showBadgeView,String badgeViewText) {
        this.tabText = tabText;
        this.imageUnSelect = imageUnSelect;
        this.imageSelect = imageSelect;
        this.textColorSelect = "#000000";
        this.textColorUnSelect = "#000000";
        this.showBadgeView = showBadgeView;
        this.badgeViewText = badgeViewText;
    }
    /**
     * The empty label makes the bar hide the text and set the icon to 36dp tall.
     */
    public TabNavigationMenuItem(int imageUnSelect, int imageSelect,boolean showBadgeView,String badgeViewText) {
        this.tabText = "";
        this.imageUnSelect = imageUnSelect;
        this.imageSelect = imageSelect;
        this.textColorSelect = "#000000";
        this.textColorUnSelect = "#000000";
        this.showBadgeView = showBadgeView;
        this.badgeViewText = badgeViewText;
    }
    /**
     * The badge is off because showBadgeView keeps its default false, and the badge text stays
     * null.
     */
    public TabNavigationMenuItem(int imageUnSelect, int imageSelect) {
        this.tabText = "";
        this.imageUnSelect = imageUnSelect;
        this.imageSelect = imageSelect;
        this.textColorSelect = "#000000";
        this.textColorUnSelect = "#000000";
    }
    public String getTabText() {
        return tabText;
    }

    public void setTabText(String tabText) {
        this.tabText = tabText;
    }

    public int getImageUnSelect() {
        return imageUnSelect;
    }

    public void setImageUnSelect(int imageUnSelect) {
        this.imageUnSelect = imageUnSelect;
    }

    public int getImageSelect() {
        return imageSelect;
    }

    public void setImageSelect(int imageSelect) {
        this.imageSelect = imageSelect;
    }

    public String getTextColorUnSelect() {
        return textColorUnSelect;
    }

    public void setTextColorUnSelect(String textColorUnSelect) {
        this.textColorUnSelect = textColorUnSelect;
    }

    public String getTextColorSelect() {
        return textColorSelect;
    }

    public void setTextColorSelect(String textColorSelect) {
        this.textColorSelect = textColorSelect;
    }

    public boolean isShowBadgeView() {
        return showBadgeView;
    }

    public void setShowBadgeView(boolean showBadgeView) {
        this.showBadgeView = showBadgeView;
    }

    public String getBadgeViewText() {
        return badgeViewText;
    }

    /**
     * Setting an empty text leaves the badge showing its previous text, since the bar sets the
     * text only when it is non-empty.
     */
    public void setBadgeViewText(String badgeViewText) {
        this.badgeViewText = badgeViewText;
    }
}
