/*
 * Month-paged date picker. CalendarAdapter holds the month pages, starting from today's month, and
 * the selection, which is seeded from the incoming extra. This activity keeps the month label and
 * the prev button in step with the current page and returns the adapter's selection on confirm.
 * showMonth derives its label from the page index alone, so page 0 has to be the current month for
 * the label to match what the adapter shows.
 */
package kr.co.velnozo.app.screen.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.CalendarAdapter;
import kr.co.velnozo.app.data.CustomDate;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomTextView;

/**
 * 검색의 기간 지정. 이번 달부터 한 달씩 넘기며 날짜를 고르고(다시 누르면 해제), 확인하면 고른 날짜 목록을
 * intent_time_set 으로 돌려준다 (RESULT_OK). 처음에는 intent_selected_dates 의 날짜가 선택되어 있다.
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private CustomTextView mTextViewMonth;
    private CalendarAdapter mCalendarAdapter;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.SLIDE_UP;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.INCLUDE_BACK;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.select_date));

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTextViewMonth = (CustomTextView) findViewById(R.id.month_textView);
        findViewById(R.id.prev_imageButton).setOnClickListener(this);
        findViewById(R.id.next_imageButton).setOnClickListener(this);
        findViewById(R.id.confirm_textView).setOnClickListener(this);

        Calendar today = Calendar.getInstance();
        // Null when the caller passes no extra.
        ArrayList<CustomDate> selected = getIntent().getParcelableArrayListExtra("intent_selected_dates");

        mCalendarAdapter = new CalendarAdapter(this);
        // Calendar.MONTH is zero-based and passed as is, so January reaches CustomDate as 0.
        mCalendarAdapter.setDate(new CustomDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)));
        // The adapter gets its own copy of the list; a missing extra becomes an empty list.
        mCalendarAdapter.setSelectedDefaultItems(selected != null ? new ArrayList<>(selected) : new ArrayList<CustomDate>());
        mViewPager.setAdapter(mCalendarAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showMonth(position);
            }
        });
        // onPageSelected does not fire for the initial page, so the first label is set here by
        // hand.
        showMonth(0);
    }

    /**
     * position 번째 달을 "yyyy.MM" 으로 보인다 (0 = 이번 달).
     */
    private void showMonth(int position) {
        Calendar month = Calendar.getInstance();
        // Day 1 first, so the current day of the month plays no part in the month arithmetic.
        month.set(Calendar.DATE, 1);
        month.add(Calendar.MONTH, position);
        // Adds 1 to turn the zero-based month into 1 to 12. For example, position 3 counted from
        // November shows the next year with ".02".
        mTextViewMonth.setText(String.format(Locale.KOREA, "%d.%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        // INVISIBLE rather than GONE keeps the button's space, so the label does not shift on the
        // first page.
        findViewById(R.id.prev_imageButton).setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prev_imageButton:
                // The prev step is guarded at 0; next has no upper guard and relies on ViewPager
                // clamping to the adapter's count.
                if (mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.next_imageButton:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.confirm_textView:
                ArrayList<CustomDate> selected = mCalendarAdapter.getSelectedItem();
                Intent data = new Intent();
                // A null selection becomes an empty list, so the caller gets a list on every
                // confirm.
                data.putParcelableArrayListExtra("intent_time_set", selected != null ? selected : new ArrayList<CustomDate>());
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
