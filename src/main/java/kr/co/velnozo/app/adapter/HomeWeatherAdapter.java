/*
 * Shows weekend weather entries in a RecyclerView, with a blank spacer row at each end whose width
 * comes from setBlankWidth. Item holders receive the weekend click listener on every bind,
 * together with the entry and its list index.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.HomeWeatherContract;
import kr.co.velnozo.app.adapter.holder.WeatherBlankViewHolder;
import kr.co.velnozo.app.adapter.holder.WeatherViewHolder;
import kr.co.velnozo.app.callback.OnWeekendClickListener;
import kr.co.velnozo.app.data.jackson.WeekendData;

public class HomeWeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HomeWeatherContract.Model, HomeWeatherContract.View {
    private final int TYPE_BLANK = 100;

    private final int TYPE_ITEM  = 101;

    private int mBlankWidth;

    private Context mContext;

	private List<WeekendData> mWeekendDataList;

    private OnWeekendClickListener mOnWeekendClickListener;


    public HomeWeatherAdapter(@NonNull Context context, @NonNull OnWeekendClickListener listener) {
        mContext = context;
        mOnWeekendClickListener = listener;
    }

    public void setBlankWidth(int width) {
        mBlankWidth = width;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The spacer width is read when the holder is created, so setBlankWidth must be called
        // before the first layout.
        return viewType == TYPE_BLANK ? new WeatherBlankViewHolder(parent, mBlankWidth) : new WeatherViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_BLANK) {
            WeatherBlankViewHolder weatherEmptyViewHolder = (WeatherBlankViewHolder) holder;
            weatherEmptyViewHolder.onBind(null);
        }
        else {
            WeatherViewHolder weatherViewHolder = (WeatherViewHolder) holder;
            weatherViewHolder.setOnWeekendClickListener(mOnWeekendClickListener);
            // The leading spacer shifts entries by one: row n shows entry n-1.
            WeekendData weekendData = mWeekendDataList.get(position-1);
            weatherViewHolder.onBind(weekendData, position-1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 entries give 5 rows, with rows 0 and 4 as spacers and rows 1 to 3 showing
        // entries 0 to 2; an empty list gives two spacers and nothing between them.
        return position == 0 || getItemCount()-1 == position ? TYPE_BLANK : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // No list means no rows at all, not even the spacers.
        return mWeekendDataList != null ? mWeekendDataList.size()+2 : 0;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setItems(@NonNull List<WeekendData> list) {
        // list must not be null, since ArrayList.addAll throws on null; the entries are copied
        // into a fresh list.
        mWeekendDataList = new ArrayList<WeekendData>();
        mWeekendDataList.addAll(list);
    }
}
