/*
 * Binds one liked content in the my page list: thumbnail, title, optional subtitle, and a benefit
 * or event badge from the MyPageZumInfo item. Tapping the like button reports the content number,
 * false and the position to the like listener. Tapping the row reports the content number, image
 * path, thumbnail view and position to the contents listener. Both listeners capture the position
 * given to the two-argument onBind, so callers must use that overload.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.MyPageZumInfo;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

import z.likebutton.ListLikeButton;

public class MyPageItemViewHolder extends BaseViewHolder {

    private OnContentsClickListener mOnContentsClickListener;
    private OnContentsLikeListener mOnContentsLikeListener;
    private CustomTextView mTextViewTitle;
    private CustomTextView mTextViewSubTitle;
    private ImageView mImageView;
    private ImageView mImageViewBenefit;
    private ImageView mImageViewEvent;
    private ListLikeButton mLikeButton;

    public MyPageItemViewHolder(@NonNull ViewGroup root,
                                @NonNull OnContentsClickListener contentsClickListener,
                                @NonNull OnContentsLikeListener onContentsLikeListener) {
        super(root, R.layout.row_my_like_item);

        // 콜백 생성
        mOnContentsClickListener = contentsClickListener;
        mOnContentsLikeListener = onContentsLikeListener;

        // 뷰 생성
        mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        mImageViewBenefit = (ImageView) itemView.findViewById(R.id.benefit_imageView);
        mImageViewEvent = (ImageView) itemView.findViewById(R.id.event_imageView);
        mTextViewTitle = (CustomTextView) itemView.findViewById(R.id.title_textView);
        mTextViewSubTitle = (CustomTextView) itemView.findViewById(R.id.sub_title_textView);
        mLikeButton = (ListLikeButton) itemView.findViewById(R.id.likeButton);
    }

    /**
     * position is the value at bind time; both click listeners keep it until the row is bound
     * again.
     */
    @Override
    public void onBind(Object item, final int position) {
        super.onBind(item);

        final MyPageZumInfo data = (MyPageZumInfo) item;

        // Imageview에 썸네일 이미지를 세팅한다.
        GlideUtil.loadImage(getContext(), "http://image.cdn.example" + data.getImage_url(), mImageView);

        // 타이틀텍스트뷰에 타이틀을 세팅한다.
        mTextViewTitle.setText(data.getTitle());

        // 서브타이틀텍스트뷰에 서브 타이틀을 세팅한다.
        if (StringUtils.checkEmpty(data.getSub_titl_1())) {
            mTextViewSubTitle.setVisibility(View.VISIBLE);
            mTextViewSubTitle.setText(data.getSub_titl_1());
        } else {
            mTextViewSubTitle.setVisibility(View.GONE);
        }

        // Every row in this list is shown as liked, whatever the item's own data says.
        mLikeButton.setLiked(true);
        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnContentsLikeListener != null) {
                    mOnContentsLikeListener.onClick(data.getContents_no(), false, position);
                }
            }
        });

        // The coupon badge takes priority: when both cpon_ofer_yn and event_yn pass checkTrue,
        // only the benefit badge shows, and both are hidden otherwise so recycled rows lose old
        // badges.
        if (StringUtils.checkTrue(data.getCpon_ofer_yn())) {
            mImageViewBenefit.setVisibility(View.VISIBLE);
            mImageViewEvent.setVisibility(View.GONE);
        } else if (StringUtils.checkTrue(data.getEvent_yn())) {
            mImageViewBenefit.setVisibility(View.GONE);
            mImageViewEvent.setVisibility(View.VISIBLE);
        } else {
            mImageViewBenefit.setVisibility(View.GONE);
            mImageViewEvent.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnContentsClickListener != null) {
                    // The thumbnail view is passed along with the image path, so the listener
                    // receives the on-screen view as well as the data.
                    mOnContentsClickListener.onClick(
                            data.getContents_no(), data.getImage_url(), mImageView, position);
                }
            }
        });
    }
}
