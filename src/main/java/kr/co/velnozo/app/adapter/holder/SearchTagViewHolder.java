/*
 * Shows one interest as a hashtag and reports taps on it. The constructor caches the tag text view
 * and stores the listener, and onBind fills the text and rewires the click for each item.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnTagClickListener;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.widget.CustomTextView;

public class SearchTagViewHolder extends BaseViewHolder {


    private CustomTextView mTextViewTag;
    private OnTagClickListener mOnTagClickListener;


    public SearchTagViewHolder(@NonNull ViewGroup parent, @NonNull OnTagClickListener onTagClickListener) {
        super(parent, R.layout.view_tag_deletable);

        mOnTagClickListener = onTagClickListener;
        mTextViewTag = (CustomTextView) itemView.findViewById(R.id.tag_textView);

    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        final InterestInfoData interestInfoData = (InterestInfoData) item;
        // Prefixes the title with "#", so a title of "cafe" shows as "#cafe".
        mTextViewTag.setText("#" + interestInfoData.getTitle());

        // Set again on each bind, so the tap carries the InterestInfoData from this call.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTagClickListener != null)
                    mOnTagClickListener.onClick(interestInfoData);
            }
        });
    }
}
