/*
 * Header row that shows a total item count formatted through the count string resource.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.widget.CustomTextView;

public class ContentsHeaderViewHolder extends BaseViewHolder {
	private CustomTextView mTextViewCount;

	public ContentsHeaderViewHolder(@NonNull ViewGroup viewGroup) {
		super(viewGroup, R.layout.row_contents_header);
		mTextViewCount = (CustomTextView) itemView.findViewById(R.id.count_textView);
	}

	@Override
	public void onBind(Object object) {
		super.onBind(object);
		// The bound object must be a boxed Integer; any other type throws ClassCastException on
		// this cast.
		int totalItemCount = (int)object;
		mTextViewCount.setText(String.format(getContext().getString(R.string.count), totalItemCount));
	}
}
