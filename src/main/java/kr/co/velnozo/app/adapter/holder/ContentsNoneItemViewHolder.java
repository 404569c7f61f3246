/*
 * Empty-state row holder that only inflates its layout and binds no data.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;

public class ContentsNoneItemViewHolder extends BaseViewHolder {

	public ContentsNoneItemViewHolder(@NonNull ViewGroup viewGroup) {
		super(viewGroup, R.layout.row_contents_none_item);
	}
}
