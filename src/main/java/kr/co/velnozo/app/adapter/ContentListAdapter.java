/*
 * Shows a vertical list whose first row is a header carrying a total count, and whose later rows
 * each show one ContentsInfo. The caller stores the rows with setItems and the count with
 * setTotalItemCount, then calls notifyDataChange to redraw. Adapter positions are shifted by one
 * for the header, so list index i is shown at row i + 1. Click and like listeners are handed to
 * each item holder when it is created.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.CategoryDetailAdapterContract;
import kr.co.velnozo.app.adapter.holder.ContentsHeaderViewHolder;
import kr.co.velnozo.app.adapter.holder.ContentsItemViewHolder;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.data.jackson.ContentsInfo;

public class ContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CategoryDetailAdapterContract.Model, CategoryDetailAdapterContract.View {

    //adapter 가 초기화될때 클래스 생성자를 통해 받는 상위 context.
    private Context mContext;

    //화면에 표시할 컨텐츠 목록.
    private List<ContentsInfo> mContentsInfoList;

    /**
     * View type codes: only row 0 uses TYPE_HEADER and every other row uses TYPE_ITEM.
     */
    private int TYPE_HEADER = 101;
    private int TYPE_ITEM = 100;

    private OnContentsClickListener mOnContentsClickListener;

    private OnContentsLikeListener mOnContentsLikeListener;

    private int mTotalCount;

    public ContentListAdapter(@NonNull Context context, @NonNull OnContentsClickListener listener) {
        mContext = context;
        mOnContentsClickListener = listener;
    }

    @Override
    public void setOnContentsLikeListener(@NonNull OnContentsLikeListener onContentsLikeListener) {
        mOnContentsLikeListener = onContentsLikeListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The like listener is read here, when a holder is built, so setOnContentsLikeListener
        // must be called before rows are created for those holders to get it.
        return viewType == TYPE_HEADER ? new ContentsHeaderViewHolder(parent) : new ContentsItemViewHolder(parent, mOnContentsClickListener, mOnContentsLikeListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            // The literal 101 matches TYPE_HEADER, so the two must stay in step.
            case 101:     //header.
                ContentsHeaderViewHolder headerViewHolder = (ContentsHeaderViewHolder) holder;
                headerViewHolder.onBind(mTotalCount);
                break;
            default:      //item.
                ContentsItemViewHolder itemViewHolder = (ContentsItemViewHolder) holder;
                // Removes the header offset: row 3 binds mContentsInfoList.get(2).
                itemViewHolder.onBind(mContentsInfoList.get(position - 1), position - 1);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // With no list yet the count is 0, so even the header is hidden until setItems runs. A
        // list of 5 gives 6 rows, the header plus 5 items.
        return mContentsInfoList != null ? mContentsInfoList.size() + 1 : 0;
    }


    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataChange(@NonNull int position) {
        // The position goes straight to notifyItemChanged, so it is a row index that counts the
        // header, not a list index.
        notifyItemChanged(position);
    }

    @Override
    public void setItems(@NonNull List<ContentsInfo> item) {
        // A null argument leaves the earlier list in place. Otherwise the entries are copied into
        // a new list, so later changes to the caller's list are not seen. Nothing is redrawn until
        // notifyDataChange is called.
        if (item != null) {
            mContentsInfoList = new ArrayList<>();
            mContentsInfoList.addAll(item);
        }
    }

    @Override
    public void setTotalItemCount(@NonNull int count) {
        // Kept apart from the list size and shown only in the header.
        mTotalCount = count;
    }

}
