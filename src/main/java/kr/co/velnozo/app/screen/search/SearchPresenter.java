/*
 * Drives the search screen by keeping the list of selected filter tags, turning them and the typed
 * keyword into query strings, requesting results page by page from SearchDataRepository and
 * feeding them to the result adapter. Tags come from the tag repository, the location and calendar
 * screens and the weekend shortcuts. addTag and removeTag keep one tag per code; a code-12 tag
 * excludes codes 10 and 11, and every change runs through invalidate to refresh the tag strip and
 * the view. search(keyword) stores the query in the mLatest fields and resets paging, and loadMore
 * reuses them, with mIsLoading, mEndOfList and mSearchGeneration deciding which requests may start
 * and which callbacks still count. Like taps from the result adapter arrive in onClick and update
 * the stored result list.
 */
package kr.co.velnozo.app.screen.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.contract.CategoryDetailAdapterContract;
import kr.co.velnozo.app.adapter.contract.SearchTagAdapterContract;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.CustomDate;
import kr.co.velnozo.app.data.jackson.ContentsInfo;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.data.jackson.SearchRootData;
import kr.co.velnozo.app.data.source.detail.DetailDataRepository;
import kr.co.velnozo.app.data.source.search.SearchDataRepository;
import kr.co.velnozo.app.data.source.tag.TagDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class SearchPresenter implements SearchContract.Presenter, OnContentsLikeListener {
    private SearchContract.View mView;

    private SearchTagAdapterContract.Model mAdapterTagModel;
    private SearchTagAdapterContract.View mAdapterTagView;
    private CategoryDetailAdapterContract.Model mAdapterModel;
    private CategoryDetailAdapterContract.View mAdapterView;

    /**
     * Area number and title from the location screen's result; empty until one arrives, and reset
     * to empty when the code-13 tag is removed. mAreaNo becomes the location parameter of search.
     */
    private String mAreaNo = "";
    private String mAreaTitle = "";

    private SearchDataRepository mSearchDataRepository;
    /**
     * Page number of the latest request, 1 for the first page. search(keyword) sets it to 0, the
     * private search increments it before each request, and onError steps it back so the same page
     * is asked for again.
     */
    private int mPage = 0;
    /**
     * Parameters of the current query, set once by search(keyword) and sent unchanged with every
     * later page requested through loadMore.
     */
    private String mLatestSearchType;
    private String mLatestKeyword;
    private String mLatestSearchTag;
    private String mLatestSearchLocation;
    private String mLatestSearchTime;
    /**
     * mIsLoading is true while a request is outstanding, and mEndOfList once a page came back
     * short or without a list; either one makes the private search return without sending
     * anything.
     */
    private boolean mIsLoading = false;
    private boolean mEndOfList = false;
    /**
     * Incremented for every new query. Each request captures the value when it starts, and
     * callbacks carrying an older value are dropped so late answers from a replaced query can't
     * change paging or results.
     */
    private int mSearchGeneration = 0;

    /**
     * Sorted dates from the calendar screen that back the code-12 tag; cleared when a weekend tag
     * replaces that tag or through removeIfDates.
     */
    private ArrayList<CustomDate> mSelectedDates;

    /**
     * Selected tags in display order. The list is created lazily by removeTag, selectThisWeekend
     * or selectNextWeekend, so it stays null until one of them runs.
     */
    private List<InterestInfoData> mSelectedInterestInfoData;

    /**
     * Set when the screen was opened with a keyword in its intent; it suppresses both search
     * tutorials.
     */
    private boolean mAutoSearch = false;

    /**
     * Results of all pages loaded for the current query, replaced on page 1 and appended to on
     * later pages; onClick and updateLike index into it by adapter position.
     */
    private List<ContentsInfo> mContentsInfos;

    public SearchPresenter(@NonNull SearchContract.View view,
                           @NonNull SearchTagAdapterContract.Model tagAdapterModel, @NonNull SearchTagAdapterContract.View tagAdapterView,
                           @NonNull CategoryDetailAdapterContract.Model adapterModel, @NonNull CategoryDetailAdapterContract.View adapterView){
        this.mView = view;
        this.mAdapterTagModel = tagAdapterModel;
        this.mAdapterTagView = tagAdapterView;
        this.mAdapterModel = adapterModel;
        this.mAdapterView = adapterView;

        // Registering as the like listener routes like taps on result items to onClick.
        this.mAdapterModel.setOnContentsLikeListener(this);
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    @Override
    public Activity getActivity() {
        // The view must be an Activity for this cast to succeed; after detachView mView is null
        // and this returns null.
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        // Repository calls get the application context rather than the Activity itself.
        return getActivity().getApplicationContext();
    }

    @Override
    public void getInterestTag() {
        // Fetches the interest tag list for the view, with the loading dialog shown around the
        // request and any error shown as an alert.
        TagDataRepository.getInstance().getInterestTagInfo(getContext(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                List<InterestInfoData> interestInfoDataList = (List<InterestInfoData>) response;

                mView.setInterestInfo(interestInfoDataList);
            }

            @Override
            public void onError(int result, String error) {
                mView.showSimpleAlert(error);
            }

            @Override
            public void onPreExecute() {
                mView.showLoadingDialog(true);

            }

            @Override
            public void onPostExecute() {
                mView.showLoadingDialog(false);
            }
        });
    }

    @Override
    public void getTermsAndAreaTag() {
        // Loads the term and area tags for the view; unlike getInterestTag it shows no loading
        // dialog and ignores errors.
        TagDataRepository.getInstance().getTermAndAreaTagInfo(new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                List<InterestInfoData> termAndTagList = (List<InterestInfoData>)response;
                mView.setTermsAndAreaTag(termAndTagList);
            }

            @Override
            public void onError(int result, String error) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

            }
        });
    }

    @Override
    public void removeTag(@NonNull InterestInfoData interestInfoData) {
        // This is where the list is first created, which addTag relies on when it adds to the list
        // right after calling removeTag.
        if(mSelectedInterestInfoData == null){
            mSelectedInterestInfoData = new ArrayList<>();
        }
        //update Y/N
        interestInfoData.setSelected_YN("N");


        // Codes 12 and 13 are matched by code alone, so the first selected tag with that code is
        // removed whatever its title, and removing the 13 tag also clears the stored area. Any
        // other code is matched against the given tag's code. The break right after remove ends
        // the for-each before its iterator would touch the changed list and throw
        // ConcurrentModificationException.
        if(interestInfoData.getCode().equalsIgnoreCase("12")){
            //searched item > date
            for(InterestInfoData changeInterestInfoData : mSelectedInterestInfoData){
                if(changeInterestInfoData.getCode().equalsIgnoreCase("12")){
                    mSelectedInterestInfoData.remove(changeInterestInfoData);
                    break;
                }
            }
        }else if(interestInfoData.getCode().equalsIgnoreCase("13")){
            for(InterestInfoData changeInterestInfoData : mSelectedInterestInfoData){
                if(changeInterestInfoData.getCode().equalsIgnoreCase("13")){
                    mAreaNo = "";
                    mAreaTitle = "";
                    mSelectedInterestInfoData.remove(changeInterestInfoData);
                    break;
                }
            }
        }else{
            for(InterestInfoData changeInterestInfoData : mSelectedInterestInfoData){
                if(changeInterestInfoData.getCode().equalsIgnoreCase(interestInfoData.getCode())){
                    mSelectedInterestInfoData.remove(changeInterestInfoData);
                    break;
                }
            }
        }

        // Runs even when nothing matched, refreshing the strip and passing the given tag, now
        // marked N, to the view.
        invalidate(interestInfoData);

    }

    @Override
    public void removeIfDates(@NonNull InterestInfoData interestInfoData) {
        // Only the code-12 tag owns mSelectedDates, so other codes leave the dates alone.
        if(interestInfoData.getCode().equalsIgnoreCase("12")){
            mSelectedDates = null;
        }
    }

    @Override
    public void addTag(@NonNull InterestInfoData interestInfoData) {
        // Dropping any tag with the same code first keeps one entry per code, so a new location or
        // a new date range replaces the old one.
        removeTag(interestInfoData);

        // Date choices exclude each other: a calendar range (12) removes both weekend tags, and
        // either weekend tag (10 or 11) removes the range and its dates. The temporary tags built
        // here only carry the code that removeTag matches on. For example, with [10, 11] selected,
        // adding 12 removes both and leaves just [12].
        if(interestInfoData.getCode().equalsIgnoreCase("12")){
            InterestInfoData thisWeekend = new InterestInfoData();
            thisWeekend.setCode("10");
            thisWeekend.setTitle("이번주말");
            removeTag(thisWeekend);

            InterestInfoData nextWeekend = new InterestInfoData();
            nextWeekend.setCode("11");
            nextWeekend.setTitle("다음주말");
            removeTag(nextWeekend);
        }else if(interestInfoData.getCode().equalsIgnoreCase("10") || interestInfoData.getCode().equalsIgnoreCase("11")){
            mSelectedDates = null;
            InterestInfoData selectWeekend = new InterestInfoData();
            selectWeekend.setCode("12");
            removeTag(selectWeekend);
        }

        // Marked Y only after the removals above, because removeTag sets the given tag to N.
        interestInfoData.setSelected_YN("Y");

        mSelectedInterestInfoData.add(interestInfoData);
        // Scrolls the tag strip to the new tag, which is always last.
        mView.scrollToPosition(mSelectedInterestInfoData != null && mSelectedInterestInfoData.size() > 0 ? mSelectedInterestInfoData.size() - 1 : 0);
        invalidate(interestInfoData);
    }

    @Override
    public void refreshSearch() {
        int tagCount = 0;
        if(mSelectedInterestInfoData != null){
            tagCount = mSelectedInterestInfoData.size();
        }

        // Reruns the last keyword with the current tags when tags remain or checkEmpty accepts the
        // last keyword; with neither, the view returns to its default state.
        if((tagCount > 0) | StringUtils.checkEmpty(mLatestKeyword)) {
            search(mLatestKeyword);
        }else{
            mView.setDefault();
        }
    }

    /**
     * Pushes the list to the tag adapter, shows the tag strip only while at least one tag is
     * selected, and tells the view which tag changed.
     */
    private void invalidate(@NonNull InterestInfoData interestInfoData){
        mAdapterTagModel.setItems(mSelectedInterestInfoData);
        mAdapterTagView.notifyDataChange();
        mView.showSelectedTag(mSelectedInterestInfoData != null && mSelectedInterestInfoData.size() > 0);
        mView.notifyDataChanged(interestInfoData);
    }

    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Highlights the done control while the field has text or at least one tag is
            // selected.
            mView.setChangeDoneColor(s.length() > 0 || (mSelectedInterestInfoData != null && mSelectedInterestInfoData.size() > 0));

        }
    };

    @Override
    public TextWatcher getTextWatcher() {
        return mTextWatcher;
    }

    @Override
    public void getResultFromSelectLocation(@NonNull Intent intent){
        // Reads the area chosen on the location screen; a value that checkEmpty rejects keeps the
        // stored one, so the tag title falls back to the previous title.
        String areaNo = intent.getStringExtra("intent_area_no");
        String areaTitle = intent.getStringExtra("intent_area_title");

        if(StringUtils.checkEmpty(areaNo)){
            this.mAreaNo = areaNo;
        }
        if(StringUtils.checkEmpty(areaTitle)) {
            this.mAreaTitle = areaTitle;
        }

        InterestInfoData interestInfoData = new InterestInfoData();
        interestInfoData.setCode("13");
        interestInfoData.setTitle(mAreaTitle);
        String keptAreaNo = mAreaNo;
        String keptAreaTitle = mAreaTitle;
        addTag(interestInfoData);
        // Replacing the old area tag clears the stored area, so it is put back here.
        mAreaNo = keptAreaNo;
        mAreaTitle = keptAreaTitle;
    }

    private Comparator<CustomDate> comparator = new Comparator<CustomDate>() {
        @Override
        public int compare(CustomDate object1, CustomDate object2) {
            // Orders dates ascending by year, then month, then day. result starts at 1, and the
            // nested tests lower it only when object1 is earlier (-1) or identical (0). For
            // example, same year and month with days 3 and 9 give -1, while days 9 and 3 leave 1.
            int result = 1;
            if(object1.getYear() <= object2.getYear()){
                if(object1.getYear() == object2.getYear()){
                    if(object1.getMonth() <= object2.getMonth()){
                        if(object1.getMonth() == object2.getMonth()){
                            if(object1.getDay() <= object2.getDay()){
                                if(object1.getDay() == object2.getDay()){
                                    result = 0;
                                }else{
                                    result = -1;
                                }
                            }
                        }else{
                            result = -1;
                        }
                    }
                }else{
                    result = -1;
                }
            }
            return result;
        }
    };

    @Override
    public void getResultFromSelectTime(@NonNull Intent intent) {
        ArrayList<CustomDate> selectedDates =  intent.getParcelableArrayListExtra("intent_time_set");
        // Sorting makes the first and last entries the earliest and latest dates, which
        // getDateTitle uses as range ends and which its adjacency check needs. The sorted list is
        // stored even when empty, but only a non-empty one adds a code-12 tag.
        Collections.sort(selectedDates, comparator);
        this.mSelectedDates = selectedDates;

        if(mSelectedDates != null && mSelectedDates.size() > 0){
            InterestInfoData interestInfoData = new InterestInfoData();
            interestInfoData.setCode("12");
            interestInfoData.setTitle(getDateTitle(mSelectedDates));

            addTag(interestInfoData);
        }
    }

    @Override
    public void selectThisWeekend() {
        if(mSelectedInterestInfoData == null){
            mSelectedInterestInfoData = new ArrayList<>();
        }
        // Removes existing code-10 and code-12 tags through the iterator, which allows removal
        // inside the loop. addTag then runs its own removals, and because the new tag has code 10
        // it also clears mSelectedDates.
        Iterator<InterestInfoData> iterator = mSelectedInterestInfoData.iterator();
        while(iterator.hasNext()){
            InterestInfoData selectedInterestInfoData = iterator.next();
            if(selectedInterestInfoData.getCode().equals("10") || selectedInterestInfoData.getCode().equals("12")){
                iterator.remove();
            }
        }
        InterestInfoData interestInfoData = new InterestInfoData();
        interestInfoData.setCode("10");
        interestInfoData.setTitle("이번주말");

        addTag(interestInfoData);
    }

    @Override
    public void selectNextWeekend() {
        if(mSelectedInterestInfoData == null){
            mSelectedInterestInfoData = new ArrayList<>();
        }

        // Follows the same steps as selectThisWeekend with code 11: existing 11 and 12 tags go,
        // and addTag clears the calendar dates.
        Iterator<InterestInfoData> iterator = mSelectedInterestInfoData.iterator();
        while(iterator.hasNext()){
            InterestInfoData selectedInterestInfoData = iterator.next();
            if(selectedInterestInfoData.getCode().equals("11") || selectedInterestInfoData.getCode().equals("12")){
                iterator.remove();
            }
        }

        InterestInfoData interestInfoData = new InterestInfoData();
        interestInfoData.setCode("11");
        interestInfoData.setTitle("다음주말");

        addTag(interestInfoData);
    }

    /**
     * Builds the tag title for picked dates as zero-padded MM/DD text. getMonth counts from 0, so
     * 1 is added; a month field of 8 is written as 09 and a day of 5 as 05. Null or empty input
     * gives an empty string.
     */
    public String getDateTitle(ArrayList<CustomDate> customDates) {
        String result = "";
        if(customDates != null && customDates.size() > 0) {
            if (customDates.size() == 1) {
                String month, day;
                if ((customDates.get(0).getMonth() + 1) < 10)
                    month = "0" + String.valueOf((customDates.get(0).getMonth() + 1));
                else
                    month = String.valueOf((customDates.get(0).getMonth() + 1));

                if (customDates.get(0).getDay() < 10)
                    day = "0" + String.valueOf(customDates.get(0).getDay());
                else
                    day = String.valueOf(customDates.get(0).getDay());

                result = month + "/" + day;
            } else {
                // For several dates, checks that each date's day of year directly follows the
                // previous one, which needs sorted input. For example, days of year 40, 41, 42
                // stay connected, while 40, 42 sets isConnect false at the second date and stops
                // the loop. preLastDay holds the length of the previous date's year, so day 1
                // after day 365 or 366 still counts; its starting 365 is never compared because
                // preDay is -1 at the first date.
                boolean isConnect = true;
                int preDay = -1;
                int preLastDay = 365;
                for (CustomDate customDate : customDates) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(customDate.getYear(), customDate.getMonth(), customDate.getDay());
                    int calDay = calendar.get(Calendar.DAY_OF_YEAR);
                    // A date counts as adjacent when its day of year is one past the previous
                    // date's, or when it is day 1 following the last day of the previous year.
                    if (preDay == -1 || (calDay == 1 && preDay == preLastDay) || calDay - 1 == preDay) {
                        isConnect = true;
                        preDay = calDay;
                        preLastDay = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                    } else {
                        isConnect = false;
                        break;
                    }
                }

                String sMonth, sDay;
                if ((customDates.get(0).getMonth() + 1) < 10)
                    sMonth = "0" + String.valueOf((customDates.get(0).getMonth() + 1));
                else
                    sMonth = String.valueOf((customDates.get(0).getMonth() + 1));

                if (customDates.get(0).getDay() < 10)
                    sDay = "0" + String.valueOf(customDates.get(0).getDay());
                else
                    sDay = String.valueOf(customDates.get(0).getDay());

                String eMonth, eDay;
                if ((customDates.get(customDates.size() - 1).getMonth() + 1) < 10)
                    eMonth = "0" + String.valueOf((customDates.get(customDates.size() - 1).getMonth() + 1));
                else
                    eMonth = String.valueOf((customDates.get(customDates.size() - 1).getMonth() + 1));

                if (customDates.get(customDates.size() - 1).getDay() < 10)
                    eDay = "0" + String.valueOf(customDates.get(customDates.size() - 1).getDay());
                else
                    eDay = String.valueOf(customDates.get(customDates.size() - 1).getDay());

                // Connected dates are joined as start-end and others as start...end, using only
                // the first and last dates, so dates in between are not listed.
                result = sMonth + "/" + sDay + (isConnect ? "-" : "...") + eMonth + "/" + eDay;
            }
        }
        return result;
    }

    @Override
    public void search(@Nullable String keyword) {
        int tagCount = 0;
        if(mSelectedInterestInfoData != null){
            tagCount = mSelectedInterestInfoData.size();
        }
        // Without tags, a request is only made when checkEmpty accepts the keyword. The type text
        // chosen below is passed to the repository as the search type.
        if(!StringUtils.checkEmpty(keyword) && tagCount <=0){
            return;
        }

        String searchType = "";
        if(StringUtils.checkEmpty(keyword) && tagCount > 0){
            searchType = "키워드/태그 검색";
        }else if(StringUtils.checkEmpty(keyword)){
            searchType = "키워드 검색";
        }else if(tagCount > 0){
            searchType = "태그 검색";
        }
        String searchTime = "";
        String searchLocation = "";
        String searchTag = "";
        // Resolves each tag into query parts. Weekend and date tags append yyyyMMdd values to
        // searchTime, each group ending in ':'. The location tag sets the area number. Any other
        // tag sets searchTag to all selected interest codes joined by ':', which comes out the
        // same for every such tag. For example, tags 10 and 13 on a Wednesday give that week's
        // Saturday and Sunday joined by ':' with a trailing ':' in searchTime, and mAreaNo in
        // searchLocation.
        if(tagCount > 0) {
            for (InterestInfoData interestInfoData : mSelectedInterestInfoData) {
                if (interestInfoData.getCode().equalsIgnoreCase("10")) {
                    searchTime += getThisWeekend() + ":";
                } else if (interestInfoData.getCode().equalsIgnoreCase("11")) {
                    searchTime += getNextWeekend() + ":";
                } else if (interestInfoData.getCode().equalsIgnoreCase("12")) {
                    searchTime += getSelectedDate() + ":";
                } else if (interestInfoData.getCode().equalsIgnoreCase("13")) {
                    searchLocation = mAreaNo;
                } else {
                    searchTag = getSelectedTag();
                }
            }
        }
        
        // Starts a new query. Paging restarts at 0 so the first request asks for page 1, and the
        // parameters are stored for loadMore. The generation bump makes callbacks from any older
        // request be ignored, and clearing mIsLoading keeps that older request from blocking this
        // one.
        mPage = 0;
        mEndOfList = false;
        mLatestSearchType = searchType;
        mLatestKeyword = keyword;
        mLatestSearchLocation = searchLocation;
        mLatestSearchTag = searchTag;
        mLatestSearchTime = searchTime;
        mSearchGeneration++;
        mIsLoading = false;
        search();
    }

    private void search(){
        // mIsLoading blocks overlapping requests, for example repeated loadMore calls while
        // scrolling. Only onPostExecute and a new query clear it, so the repository must call onPostExecute after
        // errors too, or paging stops for good.
        if(mIsLoading || mEndOfList){
            return;
        }else{
            // The page is counted up before the request, so while its callbacks run mPage already
            // names the page that was fetched.
            mPage++;
        }
        mIsLoading = true;
        // Captured per request so its callbacks can tell whether a newer query has started since.
        final int generation = mSearchGeneration;
        // The repository is fetched on the first request and reused afterwards.
        if(mSearchDataRepository == null) {
            mSearchDataRepository = SearchDataRepository.getInstance();
        }

        mSearchDataRepository.search(getContext(), mLatestSearchType, mPage, mLatestKeyword, mLatestSearchTag, mLatestSearchLocation, mLatestSearchTime, new NetworkCallback<SearchRootData>() {
            @Override
            public void onSuccess(SearchRootData response) {
                // Stale or detached callbacks change nothing. The first-page tutorial is skipped
                // when the search came from the intent keyword.
                if(mView == null || generation != mSearchGeneration)
                    return;
                if(mPage ==1 && !mAutoSearch) {
                    ActivityUtils.startTutorialActivity(getActivity(), "search_tutorial_1", null);
                }

                if(response != null){
                    mView.setSearchResult(response.getiTotalRecords());
                    mAdapterModel.setTotalItemCount(response.getiTotalRecords());
                    if(response.getListContentsSearch() != null){
                        // A page shorter than DEFAULT_PAGE_SIZE is taken as the last one and stops
                        // loadMore; a full page keeps paging open even if the next page turns out
                        // empty.
                        if(response.getListContentsSearch().size() < Constants.DEFAULT_PAGE_SIZE) //paging
                            mEndOfList = true;
                        else
                            mEndOfList = false;

                        List<ContentsInfo> contentsInfos = CommonUtils.translateSearchToContentsData(response.getListContentsSearch());
                        // Page 1 starts a fresh list and later pages append to it; the whole
                        // accumulated list is handed to the adapter each time.
                        if(mPage == 1 || mContentsInfos == null)
                            mContentsInfos = new ArrayList<>();

                        mContentsInfos.addAll(contentsInfos);

                        mAdapterModel.setItems(mContentsInfos);
                        mAdapterView.notifyDataChange();
                        // An empty result list sends the no-result event, while results send the
                        // result event only on page 1, so later pages are not counted again.
                        if(mContentsInfos == null || mContentsInfos.size() == 0) { //GA tracking
                            ZumoApplication.sendGA(getContext().getString(R.string.ga_no_search_result));
                        }else if(mPage == 1){
                            ZumoApplication.sendGA(getContext().getString(R.string.ga_search_result));
                        }
                    }else{
                        // A response without a list ends paging; a null response leaves the paging
                        // flags as they were.
                        mEndOfList = true;
                    }
                }
            }

            @Override
            public void onError(int result, String error) {
                if(generation != mSearchGeneration)
                    return;
                // Undoes the increment made before the request, so the next loadMore asks for the
                // same page again.
                mPage--;
                if(mView != null)
                    mView.showSimpleAlert(error);
            }

            @Override
            public void onPreExecute() {
                if(mView != null && generation == mSearchGeneration)
                    mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute() {
                // A stale request must not clear mIsLoading, which now belongs to the newer
                // query's request.
                if(generation != mSearchGeneration)
                    return;
                if(mView != null)
                    mView.showLoadingDialog(false);
                mIsLoading = false;
            }
        });
    }

    @Override
    public void loadMore(){
        // Requests the next page of the current query; does nothing while a request is running or
        // after the last page.
        search();
    }

    /**
     * Builds the this-weekend range as yyyyMMdd values joined by ':': on Sunday only today, on
     * Friday today and Saturday, on any other day the coming Saturday and Sunday. For example, on
     * Wednesday DAY_OF_WEEK is 4, so SATURDAY (7) minus 4 moves three days ahead to Saturday, and
     * one more day gives Sunday; on Saturday the offset is 0.
     */
    private String getThisWeekend(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));

        int day = calendar.get(Calendar.DAY_OF_WEEK);

        String formatDate = "";
        if(day == Calendar.SUNDAY){
            formatDate = df.format(calendar.getTime());
        }else if(day == Calendar.FRIDAY){
            formatDate = df.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_WEEK,1);
            formatDate += ":" + df.format(calendar.getTime());
        }else{
            calendar.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - day);
            formatDate = df.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_WEEK,1);
            formatDate += ":" + df.format(calendar.getTime());
        }
        return formatDate;
    }

    /**
     * Applies the same rules as getThisWeekend to the date seven days from now, so on a Sunday it
     * returns only the following Sunday.
     */
    private String getNextWeekend(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DAY_OF_WEEK,7);

        int day = calendar.get(Calendar.DAY_OF_WEEK);

        String formatDate = "";
        if(day == Calendar.SUNDAY){
            formatDate = df.format(calendar.getTime());
        }else if(day == Calendar.FRIDAY){
            formatDate = df.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_WEEK,1);
            formatDate += ":" + df.format(calendar.getTime());
        }else{
            calendar.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - day);
            formatDate = df.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_WEEK,1);
            formatDate += ":" + df.format(calendar.getTime());
        }
        return formatDate;
    }

    /**
     * Joins the stored calendar dates as yyyyMMdd values separated by ':', and only while a
     * code-12 tag is selected; the trailing ':' is cut off. CustomDate months go straight into
     * Calendar.set, which counts months from 0, matching the +1 in getDateTitle. Without the tag
     * or without dates the result is empty.
     */
    private String getSelectedDate(){
        String result = "";
        if(mSelectedInterestInfoData != null){
            for(InterestInfoData interestInfoData : mSelectedInterestInfoData){
                if(interestInfoData.getCode().equalsIgnoreCase("12")){
                    if(mSelectedDates != null && mSelectedDates.size() > 0){
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                        for(CustomDate customDate : mSelectedDates){
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(customDate.getYear(), customDate.getMonth(), customDate.getDay());

                            String date = df.format(calendar.getTime());
                            result += date +":";
                        }
                        if(StringUtils.checkEmpty(result)){
                            result = result.substring(0, result.length() - 1);
                        }
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Collects the codes of every tag that is not a date, weekend or location tag; for example,
     * selected codes 10, 5 and 7 give 5:7.
     */
    private String getSelectedTag(){
        String result = "";
        if(mSelectedInterestInfoData != null){
            for(InterestInfoData interestInfoData : mSelectedInterestInfoData){
                if(interestInfoData.getCode().equalsIgnoreCase("12") ||
                        interestInfoData.getCode().equalsIgnoreCase("10") ||
                        interestInfoData.getCode().equalsIgnoreCase("11") ||
                        interestInfoData.getCode().equalsIgnoreCase("13")){
                    //Do nothing
                }else{
                    result += interestInfoData.getCode() +":";
                }
            }
            if(StringUtils.checkEmpty(result)){
                result = result.substring(0, result.length() - 1);
            }
        }else{
            result = "";
        }
        return result;
    }

    @Override
    public void selectLocation() {
        // Passes the current area number to the location screen.
        ActivityUtils.startLocationSelectActivity(getActivity(), mAreaNo);
    }

    @Override
    public void selectDate() {
        // Passes the currently picked dates to the calendar screen.
        ActivityUtils.startCalendarActivity(getActivity(), mSelectedDates);
    }

    @Override
    public void getKeyword(@NonNull Intent intent) {
        // Reads the launch extras: a keyword makes this an automatic search through the view, and
        // without one the second search tutorial is shown.
        String keyword = intent.getStringExtra("intent_keyword");
        boolean homeAble = intent.getBooleanExtra("intent_homeable", false);

        mView.setHomeAble(homeAble);
        if(StringUtils.checkEmpty(keyword)){
            mAutoSearch = true;
            mView.doSearch(keyword);
        }

        if(!mAutoSearch){
            ActivityUtils.startTutorialActivity(getActivity(), "search_tutorial_2", null);
        }
    }

    @Override
    public void onClick(@NonNull String contentsNo, final @NonNull boolean like, final @NonNull int position) {
        // Sends the like change for one result. On success the stored item's Zum_YN flag at that
        // position is set to Y or N and the list is handed to the adapter again without a notify
        // call. Errors are ignored, leaving the flag unchanged.
        DetailDataRepository.getInstance().setLikeContents(getContext(), contentsNo, like, "3", like? "1": "2", new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                mContentsInfos.get(position).setZum_YN(like? "Y":"N");
                mAdapterModel.setItems(mContentsInfos);
            }

            @Override
            public void onError(int result, String error) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

            }
        });
    }

    @Override
    public void updateLike(@NonNull int position, @NonNull boolean isLike) {
        // Applies a like change reported elsewhere, skipping positions beyond the loaded list; the
        // adapter is notified at position + 1, one past the list index.
        if(mContentsInfos.size() > position) {
            mContentsInfos.get(position).setZum_YN(isLike ? "Y" : "N");
            mAdapterModel.setItems(mContentsInfos);
            mAdapterView.notifyDataChange(position + 1);
        }
    }
}
