package z.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kr.co.velnozo.app.R;

/**
 * 목록 셀의 좋아요 버튼. OnButtonPress() 가 곧바로 상태를 뒤집고 아이콘을 바꾼다
 * (셀이 클릭을 받아 OnButtonPress 를 부르고 isLiked() 를 읽는다).
 */
public class ListLikeButton extends FrameLayout {

    private ImageView mIcon;
    private boolean mLiked = false;

    public ListLikeButton(Context context, AttributeSet attrs) {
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
     * 좋아요 상태를 뒤집는다.
     */
    public void OnButtonPress() {
        setLiked(!mLiked);
    }

    private void updateIcon() {
        mIcon.setImageResource(mLiked ? R.mipmap.img_like_on : R.mipmap.img_like_off_gray);
    }
}
