/*
 * Chainable badge operations: each setter returns the badge, and bindTarget attaches it to a view.
 */
package com.caltario.baselibrary.component.badge;

import android.view.View;

public interface Badge {

    /**
     * 数字 <= 0 时不显示
     */
    Badge setBadgeNumber(int badgeNumber);

    /**
     * 徽章右上角距目标右边/上边的偏移
     */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge bindTarget(View targetView);
}
