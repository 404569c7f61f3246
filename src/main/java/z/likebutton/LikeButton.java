package z.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kr.co.velnozo.app.R;

/**
 * 상세 화면 툴바의 좋아요(하트) 버튼. OnButtonPress() 가 곧바로 상태를 뒤집고 아이콘을 바꾼다
 * (눌림 자체로는 바뀌지 않는다: 화면이 클릭을 받아 OnButtonPress 를 부른다).
 * setBackground(true) 는 투명 툴바용(흰 아이콘), false 는 흰 툴바용(회색 아이콘).
 */
public class LikeButton extends FrameLayout {

    private ImageView mIcon;
    private boolean mLiked = false;
    private boolean mTransparentBackground = true;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateIcon();
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setLiked(boolean liked) {
        mLiked = liked;
        updateIcon();
    }

    /**
     * 툴바 배경에 맞는 아이콘 묶음을 고른다.
     */
    public void setBackground(boolean transparent) {
        mTransparentBackground = transparent;
        updateIcon();
    }

    /**
     * 좋아요 상태를 뒤집는다.
     */
    public void OnButtonPress() {
        setLiked(!mLiked);
    }

    private void updateIcon() {
        if (mLiked) {
            mIcon.setImageResource(R.mipmap.img_like_on);
        } else {
            mIcon.setImageResource(mTransparentBackground ? R.mipmap.img_like_off_white : R.mipmap.img_like_off_gray);
        }
    }
}
