/*
 * ViewPager that takes no touch input: it neither intercepts nor handles touches, so its children
 * still get them and the page changes only through code.
 */
package kr.co.velnozo.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 손가락으로 넘길 수 없는 ViewPager. 페이지는 setCurrentItem (홈의 탭) 으로만 바뀐다.
 */
public class NonSwipeableViewpager extends ViewPager {

    public NonSwipeableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
