/*
 * Shows a detail page as a list of entries followed by one footer row. Both come from a single
 * DetailRootData given to setItem. Rows below the size of getListItemInfo() are article rows bound
 * to the matching list entry. The row just after them is the footer, which binds the whole data
 * object. Listeners passed to the constructor go to the holders: article rows get the movement and
 * visual callbacks, and the footer gets the relative, click and simple-content listeners.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import kr.co.velnozo.app.adapter.contract.DetailAdapterContract;
import kr.co.velnozo.app.adapter.holder.BaseViewHolder;
import kr.co.velnozo.app.adapter.holder.DetailFooterViewHolder;
import kr.co.velnozo.app.adapter.holder.ListicleItemViewHolder;
import kr.co.velnozo.app.callback.OnContentsSimpleClickListener;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.callback.OnRelativeClickListener;
import kr.co.velnozo.app.callback.OnVisualClickListener;
import kr.co.velnozo.app.data.jackson.DetailRootData;

public class DetailListicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DetailAdapterContract.Model, DetailAdapterContract.View {
    private Context mContext;

    private OnRelativeClickListener mOnRelativeClickListener;

    private OnMovementResultCallback mOnMovementResultCallback;

    private OnVisualClickListener mOnVisualClickListener;

    private View.OnClickListener mOnClickListener;

    private OnContentsSimpleClickListener mOnContentsSimpleClickListener;

    /**
     * View type codes returned by getItemViewType and checked in the create and bind steps.
     */
    private final int TYPE_ARTICLE = 101;
    private final int TYPE_FOOTER = 102;

    /**
     * detail page 의 리스틀 페이지에 해당하는 layout 처리를 위한 정보.
     */
    private DetailRootData mDetailRootData;

    public DetailListicleAdapter(@NonNull Context context, @NonNull OnRelativeClickListener onRelativeClickListener, @NonNull OnMovementResultCallback onMovementResultCallback, @NonNull OnVisualClickListener onVisualClickListener, @NonNull View.OnClickListener listener, @NonNull OnContentsSimpleClickListener onContentsSimpleClickListener) {
        mContext = context;
        mOnRelativeClickListener = onRelativeClickListener;
        mOnMovementResultCallback = onMovementResultCallback;
        mOnVisualClickListener = onVisualClickListener;
        mOnClickListener = listener;
        mOnContentsSimpleClickListener = onContentsSimpleClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Any type other than TYPE_FOOTER builds an article holder.
        switch (viewType) {
            case TYPE_FOOTER:
                holder = new DetailFooterViewHolder(parent, mOnRelativeClickListener, mOnClickListener, mOnContentsSimpleClickListener);
                break;
            default:
                holder = new ListicleItemViewHolder(parent, mOnMovementResultCallback, mOnVisualClickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_FOOTER:
                DetailFooterViewHolder footerViewHolder = (DetailFooterViewHolder) holder;
                footerViewHolder.onBind(mDetailRootData);
                break;
            default:
                ListicleItemViewHolder viewHolder = (ListicleItemViewHolder) holder;
                // Row index maps one-to-one to the list index, because the footer comes after the
                // articles.
                viewHolder.onBind(mDetailRootData.getListItemInfo().get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries, rows 0 to 2 are articles and row 3, equal to the size, is the footer.
        // With null data or a null list, every row is the footer.
        return mDetailRootData != null && mDetailRootData.getListItemInfo() != null && position < mDetailRootData.getListItemInfo().size() ? TYPE_ARTICLE : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // List size plus one for the footer, or just the footer when there is no data or list.
        // With 3 entries this returns 4.
        return mDetailRootData != null && mDetailRootData.getListItemInfo() != null ? mDetailRootData.getListItemInfo().size() + 1 : 1;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();

    }

    @Override
    public void setItem(@NonNull DetailRootData item) {
        // Only stores the reference, so the caller must call notifyDataChange for the rows to
        // rebuild.
        mDetailRootData = item;
    }
}
