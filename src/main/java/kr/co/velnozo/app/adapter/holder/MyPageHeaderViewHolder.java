/*
 * Fills the profile header of the my page: onBind shows name and id, picks the icon left of the id
 * from the out_auth_tag code, toggles the grade label, and loads the profile image for the user
 * number. The one click listener given to the constructor is attached to both the edit-profile
 * text and the profile layout, so it must tell them apart by view.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

public class MyPageHeaderViewHolder extends BaseViewHolder {

    private View.OnClickListener mOnClickListener;
    private CustomTextView mTextViewId;
    private ImageView mImageViewProfile;
    private CustomTextView mTextViewName;
    private CustomTextView mTextViewSpecial;

    public MyPageHeaderViewHolder(@NonNull ViewGroup root,
                                  @NonNull View.OnClickListener onClickListener) {
        super(root, R.layout.row_my_page_header);

        // 콜백 생성
        mOnClickListener = onClickListener;

        // 뷰의 참조를 가져온다.
        mTextViewId = (CustomTextView) itemView.findViewById(R.id.id_textView);
        mImageViewProfile = (ImageView) itemView.findViewById(R.id.profile_imageView);
        mTextViewName = (CustomTextView) itemView.findViewById(R.id.name_textView);
        mTextViewSpecial = (CustomTextView) itemView.findViewById(R.id.special_textView);
        // Both listeners are set once here rather than in onBind, because they do not depend on
        // the bound user.
        itemView.findViewById(R.id.edit_profile_textView).setOnClickListener(onClickListener);
        itemView.findViewById(R.id.profile_layout).setOnClickListener(onClickListener);
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        UserData data = (UserData) item;

        if (data != null) {
            mTextViewName.setText(data.getName());
            mTextViewId.setText(data.getId());

            // Case-insensitive match of F, G, K or V to its own icon; any other code falls back to
            // sns05. The tag must be non-null, since equalsIgnoreCase is called on it.
            if (data.getOut_auth_tag().equalsIgnoreCase("F")) {
                mTextViewId.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sns02, 0, 0, 0);
            } else if (data.getOut_auth_tag().equalsIgnoreCase("G")) {
                mTextViewId.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sns01, 0, 0, 0);
            } else if (data.getOut_auth_tag().equalsIgnoreCase("K")) {
                mTextViewId.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sns04, 0, 0, 0);
            } else if (data.getOut_auth_tag().equalsIgnoreCase("V")) {
                mTextViewId.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sns03, 0, 0, 0);
            } else {
                mTextViewId.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sns05, 0, 0, 0);
            }

            // The grade label shows only when StringUtils.checkEmpty accepts the grade name, and
            // is hidden otherwise so a recycled row does not keep an old grade.
            if (StringUtils.checkEmpty(data.getUser_grad_name())) {
                mTextViewSpecial.setVisibility(View.VISIBLE);
                mTextViewSpecial.setText(data.getUser_grad_name());
            } else {
                mTextViewSpecial.setVisibility(View.GONE);
            }

            // The image URL is user_no followed by .jpg; when checkEmpty rejects user_no nothing
            // is loaded and the image view keeps whatever it showed before.
            if (StringUtils.checkEmpty(data.getUser_no())) {
                GlideUtil.loadProfileImage(getContext(),
                        "http://www.app.example/resource/profile/" + data.getUser_no() + ".jpg",
                        R.mipmap.mypage_profile_default, mImageViewProfile);
            }
        }
    }
}
