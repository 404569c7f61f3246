/*
 * Binds one content card: it loads the representative image from a fixed image host, shows the
 * title and an optional subtitle, restores the like state, and shows at most one of the benefit
 * and event badges. Row taps and like taps go to the listeners given at construction. Each tap
 * carries the content number and the position captured at bind time, so a row reports its old
 * position until it is bound again.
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
import kr.co.velnozo.app.data.jackson.ContentsInfo;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

import z.likebutton.ListLikeButton;

public class ContentsItemViewHolder extends BaseViewHolder {
	private ImageView mImageView;
	private ImageView mImageViewBenefit;
	private ImageView mImageViewEvent;
	private CustomTextView mTextViewTitle;
	private CustomTextView mTextViewSubTitle;
	private ListLikeButton mLikeButton;

	private OnContentsClickListener mOnContentsClickListener;
	private OnContentsLikeListener mOnContentsLikeListener;

	public ContentsItemViewHolder(@NonNull ViewGroup viewGroup, @NonNull OnContentsClickListener onContentsClickListener,
			@NonNull OnContentsLikeListener onContentsLikeListener) {
		super(viewGroup, R.layout.row_contents_item);
		mOnContentsClickListener = onContentsClickListener;
		mOnContentsLikeListener = onContentsLikeListener;

		mImageView = (ImageView) itemView.findViewById(R.id.imageView);
		mImageViewBenefit = (ImageView) itemView.findViewById(R.id.benefit_imageView);
		mImageViewEvent = (ImageView) itemView.findViewById(R.id.event_imageView);
		mTextViewTitle = (CustomTextView) itemView.findViewById(R.id.title_textView);
		mTextViewSubTitle = (CustomTextView) itemView.findViewById(R.id.sub_title_textView);
		mLikeButton = (ListLikeButton) itemView.findViewById(R.id.likeButton);
	}

	@Override
	public void onBind(Object object, final int position) {
		super.onBind(object);
		final ContentsInfo contentsInfo = (ContentsInfo) object;

		// The relative path from getRprs_image_url is appended to the fixed image host, and
		// R.mipmap.no_img1 is passed as the resource argument.
		GlideUtil.loadImage(getContext(), "http://image.cdn.example" + contentsInfo.getRprs_image_url(), R.mipmap.no_img1, mImageView);

		mTextViewTitle.setText(contentsInfo.getTitle());
		// The subtitle shows when StringUtils.checkEmpty returns true for it; otherwise it is
		// GONE, so the row takes no space for it.
		if (StringUtils.checkEmpty(contentsInfo.getSub_titl_1())) {
			mTextViewSubTitle.setVisibility(View.VISIBLE);
			mTextViewSubTitle.setText(contentsInfo.getSub_titl_1());
		} else {
			mTextViewSubTitle.setVisibility(View.GONE);
		}

		// Set on every bind so that a recycled holder does not keep the previous item's like
		// state.
		mLikeButton.setLiked(contentsInfo.getZum_YN());

		mLikeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener reads isLiked() only after OnButtonPress has run.
				mLikeButton.OnButtonPress();

				if (mOnContentsLikeListener != null) {
	                mOnContentsLikeListener.onClick(contentsInfo.getContents_no(), mLikeButton.isLiked(), position);
				}
			}
		});

		// The coupon flag wins: if both flags are true only the benefit badge shows, and if
		// neither is true both are hidden.
		if (StringUtils.checkTrue(contentsInfo.getCpon_ofer_yn())) {
			mImageViewBenefit.setVisibility(View.VISIBLE);
			mImageViewEvent.setVisibility(View.GONE);
		} else if (StringUtils.checkTrue(contentsInfo.getEvent_yn())) {
			mImageViewBenefit.setVisibility(View.GONE);
			mImageViewEvent.setVisibility(View.VISIBLE);
		} else {
			mImageViewBenefit.setVisibility(View.GONE);
			mImageViewEvent.setVisibility(View.GONE);
		}

		// Listeners are replaced on each bind, so the captured contentsInfo and position belong to
		// the latest bound item.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnContentsClickListener != null) {
					mOnContentsClickListener.onClick(contentsInfo.getContents_no(), contentsInfo.getRprs_image_url(), mImageView, position);
				}
			}
		});
	}
}
