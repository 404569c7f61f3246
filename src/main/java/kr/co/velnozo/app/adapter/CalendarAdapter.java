package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.contract.CalendarPagerContract;
import kr.co.velnozo.app.adapter.holder.BaseViewHolder;
import kr.co.velnozo.app.data.CustomDate;
import kr.co.velnozo.app.data.RootCustomDate;
import kr.co.velnozo.app.widget.CustomTextView;

/**
 * 커스텀 캘린더의 ViewPager 를 처리하기 위한 Adapter.
 * ViewPager 의 한개 페이지에는 한달에 해당하는 날짜가 노출되며
 * 각 한달에 해당하는 날짜는 RootCustomDate 구조체로 가지고 있다.
 * 또한 ViewPager 의 index 별로 특정 Pager 의 날짜를 관리하기 위해 mPagerDates 가 사용된다.
 */
public class CalendarAdapter extends PagerAdapter implements CalendarPagerContract.Model, CalendarPagerContract.View {
    //adapter 가 초기화 될때 class 생성자를 통해 접근하는 상위 context.
    private Context mContext;

    //현재 날짜 (adapter 가 처음 초기화 될때의 날짜.)
    private CustomDate mCurrentDate;

    //각 ViewPager 별 한달에 해당하는 날짜의 처리를 위한 구조체.
    private HashMap<Integer, RootCustomDate> mRootCustomDates;

    /**
     * Dates the user has selected, shared by every page. Holders create it lazily when it is null.
     * Membership is tested with contains and remove, so matching depends on CustomDate.equals.
     */
    private ArrayList<CustomDate> mSelectedCustomDate;

    /**
     * Reference date per pager position. It is computed once per position and then reused, so a
     * later setDate does not change positions already cached.
     */
    private HashMap<Integer, CustomDate> mPagerDates;

    /**
     * The context is kept for inflating pages and for the per-page RecyclerView adapters and
     * grids.
     */
    public CalendarAdapter(@NonNull Context context) {
        mContext = context;
    }

    /**
     * 초기 선택한 아이템을 설정하게 된다.
     */
    @Override
    public void setSelectedDefaultItems(ArrayList<CustomDate> set) {
        mSelectedCustomDate = set;
    }

    /**
     * PagerAdapter 에서 가장 중요한 함수로 새로운 ViewPager 가 추가될때 호출된다.
     * 즉 해당 position 에 맞는 layout 을 inflate 하게 되며 각 페이지의 date 에 해당하는 데이터 처리가 이로 이루어진다.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //View inflate
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_calendar, null, false);

        //처리하게될 날짜를 저장해두는 HashMap
        if (mPagerDates == null) {
            mPagerDates = new HashMap<>();
        }
        //해당 pager position 이 데이터가 저장이 되어있지 않다면 날짜를 계산하여 저장한다.
        if (!mPagerDates.containsKey(position)) {
            // Cache the reference date on first visit only. Later instantiations of the same
            // position reuse this value.
            mPagerDates.put(position, getPagerDate(position));
        }

        //각 pager 마다 한달의 날짜를 추가해주는 HashMap
        if (mRootCustomDates == null) {
            mRootCustomDates = new HashMap<>();
        }

        //한달에 해당하는 CustomDate 계산.
        RootCustomDate rootDate = new RootCustomDate();
        rootDate.setCustomDateList(getMonthDate(position));

        //해당 position 의 데이터 처리가 안되어 있다면, 계산한 데이터를 저장.
        if (!mRootCustomDates.containsKey(position)) {
            // Only the first list built for a position is stored. A list built on later visits is
            // not kept.
            mRootCustomDates.put(position, rootDate);
        }
        /*
            RecyclerView 셋팅.
         */
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //열개수가 7개인 사실상의 cell 로 2차원 구조로 사용.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 7, GridLayoutManager.VERTICAL, false);
        // Seven columns, one per weekday, starting on Monday to match the padding in getMonthDate.
        recyclerView.setLayoutManager(gridLayoutManager);
        //한달에 해당하는 CustomDate list 를 따로 처리하기 위해 CalendarAdapter 의 자식 class 로 설계.
        CalendarRecyclerAdapter adapter = new CalendarRecyclerAdapter(mContext, mPagerDates.get(position), position);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The inflated view itself is returned as the page key that isViewFromObject compares
        // against.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Paging is effectively unbounded forward. Position 0 is the month of mCurrentDate, and
        // each later position is one month further.
        return Integer.MAX_VALUE;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setDate(@NonNull CustomDate customDate) {
        // Must be called before any page is instantiated, because getPagerDate and getMonthDate
        // dereference mCurrentDate.
        mCurrentDate = customDate;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so selection
        // changes are redrawn.
        return POSITION_NONE;
    }

    /**
     * ViewPager 의 position 을 받아 처리될 날짜를 계산한다.
     * position 이 0 보다 크면 day 는 0 으로 설정된다.
     */
    private CustomDate getPagerDate(int position) {
        int year = mCurrentDate.getYear();
        // Months are 0-based, as with Calendar.MONTH. For example, month 10 at position 3 gives
        // 13, which becomes year + 1 and month 1.
        int month = mCurrentDate.getMonth() + position;
        int day = mCurrentDate.getDay();

        year += (month / 12);
        month = (month % 12);

        // Later months get day 0. The holder then disables no days there, and no cell can match it
        // as today.
        if (position > 0)
            day = 0;
        return new CustomDate(year, month, day);
    }

    /**
     * 현재 position 에 해당하는 달의 calendar 데이터 계산.
     * 한달에 해당하는 pager 날짜를 계산하고, 각 달의 첫날에대한 빈칸을 채워준다.
     *
     * @param position 현재 ViewPager position
     */
    private List<CustomDate> getMonthDate(int position) {
        //날짜에대한 계산을 하여 그 결과를 담아 줄 변수.
        List<CustomDate> dateList = new ArrayList<>();

        /* 달의 첫날에대한 처리.
         */
        //시작할 날(첫날)을 결정하기 위해 pager date 에서 current date 까지의 계산.
        int year = mCurrentDate.getYear();
        int month = mCurrentDate.getMonth() + position;

        year += month / 12;
        month %= 12;
        //로직에 의해 계산된 pager 의 날짜 정보를 이용해 달재 월의 첫날에대한 빈공간 처리를 위해.
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.YEAR, year);
        //1일로 고정.
        currentCal.set(Calendar.MONTH, month);
        // The day is forced to 1 so that DAY_OF_WEEK gives the weekday of the month's first day.
        currentCal.set(Calendar.DATE, 1);
        int count = 0;
        // The count is the number of blank leading cells for a Monday-first week. For example, a
        // month starting on Sunday gets 6 blanks.
        switch (currentCal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                count = 0;
                break;
            case Calendar.TUESDAY:
                count = 1;
                break;
            case Calendar.WEDNESDAY:
                count = 2;
                break;
            case Calendar.THURSDAY:
                count = 3;
                break;
            case Calendar.FRIDAY:
                count = 4;
                break;
            case Calendar.SATURDAY:
                count = 5;
                break;
            case Calendar.SUNDAY:
                count = 6;
                break;
        }
        for (int i = 0; i < count; i++) {
            // These are placeholder cells. The holder only draws text for dates with a positive
            // year.
            dateList.add(new CustomDate());
        }

        // getActualMaximum gives that month's real length, from 28 to 31.
        for (int i = 0; i < currentCal.getActualMaximum(Calendar.DATE); i++) {
            CustomDate date = new CustomDate();
            date.setYear(currentCal.get(Calendar.YEAR));
            date.setMonth(currentCal.get(Calendar.MONTH));
            date.setDay(i + 1);
            dateList.add(date);
        }
        return dateList;
    }

    @Override
    public CustomDate getPagerDates(int position) {
        // This returns null until more than position entries are cached. It can still return null
        // if this position was never instantiated.
        return mPagerDates != null && mPagerDates.size() > position ? mPagerDates.get(position) : null;

    }

    @Override
    public ArrayList<CustomDate> getSelectedItem() {
        // The live list is returned, so the caller sees later toggles and its changes affect the
        // pages.
        return mSelectedCustomDate;
    }

    /**
     * 실제 CalendarPager 에 inflate 되는 RecyclerView 를 처리하기 위한 Adapter
     */
    public class CalendarRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;

        private CustomDate mCurrentDate;

        private int mPagerPosition;

        public CalendarRecyclerAdapter(@NonNull Context context, CustomDate currentDate, int pagerPosition) {
            mContext = context;
            mCurrentDate = currentDate;
            mPagerPosition = pagerPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CalendarItemViewHolder(parent, mCurrentDate, mPagerPosition);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CalendarItemViewHolder viewHolder = (CalendarItemViewHolder) holder;
            // The month list for this page must already be stored. instantiateItem stores it
            // before attaching this adapter.
            viewHolder.onBind(mRootCustomDates.get(mPagerPosition).getCustomDateList().get(position), position);
        }

        @Override
        public int getItemCount() {
            // A page with no list shows no cells.
            return mRootCustomDates.get(mPagerPosition).getCustomDateList() != null ? mRootCustomDates.get(mPagerPosition).getCustomDateList().size() :0;
        }
    }

    /**
     * 실제 한개의 date 를 처리하기 위한 RecyclerView 의 ViewHlder
     */
    public class CalendarItemViewHolder extends BaseViewHolder {
        /**
         * This is the page's reference date: today on page 0, and day 0 of the month on later
         * pages.
         */
        private CustomDate mCurrentDate;

        private CustomTextView mTextViewDate;

        private int mPagerPosition;

        public CalendarItemViewHolder(@NonNull ViewGroup parent, @NonNull CustomDate date, @NonNull int pagerPosition) {
            super(parent, R.layout.row_calendar);
            mCurrentDate = date;
            mPagerPosition = pagerPosition;
            mTextViewDate = (CustomTextView) itemView.findViewById(R.id.date_textView);
        }

        @Override
        public void onBind(Object object, int position) {
            super.onBind(object);
            final CustomDate customDate = (CustomDate) object;

            if (customDate != null && customDate.getYear() > 0) {

                if (customDate.getMonth() != mCurrentDate.getMonth()) {
                    mTextViewDate.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                    mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.calendar_disable));
                } else if (customDate.getDay() < mCurrentDate.getDay()) {
                    mTextViewDate.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                    mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.calendar_disable));
                    mTextViewDate.setEnabled(false);
                } else if (position % 7 == 6) {
                    mTextViewDate.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                    mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.calendar_weekend));
                } else {
                    mTextViewDate.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                    mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.calendar_enable));
                }

                if (mSelectedCustomDate == null) {
                    mSelectedCustomDate = new ArrayList<>();
                }
                // Selection overrides the colours set above. The today marker is shown only when
                // today is not selected.
                if (mSelectedCustomDate.contains(customDate)) {
                    mTextViewDate.setBackground(getContext().getResources().getDrawable(R.mipmap.img_search_calender_focus));
                    mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.white));
                } else if (customDate.getYear() == mCurrentDate.getYear() && customDate.getMonth() == mCurrentDate.getMonth() && customDate.getDay() == mCurrentDate.getDay()) {
                    mTextViewDate.setBackground(getContext().getResources().getDrawable(R.mipmap.img_search_calender_today));
                    mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.calendar_enable));
                }
                mTextViewDate.setText(String.valueOf(customDate.getDay()));

                // Disabled past days get no clicks. Only dates in the page's own month toggle.
                mTextViewDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customDate.getMonth() == mCurrentDate.getMonth()) {

                            if (mSelectedCustomDate == null) {
                                mSelectedCustomDate = new ArrayList<>();
                            }

                            // On deselect, today gets its marker back and other days become
                            // transparent.
                            if (mSelectedCustomDate.contains(customDate)) {
                                /**
                                 * 오늘날짜에대한 선택해제시 처리.
                                 */
                                if (customDate.getYear() == mCurrentDate.getYear() && customDate.getMonth() == mCurrentDate.getMonth() && customDate.getDay() == mCurrentDate.getDay()) {
                                    mTextViewDate.setBackground(getContext().getResources().getDrawable(R.mipmap.img_search_calender_today));
                                    mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.calendar_enable));
                                } else {
                                    mTextViewDate.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                                    mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.calendar_enable));
                                }
                                mSelectedCustomDate.remove(customDate);
                            } else {
                                mTextViewDate.setBackground(getContext().getResources().getDrawable(R.mipmap.img_search_calender_focus));
                                mTextViewDate.setTextColor(getContext().getResources().getColor(R.color.white));
                                mSelectedCustomDate.add(customDate);
                            }
                        }
                    }
                });
            } else {
                // Placeholders clear the text and the listener so a recycled holder keeps no
                // previous date's click.
                mTextViewDate.setText("");
                mTextViewDate.setOnClickListener(null);
            }
        }
    }
}
