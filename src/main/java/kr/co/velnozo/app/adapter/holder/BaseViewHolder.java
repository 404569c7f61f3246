/*
 * Base RecyclerView holder that inflates a given layout into the parent without attaching it and
 * keeps the parent's Context. Subclasses override whichever no-op onBind form their adapter calls.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	private Context mContext;

	public BaseViewHolder(ViewGroup viewGroup, int layoutRes) {
		super(LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false));
		mContext = viewGroup.getContext();
	}

	public void onBind(Object object, int position) {

	}

	public void onBind(Object object) {

	}

	public Context getContext() {
		return mContext;
	}
}
