/*
 * Builds the interest-tag footer of the my page list. onBind either fills a flow layout with one
 * inflated tag view per non-null interest, each reporting its item and index to the tag listener,
 * or, when the list is null or empty, shows the no-tag layout and hides the edit button. The
 * shared click listener is wired to the add and edit buttons, and the count text comes from
 * mZumCount, which setZumCount must update before binding for the shown count to be current.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnInterestTagClickListener;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.data.jackson.MyPageRootData;
import kr.co.velnozo.app.widget.CustomTextView;
import kr.co.velnozo.app.widget.FlowLayout;

public class MyPageFooterViewHolder extends BaseViewHolder {

    private View.OnClickListener mOnClickListener;
    private OnInterestTagClickListener mOnInterestTagClickListener;
    private LinearLayout mLayoutNoTag;
    private FlowLayout mLayoutTag;
    private ImageButton mImageButtonEdit;
    private CustomTextView mTextViewCount;
    /**
     * Shown in the count text on each bind; stays 0 until setZumCount is called.
     */
    private int mZumCount = 0;

    public MyPageFooterViewHolder(@NonNull ViewGroup root,
                                  @NonNull View.OnClickListener onClickListener,
                                  @NonNull OnInterestTagClickListener onInterestTagClickListener) {
        super(root, R.layout.row_my_page_footer);

        // 콜백 생성
        mOnClickListener = onClickListener;
        mOnInterestTagClickListener = onInterestTagClickListener;

        // 뷰의 참조를 가져온다.
        mImageButtonEdit = (ImageButton) itemView.findViewById(R.id.interest_edit_imageButton);
        mLayoutNoTag = (LinearLayout) itemView.findViewById(R.id.no_tag_layout);
        mLayoutTag = (FlowLayout) itemView.findViewById(R.id.tag_layout);
        mTextViewCount = (CustomTextView) itemView.findViewById(R.id.count_textView);
    }

    /**
     * Only stores the value; it reaches the screen on the next onBind.
     */
    public void setZumCount(@NonNull int zumCount) {
        mZumCount = zumCount;
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        final MyPageRootData data = (MyPageRootData) item;

        // With a null item nothing is reset, so every view keeps what the previous bind left in
        // it.
        if (data != null) {
            itemView.findViewById(R.id.add_tag_imageButton).setOnClickListener(mOnClickListener);

            if (data.getListInterestsInfo() != null && data.getListInterestsInfo().size() > 0) {
                mLayoutNoTag.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.VISIBLE);
                mImageButtonEdit.setVisibility(View.VISIBLE);
                mImageButtonEdit.setOnClickListener(mOnClickListener);
                // Cleared first so that rebinding a recycled holder does not stack tags from
                // earlier binds.
                mLayoutTag.removeAllViews();

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (int i = 0 ; i < data.getListInterestsInfo().size() ; i++) {
                    final InterestInfoData interestInfoData = data.getListInterestsInfo().get(i);

                    if (interestInfoData != null) {
                        // With no parent, the tag layout's own layout_ attributes are not applied;
                        // the FlowLayout supplies default params in addView.
                        View row = inflater.inflate(R.layout.view_tag, null, false);

                        CustomTextView textViewTag = (CustomTextView) row.findViewById(R.id.tag_textView);
                        textViewTag.setText("#" + interestInfoData.getTitle());
                        textViewTag.setSelected(true);

                        // pos is the index in the full list, so skipped null entries still count:
                        // with [A, null, B], tag B reports 2.
                        final int pos = i;

                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (mOnInterestTagClickListener != null) {
                                    mOnInterestTagClickListener.onClick(interestInfoData, pos);
                                }
                            }
                        });

                        mLayoutTag.addView(row);
                    }
                }
            } else {
                mLayoutNoTag.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mImageButtonEdit.setVisibility(View.GONE);
            }

            // bracket_count is a format string and the count is its single argument.
            mTextViewCount.setText(String.format(getContext().getString(R.string.bracket_count), mZumCount));
        }
    }
}
