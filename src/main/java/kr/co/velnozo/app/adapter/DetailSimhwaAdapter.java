/*
 * Feeds a RecyclerView with a fixed-shape detail page of three or four rows: a header, one item
 * row, an optional info row and a footer. The info row is present only when the root data's
 * contents list is non-empty. getItemCount and getItemViewType apply that same test, so the row
 * count and the row kinds agree. onCreateViewHolder wires the constructor's callbacks into the
 * holders. onBindViewHolder gives the header the nested detail info object and every other row the
 * whole root data stored by setItem.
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
import kr.co.velnozo.app.adapter.holder.SimhwaHeaderViewHolder;
import kr.co.velnozo.app.adapter.holder.SimhwaInfoViewHolder;
import kr.co.velnozo.app.adapter.holder.SimhwaItemViewHolder;
import kr.co.velnozo.app.callback.OnContentsSimpleClickListener;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.callback.OnRelativeClickListener;
import kr.co.velnozo.app.callback.OnVisualClickListener;
import kr.co.velnozo.app.data.jackson.DetailRootData;

public class DetailSimhwaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DetailAdapterContract.Model, DetailAdapterContract.View {
    private final int TYPE_HEADER = 100;

    private final int TYPE_ITEM   = 101;

    private final int TYPE_INFO   = 102;

    private final int TYPE_FOOTER = 103;

    private Context mContext;

    /**
     * Stays null until setItem runs. getItemCount still reports three rows with no data, and the
     * header bind reads from this field, so setItem must run before the first bind.
     */
    private DetailRootData mDetailRootData;

    private OnRelativeClickListener mOnRelativeClickListener;

    private OnMovementResultCallback mOnMovementResultCallback;

    private OnVisualClickListener mOnVisualClickListener                ;

    private View.OnClickListener mOnClickListener                       ;

    private OnContentsSimpleClickListener mOnContentsSimpleClickListener;


    public DetailSimhwaAdapter(@NonNull Context context, @NonNull OnRelativeClickListener onRelativeClickListener,
                               @NonNull OnMovementResultCallback onMovementResultCallback, @NonNull OnVisualClickListener onVisualClickListener,
                               @NonNull View.OnClickListener onClickListener, @NonNull OnContentsSimpleClickListener onContentsSimpleClickListener) {
        mContext = context;
        mOnRelativeClickListener = onRelativeClickListener;
        mOnMovementResultCallback = onMovementResultCallback;
        mOnVisualClickListener = onVisualClickListener;
        mOnClickListener = onClickListener;
        mOnContentsSimpleClickListener = onContentsSimpleClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER :
                holder = new SimhwaHeaderViewHolder(parent);
                break;

            case TYPE_INFO :
                holder = new SimhwaInfoViewHolder(parent, mOnMovementResultCallback);
                break;

            case TYPE_FOOTER :
                holder = new DetailFooterViewHolder(parent, mOnRelativeClickListener, mOnClickListener, mOnContentsSimpleClickListener);
                break;

            // TYPE_ITEM, and any other unlisted code, produces the item holder, and only that
            // holder receives the visual click listener.
            default:
                holder = new SimhwaItemViewHolder(parent, mOnVisualClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER :
                SimhwaHeaderViewHolder simhwaHeaderViewHolder = (SimhwaHeaderViewHolder) holder;
                // The header gets only the nested detail info object, unlike the other rows, which
                // get the whole root.
                simhwaHeaderViewHolder.onBind(mDetailRootData.getDetail_info());
                break;

            case TYPE_INFO :
                SimhwaInfoViewHolder simhwaInfoViewHolder = (SimhwaInfoViewHolder) holder;
                simhwaInfoViewHolder.onBind(mDetailRootData);
                break;

            case TYPE_FOOTER :
                DetailFooterViewHolder detailFooterViewHolder = (DetailFooterViewHolder) holder;
                detailFooterViewHolder.onBind(mDetailRootData);
                break;

            default :
                SimhwaItemViewHolder simhwaItemViewHolder = (SimhwaItemViewHolder) holder;
                simhwaItemViewHolder.onBind(mDetailRootData);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are fixed. Position 2 is the info row only when the contents list
        // exists and has entries; otherwise it is the footer. Position 3 exists only in the first
        // case and falls to the footer. Example: a list of 2 gives header, item, info, footer,
        // while an empty or null list gives header, item, footer.
        return position == 0 ? TYPE_HEADER :
        position == 1 ? TYPE_ITEM :
        position == 2 &&
                mDetailRootData !=  null &&
                mDetailRootData.getListContentsDpenDetail() != null &&
                mDetailRootData.getListContentsDpenDetail().size() > 0 ? TYPE_INFO : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // Four rows with a non-empty contents list, three otherwise; this must stay the same test
        // as the position 2 check in getItemViewType.
        return mDetailRootData !=  null && mDetailRootData.getListContentsDpenDetail() != null && mDetailRootData.getListContentsDpenDetail().size() > 0 ? 4 : 3;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setItem(@NonNull DetailRootData detailRootData) {
        // Replaces the reference without notifying; call notifyDataChange afterwards.
        mDetailRootData = detailRootData;
    }
}
