/*
 * Shows a place's address, phone number and homepage as tappable links. Each row whose value gets
 * false from StringUtils.checkEmpty is hidden, and the whole container is hidden when all three
 * do. The address links to a map page built from the item's coordinates, the homepage link gets a
 * scheme when it lacks one, and the phone number opens the dialer. None of these taps is started
 * here: each becomes an Intent passed to the OnMovementResultCallback given at construction.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.custom.CustomLinkMovementMethod;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.widget.CustomTextView;

public class LongtailInfoViewHolder extends BaseViewHolder {
    private CustomTextView mTextViewLocation, mTextViewTel, mTextViewHomepage;
    private LinearLayout mLayoutContainer;

    private OnMovementResultCallback mOnMovementResultCallback;

    public LongtailInfoViewHolder(ViewGroup parent, OnMovementResultCallback onMovementResultCallback) {
        super(parent, R.layout.row_longtail_info);
        mOnMovementResultCallback = onMovementResultCallback;
        mTextViewLocation = (CustomTextView) itemView.findViewById(R.id.location_textView);
        mTextViewTel = (CustomTextView) itemView.findViewById(R.id.tel_textView);
        mTextViewHomepage = (CustomTextView) itemView.findViewById(R.id.homepage_textView);
        mLayoutContainer = (LinearLayout) itemView.findViewById(R.id.container_layout);
    }

    @Override
    public void onBind(Object object) {
        super.onBind(object);

        final DetailRootData detailRootData = (DetailRootData) object;

        // The container is hidden only when checkEmpty is false for all three values; if any one
        // passes, the container is shown and each row is then decided on its own.
        if (!StringUtils.checkEmpty(detailRootData.getAddress())
                && !StringUtils.checkEmpty(detailRootData.getTel())
                && !StringUtils.checkEmpty(detailRootData.getHomepage())) {
            mLayoutContainer.setVisibility(View.GONE);
        } else {
            mLayoutContainer.setVisibility(View.VISIBLE);

            if (StringUtils.checkEmpty(detailRootData.getAddress())) {
                // Tabs become spaces and then at most one leading space is dropped: "\tSeoul"
                // becomes " Seoul" and then "Seoul", while two leading tabs still leave one space.
                String value = detailRootData.getAddress().replace("\t", " ");
                if (value.startsWith(" ")) {
                    value = value.substring(1);
                }
                mTextViewLocation.setVisibility(View.VISIBLE);
                // mapx fills the lat parameter and mapy fills lng. The cleaned address is used as
                // the link text, so tapping the address opens the map page through the movement
                // method set below.
                String messageHtml = "<a href=\"http://203.0.113.10/html/naverMap.html?lat=" + detailRootData.getMapx() + "&lng=" + detailRootData.getMapy() + "\">" + value + "</a>";
                mTextViewLocation.setText(Html.fromHtml(messageHtml));
            } else {
                mTextViewLocation.setVisibility(View.GONE);
            }

            if (StringUtils.checkEmpty(detailRootData.getTel())) {
                mTextViewTel.setVisibility(View.VISIBLE);
                mTextViewTel.setText(Html.fromHtml(detailRootData.getTel()));

                //전화번호 클릭 처리
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(detailRootData.getTel());
                spannableStringBuilder =
                        CommonUtils.setClickablePart(
                                getContext(),
                                spannableStringBuilder,
                                detailRootData.getTel(),
                                mTextViewTel);

                mTextViewTel.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

                // A tap builds an ACTION_DIAL Intent from "tel:" plus the raw number and hands it
                // to the callback, which decides whether to start it.
                mTextViewTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+detailRootData.getTel()));
                        if (mOnMovementResultCallback != null) {
                            mOnMovementResultCallback.onMovementResult(callIntent);
                        }
                    }
                });

            } else {
                mTextViewTel.setVisibility(View.GONE);
            }

            if (StringUtils.checkEmpty(detailRootData.getHomepage())) {
                mTextViewHomepage.setVisibility(View.VISIBLE);
                String homepage = detailRootData.getHomepage();
                if (homepage.startsWith("http://") || homepage.startsWith("https://")) {
                    String messageHtml = "<a href=\"" + homepage + "\">" + homepage + "</a>";
                    homepage = messageHtml;
                } else {
                    String messageHtml = "<a href=\"http://" + homepage + "\">" + homepage + "</a>";
                    homepage = messageHtml;
                }
                mTextViewHomepage.setText(Html.fromHtml(homepage));
            } else {
                mTextViewHomepage.setVisibility(View.GONE);
            }
            // Movement methods are set on all three views, including hidden ones, so a link tap in
            // any row is routed as an Intent to the holder's callback.
            mTextViewLocation.setMovementMethod(CustomLinkMovementMethod.getInstance(getContext(), mOnMovementResultCallback));
            mTextViewTel.setMovementMethod(CustomLinkMovementMethod.getInstance(getContext(), mOnMovementResultCallback));
            mTextViewHomepage.setMovementMethod(CustomLinkMovementMethod.getInstance(getContext(), mOnMovementResultCallback));
        }
    }
}
