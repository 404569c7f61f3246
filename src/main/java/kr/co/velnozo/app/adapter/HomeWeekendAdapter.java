/*
 * Supplies one ViewPager page for each WeekendData entry, and builds each page through a
 * WeekendPagerView that also gets the shared click listener. Callers hand a list to setItems,
 * which copies it, and then call notifyDataChange to refresh the pager. Until setItems runs, the
 * list is null and getCount reports zero pages.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.HomeWeekendContract;
import kr.co.velnozo.app.adapter.holder.WeekendPagerView;
import kr.co.velnozo.app.callback.OnWeekendClickListener;
import kr.co.velnozo.app.data.jackson.WeekendData;

/**
 ********************************************
 * CLASS NAME   : HomeWeekendAdapter
 * DESCRIPTION  : 주로 ViewPager와 사용하는 어댑터
 ********************************************
 */
public class HomeWeekendAdapter extends PagerAdapter implements HomeWeekendContract.Model , HomeWeekendContract.View {

    private Context mContext;
    private OnWeekendClickListener mOnWeekendClickListener;
    private List<WeekendData> mWeekendDataList;

    //region CONSTRUCTOR
    public HomeWeekendAdapter(@NonNull Context context , @NonNull OnWeekendClickListener listener) {
        mContext = context;
        mOnWeekendClickListener = listener;
    }
    //endregion

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The object returned is the page's root view. isViewFromObject matches it by identity,
        // and destroyItem removes that same view from the container.
        WeekendPagerView weekendPagerView = new WeekendPagerView(mContext , container , mWeekendDataList.get(position) , mOnWeekendClickListener);
        return weekendPagerView.getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mWeekendDataList != null ? mWeekendDataList.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every existing page as gone, so notifyDataSetChanged
        // rebuilds all pages instead of keeping views built from the old list.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setItems(@NonNull List<WeekendData> list) {
        // The list is copied, so later changes to the caller's list do not reach the pages until
        // setItems is called again.
        mWeekendDataList = new ArrayList<>();
        mWeekendDataList.addAll(list);
    }
}
