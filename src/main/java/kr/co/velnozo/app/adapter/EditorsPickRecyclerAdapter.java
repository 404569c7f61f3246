/*
 * Lists one editor's pick as a header row followed by one row per contents entry. The header
 * holder is built with previous/next flags worked out from the page index and total count given to
 * setPagerPosition, and it is bound with the data from setHeader. Item rows are bound with their
 * entry and list index, and they report clicks and likes through the listeners. The setters only
 * store values, so they must run before rows are created or the view is notified.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.EditorsPickRecyclerAdapterContract;
import kr.co.velnozo.app.adapter.holder.BaseViewHolder;
import kr.co.velnozo.app.adapter.holder.ContentsItemViewHolder;
import kr.co.velnozo.app.adapter.holder.EditorsPickHeaderViewHolder;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.callback.OnPagerChangeListener;
import kr.co.velnozo.app.data.jackson.ContentsInfo;
import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;

public class EditorsPickRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditorsPickRecyclerAdapterContract.Model, EditorsPickRecyclerAdapterContract.View {
    private final int TYPE_HEADER = 101;

    private final int TYPE_ITEM   = 102;

    private Context mContext;

    private DiscoverEditorsData mDiscoverEditorsData;

    /**
     * Copy made in setItems; while it is null only the header row exists.
     */
    private List<ContentsInfo> mContentsInfoList;

    private int mPagePosition;

    private int mTotalCount  ;

    private OnContentsClickListener mOnContentsClickListener;

    /**
     * Set separately through setOnContentsLikeListener and handed to item holders when they are
     * created, so it must be set before the first item row is built.
     */
    private OnContentsLikeListener mOnContentsLikeListener  ;

    private OnPagerChangeListener mOnPagerChangeListener    ;


    public EditorsPickRecyclerAdapter(@NonNull Context context, @NonNull OnContentsClickListener onContentsClickListener, @NonNull OnPagerChangeListener onPagerChangeListener) {
        mContext = context;
        mOnContentsClickListener = onContentsClickListener;
        mOnPagerChangeListener = onPagerChangeListener;
    }

    @Override
    public void setOnContentsLikeListener(@NonNull OnContentsLikeListener onContentsLikeListener) {
        mOnContentsLikeListener = onContentsLikeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER :
                // The flags are computed at creation: previous is enabled unless this is page 0,
                // and next is enabled unless this is the last page. Example: page index 2 of 3
                // gives true for previous and false for next, because 2+1 >= 3.
                holder = new EditorsPickHeaderViewHolder(parent, mOnPagerChangeListener, mPagePosition == 0 ? false : true, mPagePosition+1 >= mTotalCount ? false : true);
                break;

            default :
                holder = new ContentsItemViewHolder(parent, mOnContentsClickListener, mOnContentsLikeListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER :
                EditorsPickHeaderViewHolder editorsPickHeaderViewHolder = (EditorsPickHeaderViewHolder) holder;
                editorsPickHeaderViewHolder.onBind(mDiscoverEditorsData, mPagePosition);
                break;

            default :
                ContentsItemViewHolder contentsItemViewHolder = (ContentsItemViewHolder) holder;
                // Row 0 is the header, so row n shows entry n-1 and passes that list index to the
                // holder.
                contentsItemViewHolder.onBind(mContentsInfoList.get(position-1), position-1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        return mContentsInfoList != null ? mContentsInfoList.size()+1 : 1;
    }

    @Override
    public void notifyDataChange(int position) {
        // Takes an adapter position, where list index i sits at i+1 behind the header.
        notifyItemChanged(position);
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setItems(@NonNull List<ContentsInfo> contentsInfos) {
        // Null is ignored and the old list kept; otherwise the entries are copied into a fresh
        // list.
        if (contentsInfos != null) {
            mContentsInfoList = new ArrayList<>();
            mContentsInfoList.addAll(contentsInfos);
        }

    }

    @Override
    public void setHeader(@NonNull DiscoverEditorsData discoverEditorsData) {
        mDiscoverEditorsData = discoverEditorsData;
    }

    @Override
    public void setPagerPosition(@NonNull int position, @NonNull int totalCount) {
        mPagePosition = position;
        mTotalCount = totalCount;
    }
}
