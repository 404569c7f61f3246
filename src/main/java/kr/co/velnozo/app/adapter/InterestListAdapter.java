/*
 * Feeds a RecyclerView with one header row followed by one row per ContentsInfo. The header shows
 * the user name, tag and total count stored by setUserInformation and setHeaderInformation.
 * Content rows get the click listener from the constructor and the like listener from
 * setOnContentsLikeListener. The like listener is read in onCreateViewHolder, so it has to be set
 * before the first content holders are created. Adapter positions sit one above list indexes
 * because of the header.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.InterestAdapterContract;
import kr.co.velnozo.app.adapter.holder.ContentsItemViewHolder;
import kr.co.velnozo.app.adapter.holder.InterestHeaderViewHolder;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.data.jackson.ContentsInfo;

/**
 ********************************************
 * CLASS NAME   : InterestListAdapter
 * DESCRIPTION  : 관심사 리스트 어댑터
 ********************************************
 */
public class InterestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements InterestAdapterContract.Model , InterestAdapterContract.View{

    private Context mContext;
    /**
     * The two type codes only need to differ from each other, and position 0 is always the header.
     */
    private int TYPE_HEADER = 101;
    private int TYPE_ITEM = 100;
    private OnContentsClickListener mOnContentsClickListener;
    private OnContentsLikeListener mOnContentsLikeListener;
    private List<ContentsInfo> mContentsInfoList;
    private String mTagName;
    private int mTotalCount;
    private String mUserName;

    //region CONSTRUCTOR
    public InterestListAdapter(@NonNull Context context , @NonNull OnContentsClickListener onContentsClickListener) {
        mContext = context;
        mOnContentsClickListener = onContentsClickListener;
    }
    //endregion

    @Override
    public void setOnContentsLikeListener(@NonNull OnContentsLikeListener onContentsLikeListener) {
        mOnContentsLikeListener = onContentsLikeListener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? new InterestHeaderViewHolder(parent) : new ContentsItemViewHolder(parent , mOnContentsClickListener , mOnContentsLikeListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(getItemViewType(position) == TYPE_HEADER) {
            InterestHeaderViewHolder interestHeaderViewHolder = (InterestHeaderViewHolder) holder;
            interestHeaderViewHolder.onBind(mUserName , mTagName , mTotalCount);

        }else {
            ContentsItemViewHolder contentsItemViewHolder = (ContentsItemViewHolder) holder;
            // The header takes position 0, so the list index is position - 1; for example,
            // position 3 binds item 2 and passes index 2 to the holder.
            contentsItemViewHolder.onBind(mContentsInfoList.get(position - 1) , position -1);
        }

    }

    @Override
    public int getItemCount() {
        // Returns zero while no list has been set, so even the header is hidden. Once a list is
        // set, an empty list still gives one row, the header.
        return mContentsInfoList != null ? mContentsInfoList.size() +1 : 0;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataChange(@NonNull int position) {
        // The position goes straight to notifyItemChanged, so it must be an adapter position: list
        // item i is row i + 1.
        notifyItemChanged(position);
    }

    @Override
    public void setItems(@NonNull List<ContentsInfo> infoList) {
        // A null list leaves the previous items in place instead of clearing them.
        if(infoList != null) {
            mContentsInfoList = new ArrayList<>();
            mContentsInfoList.addAll(infoList);
        }
    }

    @Override
    public void setHeaderInformation(@NonNull String tag, @NonNull int totalCount) {
        mTotalCount = totalCount;
        mTagName = tag;
    }

    @Override
    public void setUserInformation(@NonNull String userName) {
        mUserName = userName;
    }
}
