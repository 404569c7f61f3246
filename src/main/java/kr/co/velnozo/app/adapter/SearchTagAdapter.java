/*
 * Feeds a RecyclerView with interest tags framed by one blank spacer row at each end. Row 0 and
 * the last row use TagBlankViewHolder, and each row between binds the tag at index position - 1
 * into a SearchTagViewHolder that holds the click listener. Callers set data with setItems and
 * then call notifyDataChange.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.SearchTagAdapterContract;
import kr.co.velnozo.app.adapter.holder.SearchTagViewHolder;
import kr.co.velnozo.app.adapter.holder.TagBlankViewHolder;
import kr.co.velnozo.app.callback.OnTagClickListener;
import kr.co.velnozo.app.data.jackson.InterestInfoData;

/**
 * Search Tag Adapter.
 */
public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchTagAdapterContract.Model, SearchTagAdapterContract.View {
    /**
     * These two values only need to differ; they serve as view type ids within this adapter.
     */
    private final int TYPE_BLANK = 101;
    private final int TYPE_ITEM = 102;

    private Context mContext;
    private OnTagClickListener mOnTagClickListener;
    private List<InterestInfoData> mInterestInfoDatas;


    public SearchTagAdapter(@NonNull Context context, @NonNull OnTagClickListener onTagClickListener) {
        mContext = context;
        mOnTagClickListener = onTagClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_BLANK ? new TagBlankViewHolder(parent) : new SearchTagViewHolder(parent, mOnTagClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_BLANK) {
            ((TagBlankViewHolder) holder).onBind(null);
        } else {
            SearchTagViewHolder searchTagViewHolder = (SearchTagViewHolder) holder;
            // Subtract one to skip the leading blank row.
            searchTagViewHolder.onBind(mInterestInfoDatas.get(position - 1));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 tags give 5 rows, so rows 0 and 4 are blank and rows 1 to 3 show tags 0 to 2.
        // With no tags both rows are blank.
        return position == 0 || getItemCount() - 1 == position ? TYPE_BLANK : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the spacers; before any list is set, only the two blanks are shown.
        return mInterestInfoDatas != null ? mInterestInfoDatas.size() + 2 : 2;
    }


    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }


    @Override
    public void setItems(@NonNull List<InterestInfoData> interestInfoDatas) {
        // A null argument is ignored and the earlier list is kept.
        if (interestInfoDatas != null) {
            mInterestInfoDatas = new ArrayList<>();
            mInterestInfoDatas.addAll(interestInfoDatas);
        }
    }
}
