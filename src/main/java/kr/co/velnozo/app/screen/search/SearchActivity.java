/*
 * Runs a search screen that shows selectable tag chips in three flow layouts, a keyword field and
 * a paged result list, and hands all searching, tag state and paging to SearchPresenter. The
 * presenter calls back through the SearchContract.View methods here to fill the chips, mark them
 * selected, switch between the filter panel and the result list, and enable the search button.
 * Each chip's view tag holds its interest code, so selectArea and notifyDataChanged find chips by
 * code. Results from the picker and detail screens come back through onActivityResult and go to
 * the presenter.
 */
package kr.co.velnozo.app.screen.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.ContentListAdapter;
import kr.co.velnozo.app.adapter.SearchTagAdapter;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnTagClickListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;
import kr.co.velnozo.app.widget.FlowLayout;

public class SearchActivity extends BaseActivity implements SearchContract.View, View.OnClickListener, TextWatcher, OnTagClickListener, OnContentsClickListener, TextView.OnEditorActionListener {

    /**
     * Null until the end of initialize; the scroll listener is attached before it is set, which is
     * why that listener checks for null.
     */
    private SearchPresenter mPresenter;

    private ImageButton mImageButtonDelete;
    private CustomEditText mEditTextKeyword;
    private CustomTextView mTextViewSearch;
    private FlowLayout mLayoutTerm;
    private FlowLayout mLayoutActivity;
    private FlowLayout mLayoutSituation;

    private ImageButton mImageButtonFilter;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewTag;
    private LinearLayout mLayoutSelectedTag;
    private LinearLayout mLayoutNoResult;
    private RelativeLayout mLayoutSetting;
    private RelativeLayout mLayoutList;
    private CustomTextView mTextViewClose;
    /**
     * Set by the presenter through setHomeAble and passed to the detail screen whenever a result
     * item is tapped.
     */
    private boolean mHomeAble = false;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.SLIDE_IN;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.NONE;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZumoApplication.sendGA(getString(R.string.ga_search_home));
    }

    private void initialize() {
        mImageButtonDelete = (ImageButton) findViewById(R.id.delete_imageButton);
        mEditTextKeyword = (CustomEditText) findViewById(R.id.keyword_editText);
        mTextViewSearch = (CustomTextView) findViewById(R.id.search_textView);
        mLayoutTerm = (FlowLayout) findViewById(R.id.term_layout);
        mLayoutActivity = (FlowLayout) findViewById(R.id.activity_layout);
        mLayoutSituation = (FlowLayout) findViewById(R.id.situation_layout);
        mLayoutSelectedTag = (LinearLayout) findViewById(R.id.selected_tag_layout);
        mRecyclerViewTag = (RecyclerView) findViewById(R.id.tag_recyclerView);
        mLayoutList = (RelativeLayout) findViewById(R.id.list_layout);
        mLayoutSetting = (RelativeLayout) findViewById(R.id.setting_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Final so that the anonymous scroll listener below can read its item counts.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);

        ContentListAdapter contentListAdapter = new ContentListAdapter(getApplicationContext(), this);
        mRecyclerView.setAdapter(contentListAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Load-more trigger: with 20 items and the last visible index at 19, 20 <= 20
                // calls loadMore. onScrolled fires on every scroll step, so loadMore can be called
                // several times in a row while the bottom stays visible.
                if (totalItemCount <= (lastVisibleItem + 1)) {
                    if (mPresenter != null) {
                        mPresenter.loadMore();
                    }
                }
            }
        });

        // Horizontal row holding the currently selected tags.
        mRecyclerViewTag.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        SearchTagAdapter searchTagAdapter = new SearchTagAdapter(getApplicationContext(), this);
        mRecyclerViewTag.setAdapter(searchTagAdapter);

        // The first of two text watchers on the keyword field; this one only toggles the delete
        // button, and the presenter's watcher is added at the end of initialize.
        mEditTextKeyword.addTextChangedListener(this);
        mEditTextKeyword.setOnEditorActionListener(this);
        mTextViewSearch.setOnClickListener(this);

        mImageButtonDelete.setOnClickListener(this);
        mLayoutNoResult = (LinearLayout) findViewById(R.id.no_result_layout);

        findViewById(R.id.back_imageButton).setOnClickListener(this);

        mImageButtonFilter = (ImageButton) findViewById(R.id.filter_imageButton);
        mImageButtonFilter.setOnClickListener(this);
        mTextViewClose = (CustomTextView) findViewById(R.id.close_textView);
        mTextViewClose.setOnClickListener(this);

        // The presenter is built only after every view field is bound, so View callbacks it makes
        // from the calls below find those fields set. Each adapter is passed in two argument
        // positions.
        mPresenter = new SearchPresenter(this, searchTagAdapter, searchTagAdapter, contentListAdapter, contentListAdapter);
        mPresenter.getTermsAndAreaTag();
        mPresenter.getInterestTag();
        // Reads any keyword carried by the launching intent, after both tag sets have been
        // requested.
        mPresenter.getKeyword(getIntent());
        mEditTextKeyword.addTextChangedListener(mPresenter.getTextWatcher());
    }

    @Override
    public void setHomeAble(@NonNull boolean homeAble) {
        mHomeAble = homeAble;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_imageButton:
                // Clearing the text goes through afterTextChanged, which hides this delete button
                // again.
                mEditTextKeyword.setText("");
                CommonUtils.showKeyboard(getApplicationContext(), mEditTextKeyword);
                break;
            case R.id.search_textView:
                doSearch(mEditTextKeyword.getText().toString());
                break;
            case R.id.filter_imageButton:
                showFilter(true);
                break;
            case R.id.back_imageButton:
                finish();
                break;
            case R.id.close_textView:
                showFilter(false);
                // Closing the filter panel reruns the search with the current tag selection.
                mPresenter.refreshSearch();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The delete button is visible only while the field holds at least one character.
        mImageButtonDelete.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInterestInfo(@NonNull List<InterestInfoData> interestInfo) {
        // Both layouts are emptied before inflating, so a repeated call replaces the chips instead
        // of adding duplicates.
        if (interestInfo != null) {
            mLayoutSituation.removeAllViews();
            mLayoutActivity.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (final InterestInfoData interestInfoData : interestInfo) {
                View row = inflater.inflate(R.layout.view_tag, null, false);
                final CustomTextView textViewTag = (CustomTextView) row.findViewById(R.id.tag_textView);
                textViewTag.setText("#" + interestInfoData.getTitle());
                // The code stored as the view tag is what notifyDataChanged later matches against.
                textViewTag.setTag(interestInfoData.getCode());

                String code = interestInfoData.getCode();
                textViewTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener never changes the chip's selected state itself; that is
                        // done by notifyDataChanged. Removing a tag refreshes the search at once,
                        // while adding one does not.
                        if (textViewTag.isSelected()) {
                            mPresenter.removeTag(interestInfoData);
                            mPresenter.refreshSearch();
                        } else {
                            mPresenter.addTag(interestInfoData);
                        }
                    }
                });

                // The first character of the code picks the layout: "31" gives 3, below 4, so it
                // goes to situations; "52" gives 5 and goes to activities. A non-digit first
                // character throws NumberFormatException and an empty code throws
                // StringIndexOutOfBoundsException.
                if (Integer.parseInt(code.substring(0, 1)) < 4) {
                    mLayoutSituation.addView(row);
                } else {
                    mLayoutActivity.addView(row);
                }
            }
        }
    }

    @Override
    public void setTermsAndAreaTag(@NonNull List<InterestInfoData> interestInfo) {
        if (interestInfo != null) {
            mLayoutTerm.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (final InterestInfoData interestInfoData : interestInfo) {
                View row = inflater.inflate(R.layout.view_tag, null, false);
                final CustomTextView textViewTag = (CustomTextView) row.findViewById(R.id.tag_textView);
                textViewTag.setText("#" + interestInfoData.getTitle());
                textViewTag.setTag(interestInfoData.getCode());
                textViewTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Codes "12" and "13" open a picker instead of toggling the chip; every
                        // other code toggles like the interest chips.
                        if (interestInfoData.getCode().equalsIgnoreCase("12")) {
                            // 날짜
                            if (mEditTextKeyword.hasFocus()) {
                                // With the keyboard open, it is hidden first and the picker is
                                // started 300 ms later, so the keyboard has time to close; without
                                // focus the picker opens immediately.
                                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextKeyword);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPresenter.selectDate();
                                    }
                                }, 300);
                            } else {
                                mPresenter.selectDate();
                            }

                        } else if (interestInfoData.getCode().equalsIgnoreCase("13")) {
                            // 지역
                            if (mEditTextKeyword.hasFocus()) {
                                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextKeyword);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPresenter.selectLocation();
                                    }
                                }, 300);
                            } else {
                                mPresenter.selectLocation();
                            }
                        } else {
                            if (textViewTag.isSelected()) {
                                mPresenter.removeTag(interestInfoData);
                                mPresenter.refreshSearch();
                            } else {
                                mPresenter.addTag(interestInfoData);
                            }
                        }
                    }
                });
                mLayoutTerm.addView(row);
            }
        }
    }

    @Override
    public void onClick(@NonNull InterestInfoData interestInfoData) {
        if (interestInfoData != null) {
            // Removal from the selected-tag row goes through removeIfDates before removeTag, then
            // reruns the search.
            mPresenter.removeIfDates(interestInfoData);
            mPresenter.removeTag(interestInfoData);
            mPresenter.refreshSearch();
        }
    }

    @Override
    public void showSelectedTag(@NonNull boolean show) {
        mLayoutSelectedTag.setVisibility(show ? View.VISIBLE : View.GONE);
        String keyword = mEditTextKeyword.getText().toString();
        // The search button is enabled whenever tags are shown; otherwise it follows
        // StringUtils.checkEmpty on the current keyword.
        setChangeDoneColor(show || StringUtils.checkEmpty(keyword));
    }

    @Override
    public void scrollToPosition(@NonNull int position) {
        // Scrolls one past the given index, so position 3 scrolls to 4.
        mRecyclerViewTag.scrollToPosition(position + 1);
    }

    @Override
    public void setChangeDoneColor(@NonNull boolean done) {
        mTextViewSearch.setEnabled(done);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is matched by request code and handled only with RESULT_OK; cancelled
        // results are ignored.
        if (requestCode == Constants.RESULT_AFTER_SELECT_LOCATION && resultCode == RESULT_OK) {
            // 지역 선택
            mPresenter.getResultFromSelectLocation(data);
        } else if (requestCode == Constants.RESULT_AFTER_SELECT_TIME && resultCode == RESULT_OK) {
            // 기간 선택
            mPresenter.getResultFromSelectTime(data);
        } else if (requestCode == Constants.RESULT_AFTER_DETAIL && resultCode == RESULT_OK) {
            // The -1 default covers a missing extra, and in that case no like state is updated.
            int position = data.getIntExtra("intent_position", -1);
            boolean isLike = data.getBooleanExtra("intent_like", false);
            if (position > -1) {
                mPresenter.updateLike(position, isLike);
            }
        }
    }

    @Override
    public void selectArea(@NonNull boolean select, @NonNull InterestInfoData interestInfoData) {
        // Only the term layout is searched, and the loop stops at the first chip whose code
        // matches, ignoring case.
        if (mLayoutTerm != null) {
            int childCount = mLayoutTerm.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mLayoutTerm.getChildAt(i);
                CustomTextView textViewTag = (CustomTextView) view.findViewById(R.id.tag_textView);
                String tag = (String) textViewTag.getTag();
                String compareTag = interestInfoData.getCode();
                if (compareTag.equalsIgnoreCase(tag)) {
                    textViewTag.setSelected(select);
                    return;
                }
            }
        }
    }

    /**
     * Layouts are searched in order (term, then situation, then activity), and the method returns
     * at the first chip whose code matches, so later layouts are not touched once a match is
     * found.
     */
    @Override
    public void notifyDataChanged(@NonNull InterestInfoData interestInfoData) {
        if (mLayoutTerm != null) {
            int childCount = mLayoutTerm.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mLayoutTerm.getChildAt(i);
                CustomTextView textViewTag = (CustomTextView) view.findViewById(R.id.tag_textView);
                String tag = (String) textViewTag.getTag();
                String compareTag = interestInfoData.getCode();
                if (compareTag.equalsIgnoreCase(tag)) {
                    textViewTag.setSelected(interestInfoData.isSelected_YN());
                    return;
                }
            }
        }
        if (mLayoutSituation != null) {
            int childCount = mLayoutSituation.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mLayoutSituation.getChildAt(i);
                CustomTextView textViewTag = (CustomTextView) view.findViewById(R.id.tag_textView);
                String tag = (String) textViewTag.getTag();
                String compareTag = interestInfoData.getCode();
                if (compareTag.equalsIgnoreCase(tag)) {
                    textViewTag.setSelected(interestInfoData.isSelected_YN());
                    return;
                }
            }
        }
        if (mLayoutActivity != null) {
            int childCount = mLayoutActivity.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mLayoutActivity.getChildAt(i);
                CustomTextView textViewTag = (CustomTextView) view.findViewById(R.id.tag_textView);
                String tag = (String) textViewTag.getTag();
                String compareTag = interestInfoData.getCode();
                if (compareTag.equalsIgnoreCase(tag)) {
                    textViewTag.setSelected(interestInfoData.isSelected_YN());
                    return;
                }
            }
        }
    }

    @Override
    public void doSearch(@NonNull String keyword) {
        // Writing the keyword back into the field runs both text watchers before the cursor is
        // moved to the end and the presenter searches.
        mEditTextKeyword.setText(keyword);
        mEditTextKeyword.setSelection(keyword.length());
        mPresenter.search(keyword);
    }

    @Override
    public void setSearchResult(@NonNull int totalCount) {
        // Any result hides the setting panel and shows the list area, then shows either the list
        // or the no-result view by count; showFilter(false) then brings back the filter button.
        mLayoutSetting.setVisibility(View.GONE);
        mLayoutList.setVisibility(View.VISIBLE);
        if (totalCount > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLayoutNoResult.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mLayoutNoResult.setVisibility(View.VISIBLE);
        }
        showFilter(false);
    }

    @Override
    public void setDefault() {
        // Initial state: no filter or close control, and only the setting panel visible.
        mImageButtonFilter.setVisibility(View.GONE);
        mTextViewClose.setVisibility(View.GONE);
        mLayoutSetting.setVisibility(View.VISIBLE);
        mLayoutList.setVisibility(View.GONE);
    }

    /**
     * Switches two pairs together: filter button against close text, and setting panel against
     * result list.
     */
    private void showFilter(@NonNull boolean show) {
        if (show) {
            mImageButtonFilter.setVisibility(View.GONE);
            mTextViewClose.setVisibility(View.VISIBLE);
            mLayoutSetting.setVisibility(View.VISIBLE);
            mLayoutList.setVisibility(View.GONE);
        } else {
            mImageButtonFilter.setVisibility(View.VISIBLE);
            mTextViewClose.setVisibility(View.GONE);
            mLayoutSetting.setVisibility(View.GONE);
            mLayoutList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(@NonNull String contentsNo, @NonNull String contentImageUrl, @NonNull View view, @NonNull int position) {
        // The position is passed along so that the detail screen's result can report the like
        // state for that same row.
        ActivityUtils.startDetailActivity(this, contentsNo, contentImageUrl, view, mHomeAble, position);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (actionId) {
            // Only the IME search action is handled; returning false for other actions leaves them
            // to the default handling.
            case EditorInfo.IME_ACTION_SEARCH:
                doSearch(mEditTextKeyword.getText().toString());
                handled = true;
                break;
        }
        return handled;
    }
}
