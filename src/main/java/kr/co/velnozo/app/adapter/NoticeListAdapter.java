/*
 * Shows a plain list of NoticeData in a RecyclerView with a single row type. Each NoticeListHolder
 * gets the click listener passed to the constructor. setItems stores a copy of the list, and
 * notifyDataChange redraws every row.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.NoticeListAdapterContract;
import kr.co.velnozo.app.adapter.holder.NoticeListHolder;
import kr.co.velnozo.app.callback.OnNoticeClickListener;
import kr.co.velnozo.app.data.jackson.NoticeData;

/**
 ********************************************
 * CLASS NAME   : NoticeListAdapter
 ********************************************
 */
public class NoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements NoticeListAdapterContract.Model , NoticeListAdapterContract.View{

    private Context mContext;
    private OnNoticeClickListener mOnNoticeClickListener;
    private List<NoticeData> mNoticeDataList;

    //region CONSTRUCTOR
    public NoticeListAdapter(@NonNull Context context , @NonNull OnNoticeClickListener onNoticeClickListener) {
        mContext = context;
        mOnNoticeClickListener = onNoticeClickListener;
    }
    //endregion

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeListHolder(parent , mOnNoticeClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        NoticeListHolder noticeListHolder = (NoticeListHolder) holder;
        // Adapter positions map one to one onto list indexes, with no header offset.
        noticeListHolder.onBind(mNoticeDataList.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list has been set.
        return mNoticeDataList != null ? mNoticeDataList.size() : 0;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setItems(@NonNull List<NoticeData> list) {
        // A null argument keeps the previous list. Otherwise the list is replaced by a copy, so
        // later changes to the caller's list do not show until setItems runs again.
        if(list != null) {
            mNoticeDataList = new ArrayList<>();
            mNoticeDataList.addAll(list);
        }
    }
}
