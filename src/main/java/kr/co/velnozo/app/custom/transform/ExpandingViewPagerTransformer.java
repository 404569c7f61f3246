/*
 * Scales each pager page by its distance from the centre: full size when centred, shrinking
 * linearly to 0.7 one page away or farther.
 */
package kr.co.velnozo.app.custom.transform;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ExpandingViewPagerTransformer implements ViewPager.PageTransformer {

    public static final float MAX_SCALE = 1.0f;
    public static final float MIN_SCALE = 0.7f;

    @Override
    public void transformPage(View page, float position) {
        // Clamping keeps the scale between 0.7 and 1.0 for pages that are farther off-screen.
        if (position < -1)
            position = -1;
        if (position > 1)
            position = 1;

        float scale;

        if (position < 0)
            scale = (1f + position);
        else
            scale = (1f - position);

        // For example, position 0.5 gives 1 - 0.5 = 0.5, and then 0.7 + 0.3 * 0.5 = 0.85.
        float tempScale = 0.3f * scale;
        scale = MIN_SCALE + tempScale;

        page.setScaleX(scale);
        page.setScaleY(scale);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            page.getParent().requestLayout();
    }
}
