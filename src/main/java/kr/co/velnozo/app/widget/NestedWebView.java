/*
 * WebView that scrolls vertically together with a nested scrolling parent. On each move it first
 * offers the delta to the parent. It then lets the WebView handle a copy of the event, shifted by
 * how far the view itself has moved in the window, and reports what is left back to the parent.
 * Every NestedScrollingChild method delegates to one NestedScrollingChildHelper. mLastY and
 * mNestedOffsetY carry state across the events of one gesture and are reset on ACTION_DOWN.
 */
package kr.co.velnozo.app.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import kr.co.velnozo.app.BuildConfig;

/**
 * 세로 스크롤을 부모(CoordinatorLayout 등)와 나누는 WebView (NestedScrollingChild).
 * 먼저 부모가 스크롤을 가져가고, 남은 만큼 웹 페이지가 스크롤된다.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Filled by the helper with how far this view moved in the window; index 1 is vertical.
     */
    private final int[] mScrollOffset = new int[2];
    /**
     * Filled by dispatchNestedPreScroll with what the parent consumed; index 1 is vertical.
     */
    private final int[] mScrollConsumed = new int[2];
    /**
     * Previous touch Y in view coordinates, adjusted whenever the view itself moves.
     */
    private int mLastY;
    /**
     * Total vertical distance the view has moved during this gesture, added to each event copy so
     * the WebView sees steady coordinates.
     */
    private int mNestedOffsetY;
    private NestedScrollingChildHelper mChildHelper;

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChildHelper = new NestedScrollingChildHelper(this);
        // Has to come after the helper is created, because the override delegates to it.
        setNestedScrollingEnabled(true);
    }

    /**
     * 기본 User-Agent 뒤에 앱 이름과 버전을 붙인다 (웹 페이지가 앱 안에서 열렸는지 알 수 있게).
     */
    public void initUserAgent() {
        String userAgent = getSettings().getUserAgentString();
        // Appends to the current string, so a second call appends the tag again.
        getSettings().setUserAgentString(userAgent + " velnozo/" + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Offsets are applied to a copy so the caller's event stays unchanged; the copy is
        // recycled before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mNestedOffsetY = 0;
        }
        // Taken from the original event, before any offset, so mLastY stays in view coordinates.
        int eventY = (int) ev.getY();
        event.offsetLocation(0, mNestedOffsetY);
        boolean result;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: from last 500 to now 480 gives 20.
                int deltaY = mLastY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    // If the parent took 15 of 20, only 5 remain for the page. mLastY shifts by
                    // the view's own movement, so the next delta is not counted twice.
                    deltaY -= mScrollConsumed[1];
                    mLastY = eventY - mScrollOffset[1];
                    event.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }
                result = super.onTouchEvent(event);
                // After the WebView has handled the event, the remaining deltaY is offered to the
                // parent as unconsumed scroll.
                if (dispatchNestedScroll(0, mScrollOffset[1], 0, deltaY, mScrollOffset)) {
                    event.offsetLocation(0, mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                    mLastY -= mScrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(event);
                mLastY = eventY;
                // Nested scrolling starts after the WebView has seen the down event.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            default:
                // Every other action, including UP, CANCEL and pointer events, ends the nested
                // scroll.
                result = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        event.recycle();
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
