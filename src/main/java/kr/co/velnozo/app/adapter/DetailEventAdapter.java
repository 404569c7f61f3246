/*
 * Shows one detail-page event as a single row. The caller hands the whole DetailRootData to
 * setItem, then calls notifyDataChange. The single holder gets the movement callback when it is
 * created and binds the whole data object.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import kr.co.velnozo.app.adapter.contract.DetailAdapterContract;
import kr.co.velnozo.app.adapter.holder.DetailEventViewHolder;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.data.jackson.DetailRootData;

public class DetailEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DetailAdapterContract.Model, DetailAdapterContract.View {
    private Context mContext;


    private OnMovementResultCallback mOnMovementResultCallback;

    /**
     * detail page 의 이벤트에 해당하는 layout 처리를 위한 정보.
     */
    private DetailRootData mDetailRootData;

    public DetailEventAdapter(@NonNull Context context, @NonNull OnMovementResultCallback onMovementResultCallback) {
        mContext = context;
        mOnMovementResultCallback = onMovementResultCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailEventViewHolder(parent, mOnMovementResultCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailEventViewHolder viewHolder = (DetailEventViewHolder) holder;
        // Position is ignored because there is only one row. Until setItem runs, the holder is
        // bound with null.
        viewHolder.onBind(mDetailRootData);
    }

    @Override
    public int getItemCount() {
        // Always one row, even when no data has been set.
        return 1;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }


    @Override
    public void setItem(@NonNull DetailRootData item) {
        mDetailRootData = item;
    }
}
