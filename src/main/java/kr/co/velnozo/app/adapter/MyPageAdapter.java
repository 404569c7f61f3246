/*
 * Builds a RecyclerView page in which position 0 is a user header and position 1 is a footer-type
 * row bound to MyPageRootData. MyPageZumInfo entries follow from position 2 on. When there is no
 * root data or no entries, a single placeholder row fills position 2. setMyInfo replaces or
 * appends entries depending on isHeaderAdded. deleteItem followed by notifyDataRemove drops one
 * entry and lowers the count shown in the footer row.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.MyPageAdapterContract;
import kr.co.velnozo.app.adapter.holder.ContentsNoneItemViewHolder;
import kr.co.velnozo.app.adapter.holder.MyPageFooterViewHolder;
import kr.co.velnozo.app.adapter.holder.MyPageHeaderViewHolder;
import kr.co.velnozo.app.adapter.holder.MyPageItemViewHolder;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.callback.OnInterestTagClickListener;
import kr.co.velnozo.app.data.jackson.MyPageRootData;
import kr.co.velnozo.app.data.jackson.MyPageZumInfo;
import kr.co.velnozo.app.data.jackson.UserData;

public class MyPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MyPageAdapterContract.Model, MyPageAdapterContract.View {

    private Context mContext;
    private UserData mUserData;
    private List<MyPageZumInfo> mZumInfos;
    private int TYPE_HEADER = 101;
    private int TYPE_FOOTER = 102;
    private int TYPE_ITEM = 103;
    private int TYPE_NONE_ITEM = 104;
    private OnContentsClickListener mOnContentsClickListener;
    private View.OnClickListener mOnClickListener;
    private OnContentsLikeListener mOnContentsLikeListener;
    private OnInterestTagClickListener mOnInterestTagClickListener;
    private MyPageRootData mMyPageRootData;
    /**
     * Count shown by the footer row. It starts from getTotal_zum_count in setMyInfo and drops by
     * one with each successful deleteItem, so it need not equal the list size.
     */
    private int mZoomCount;

    //region CONSTRUCTOR
    public MyPageAdapter(@NonNull Context context
            , @NonNull OnContentsClickListener onContentsClickListener
            , @NonNull View.OnClickListener onClickListener
            , @NonNull OnContentsLikeListener onContentsLikeListener
            , @NonNull OnInterestTagClickListener onInterestTagClickListener) {
        mContext = context;
        mOnContentsClickListener = onContentsClickListener;
        mOnClickListener = onClickListener;
        mOnContentsLikeListener = onContentsLikeListener;
        mOnInterestTagClickListener = onInterestTagClickListener;
    }

    @Override
    public void setUserInfo(@NonNull UserData userInfo) {
        if(userInfo != null) {
            mUserData = userInfo;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from 2 on is either an entry or, when root data is null or the list is
        // empty, the placeholder.
        return position == 0 ? TYPE_HEADER : (position == 1) ? TYPE_FOOTER
                : (mMyPageRootData != null && mZumInfos != null && mZumInfos.size() != 0) ? TYPE_ITEM : TYPE_NONE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? new MyPageHeaderViewHolder(parent , mOnClickListener)
                : viewType == TYPE_FOOTER ? new MyPageFooterViewHolder(parent , mOnClickListener,mOnInterestTagClickListener)
                : viewType == TYPE_NONE_ITEM ? new ContentsNoneItemViewHolder(parent): new MyPageItemViewHolder(parent , mOnContentsClickListener , mOnContentsLikeListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_HEADER) {
            MyPageHeaderViewHolder myPageHeaderViewHolder = (MyPageHeaderViewHolder) holder;
            myPageHeaderViewHolder.onBind(mUserData);

        }else if(getItemViewType(position) == TYPE_FOOTER) {
            MyPageFooterViewHolder myPageFooterViewHolder = (MyPageFooterViewHolder) holder;
            // Without root data the footer holder is left unbound.
            if(mMyPageRootData != null) {
                myPageFooterViewHolder.setZumCount(mZoomCount);
                myPageFooterViewHolder.onBind(mMyPageRootData);
            }

        }else if(getItemViewType(position) == TYPE_ITEM){
            MyPageItemViewHolder myPageItemViewHolder = (MyPageItemViewHolder) holder;
            // Entries start at adapter position 2, so position 5 binds list index 3.
            myPageItemViewHolder.onBind(mZumInfos.get(position - 2) , position -2);
        }
    }

    @Override
    public int getItemCount() {
        int listSize = mMyPageRootData != null && mZumInfos != null ? mZumInfos.size() : 0;
        // Four entries give 6 rows. Zero entries give 3 rows: header, footer and one placeholder.
        return  listSize == 0 ? 3 : listSize + 2;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setMyInfo(@NonNull MyPageRootData data , @NonNull boolean isHeaderAdded) {
        if(data != null) {
            mMyPageRootData = data;
            mZoomCount = data.getTotal_zum_count();
            if(data.getListZumInfo() != null) {
                // When isHeaderAdded is true and a list exists, the new entries are appended to
                // it. Otherwise the list starts over. A null entry list leaves the current one
                // untouched.
                if(!isHeaderAdded || mZumInfos == null) { mZumInfos = new ArrayList<>(); }
                mZumInfos.addAll(data.getListZumInfo());
            }
        }
    }


    @Override
    public void notifyDataRemove(@NonNull int position) {
        // Takes a list index and adds 2 to turn it into an adapter position. The type check reads
        // the list after removal, so it is only correct once deleteItem has run. If the list is
        // now empty, the row has become the placeholder and is changed rather than removed.
        // Otherwise the row is removed and the rows after it are rebound so their indexes shift
        // down. Row 1 is refreshed last so it shows the lowered count.
        if(getItemViewType(position + 2) == TYPE_NONE_ITEM) {
            notifyItemChanged(position + 2);
        } else {
            notifyItemRemoved(position + 2);
            notifyItemRangeChanged(position +2 ,getItemCount());
        }
        notifyItemChanged(1);
    }

    @Override
    public void deleteItem(@NonNull int position) {
        // An out-of-range index is ignored, and the count drops only when an entry was actually
        // removed.
        if(mZumInfos != null && mZumInfos.size() > position) {
            mZumInfos.remove(position);
            mZoomCount = mZoomCount -1;
        }
    }
}
