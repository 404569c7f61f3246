/*
 * Placeholder row for the tag list: it inflates a fixed blank layout and binds nothing, so onBind
 * does no more than the base call.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.widget.CustomTextView;

public class TagBlankViewHolder extends BaseViewHolder {


    private CustomTextView mTextViewTag;


    public TagBlankViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.row_search_tag_blank);

    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

    }
}
