/*
 * Draws a count bubble in the top-right corner of whatever it is bound to. It does so by filling
 * the target, or a FrameLayout wrapped around it, as its last child. Setters store a value and
 * invalidate, and onDraw works out the pill from the text paint's font metrics on each pass.
 */
package com.caltario.baselibrary.component.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 覆盖在目标 View 上、在其右上角画数字气泡的 View
 */
public class QBadgeView extends View implements Badge {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int badgeNumber;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        bgPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 11sp converted to pixels, so the text scales with the user's font size setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        // Offsets given in dp are multiplied by density: 4dp at density 2 become 8 pixels.
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1;
        this.offsetX = offsetX * scale;
        this.offsetY = offsetY * scale;
        invalidate();
        return this;
    }

    /**
     * 加入目标（ViewGroup）内部；非 ViewGroup 的目标先包进一个 FrameLayout
     */
    @Override
    public Badge bindTarget(View targetView) {
        // Leaving the old host first lets the badge be bound again, since addView would throw
        // while it still had a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup host;
        if (targetView instanceof ViewGroup) {
            host = (ViewGroup) targetView;
        } else {
            // A non-ViewGroup target must already have a parent. The wrapper takes its place at
            // the same index with the same layout params, so the layout around it stays as it was.
            ViewGroup parent = (ViewGroup) targetView.getParent();
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams lp = targetView.getLayoutParams();
            parent.removeView(targetView);
            host = new FrameLayout(getContext());
            host.addView(targetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(host, index, lp);
        }
        // Fills the host and, being added last, draws above the target.
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber <= 0) {
            return;
        }
        // Numbers above 99 show as 99+.
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float height = fm.descent - fm.ascent;
        // The bubble is at least as wide as it is tall, so short text gives a circle: height 14
        // and text width 6 give max(14, 13) = 14, while wider text grows a pill.
        float width = Math.max(height, textPaint.measureText(text) + height / 2);
        // The bubble's right edge sits offsetX in from the view's right, and its top sits offsetY
        // down.
        float right = getWidth() - offsetX;
        rect.set(right - width, offsetY, right, offsetY + height);
        canvas.drawRoundRect(rect, height / 2, height / 2, bgPaint);
        // Subtracting the midpoint of ascent and descent puts the text's vertical centre on the
        // rect's centre.
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
