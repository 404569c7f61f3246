/*
 * Lays out interest tags in a RecyclerView between two blank spacer rows, one at each end, and can
 * mark one tag as selected. Tag rows get the click listener passed to the constructor. selectItem
 * stores the chosen list index shifted by one, so onBindViewHolder can compare it directly with
 * adapter positions. Callers call notifyDataChange after setItems or selectItem so the rows
 * redraw.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.co.velnozo.app.adapter.contract.InterestTagAdapterContract;
import kr.co.velnozo.app.adapter.holder.InterestTagViewHolder;
import kr.co.velnozo.app.adapter.holder.TagBlankViewHolder;
import kr.co.velnozo.app.callback.OnInterestTagClickListener;
import kr.co.velnozo.app.data.jackson.InterestInfoData;

public class InterestTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements InterestTagAdapterContract.Model , InterestTagAdapterContract.View{


    private Context mContext;
    private OnInterestTagClickListener mOnInterestTagClickListener;
    private final int TYPE_BLANK = 101;
    private final int TYPE_ITEM = 102;
    private ArrayList<InterestInfoData> mInterestInfoDatas;
    /**
     * -1 matches no adapter position, so nothing is highlighted until selectItem is called.
     */
    private int mSelectedPosition = -1;

    //region CONSTRUCTOR
    public InterestTagAdapter(@NonNull  Context context , @NonNull OnInterestTagClickListener onInterestTagClickListener) {
        mContext = context;
        mOnInterestTagClickListener = onInterestTagClickListener;
    }
    //endregion

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_BLANK ? new TagBlankViewHolder(parent) : new InterestTagViewHolder(parent , mOnInterestTagClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(getItemViewType(position) == TYPE_BLANK) {
            TagBlankViewHolder tagBlankViewHolder = (TagBlankViewHolder) holder;
            tagBlankViewHolder.onBind(null);
        }else {
            InterestTagViewHolder interestTagViewHolder = (InterestTagViewHolder) holder;
            // Tag i sits at adapter position i + 1 because of the leading blank row. After
            // selectItem(2), which stores 3, only position 3 (tag 2) binds as selected.
            interestTagViewHolder.onBind(mInterestInfoDatas.get(position - 1) ,position - 1,(position == mSelectedPosition));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three tags the count is 5: positions 0 and 4 are blank and positions 1 to 3 are
        // tags. With no list the count is 2, and both rows are blank.
        return (position != 0 && (getItemCount() - 1 != position)) ? TYPE_ITEM : TYPE_BLANK;
    }


    @Override
    public int getItemCount() {
        return mInterestInfoDatas != null ? mInterestInfoDatas.size() + 2 : 2;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setItems(@NonNull ArrayList<InterestInfoData> list) {
        if(list != null) {
            mInterestInfoDatas = new ArrayList<>();
            mInterestInfoDatas.addAll(list);
        }
    }

    @Override
    public void selectItem(@NonNull int position) {
        mSelectedPosition = position + 1;
    }
}
