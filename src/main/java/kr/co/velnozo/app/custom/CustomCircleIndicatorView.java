package kr.co.velnozo.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 아래의 점 표시. 페이지 수만큼 점을 가로로 놓고, 선택된 페이지의 점만 selected 이미지로 보인다.
 */
public class CustomCircleIndicatorView extends LinearLayout {

    private final List<ImageView> mDots = new ArrayList<>();
    private int mItemMargin = 0;
    private int mNormalResId;
    private int mSelectedResId;

    public CustomCircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 점 사이 간격 (dp).
     */
    public void setItemMargin(int marginDp) {
        mItemMargin = (int) (marginDp * getResources().getDisplayMetrics().density);
    }

    /**
     * count 개의 점을 새로 만든다. selectedPosition 의 점이 선택 상태.
     */
    public void createDotPanel(int count, int normalResId, int selectedResId, int selectedPosition) {
        removeAllViews();
        mDots.clear();
        mNormalResId = normalResId;
        mSelectedResId = selectedResId;

        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = mItemMargin;
            }
            dot.setLayoutParams(params);
            dot.setImageResource(normalResId);
            addView(dot);
            mDots.add(dot);
        }
        selectDot(selectedPosition);
    }

    /**
     * position 의 점을 선택 상태로 바꾼다. 범위를 벗어나면 모두 기본 상태.
     */
    public void selectDot(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setImageResource(i == position ? mSelectedResId : mNormalResId);
        }
    }
}
