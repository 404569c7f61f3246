/*
 * Renders a weekly discovery home section from one DiscoverRootData: a week header, four
 * recommendation slots, a numbered editor's-pick list, an event banner, interest tag chips and
 * nine category buttons. onCreateView creates the presenter and binds the static widgets. onResume
 * asks the presenter to load, and the presenter calls back into setDiscoverInfo, which rebuilds
 * every dynamic section on each call. Clicks either launch screens through ActivityUtils or, for
 * tag chips, go back to the presenter. refresh passes a pull-to-refresh style reload on to the
 * same presenter.
 */
package kr.co.velnozo.app.screen.home.contents;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.PesoData;
import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;
import kr.co.velnozo.app.data.jackson.DiscoverInfoData;
import kr.co.velnozo.app.data.jackson.DiscoverRootData;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;
import kr.co.velnozo.app.widget.FlowLayout;

/**
 * Discover의 Fragment
 */

public class DiscoverFragment extends Fragment implements DiscoverContract.View, View.OnClickListener{

    /**
     * Created in onCreateView, so onResume and refresh depend on the view having been created
     * first.
     */
    private DiscoverPresenter mPresenter;

    private CustomTextView mTextViewWeeks;
    private CustomTextView mTextViewDate;

    /**
     * Nine category labels filled in slot order by setDiscoverInfo; each also stores its category
     * code as its view tag, which onClick reads back.
     */
    private CustomTextView mTextViewCategory1;
    private CustomTextView mTextViewCategory2;
    private CustomTextView mTextViewCategory3;
    private CustomTextView mTextViewCategory4;
    private CustomTextView mTextViewCategory5;
    private CustomTextView mTextViewCategory6;
    private CustomTextView mTextViewCategory7;
    private CustomTextView mTextViewCategory8;
    private CustomTextView mTextViewCategory9;

    /**
     * Four recommendation containers; setDiscoverInfo places rows in them by order_num, not by
     * list position.
     */
    private RelativeLayout mLayoutRecommend1;
    private RelativeLayout mLayoutRecommend2;
    private RelativeLayout mLayoutRecommend3;
    private RelativeLayout mLayoutRecommend4;
    /**
     * Receives one inflated row per editor's pick; its wrapper mLayoutContainerEditorsPick is what
     * gets shown or hidden.
     */
    private LinearLayout mLayoutEditorsPick;
    private LinearLayout mLayoutBanner;
    /**
     * Empty-state view shown instead of mLayoutTag when there are no interest tags.
     */
    private LinearLayout mLayoutNoTag;
    private LinearLayout mLayoutContainerEditorsPick;

    private ImageView mImageViewBanner;
    private ImageButton mImageButtonEdit;

    /**
     * Holds the interest tag chips, which are rebuilt from scratch on each data update.
     */
    private FlowLayout mLayoutTag;
    private LinearLayout mLayoutRecommend;

    /** Editors Pick 배지 Res */
    private int[] mEditorsPickNumberRes = {R.mipmap.btn_home_z_editor_num_1, R.mipmap.btn_home_z_editor_num_2,
            R.mipmap.btn_home_z_editor_num_3, R.mipmap.btn_home_z_editor_num_4, R.mipmap.btn_home_z_editor_num_5,
            R.mipmap.btn_home_z_editor_num_6, R.mipmap.btn_home_z_editor_num_7, R.mipmap.btn_home_z_editor_num_8,
            R.mipmap.btn_home_z_editor_num_9, R.mipmap.btn_home_z_editor_num_10};

    /**
     * Inflates without attaching to the container, then binds widgets; no data is shown until the
     * presenter delivers it after onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        // The presenter keeps this fragment as its view and later casts it back to Fragment to
        // reach the Activity.
        mPresenter = new DiscoverPresenter(this);

        // 위젯 초기화
        initWidget(rootView);

        return rootView;
    }

    /**
     * 위젯 초기화
     *
     * @param rootView root View
     */
    private void initWidget(View rootView){
        // The casts assume the widget types declared in fragment_discover; a mismatched type
        // throws ClassCastException here.
        mTextViewWeeks = (CustomTextView) rootView.findViewById(R.id.weeks_textView);
        mTextViewDate = (CustomTextView)rootView.findViewById(R.id.date_textView);

        mTextViewCategory1 = (CustomTextView) rootView.findViewById(R.id.category1_textView);
        mTextViewCategory2 = (CustomTextView) rootView.findViewById(R.id.category2_textView);
        mTextViewCategory3 = (CustomTextView) rootView.findViewById(R.id.category3_textView);
        mTextViewCategory4 = (CustomTextView) rootView.findViewById(R.id.category4_textView);
        mTextViewCategory5 = (CustomTextView) rootView.findViewById(R.id.category5_textView);
        mTextViewCategory6 = (CustomTextView) rootView.findViewById(R.id.category6_textView);
        mTextViewCategory7 = (CustomTextView) rootView.findViewById(R.id.category7_textView);
        mTextViewCategory8 = (CustomTextView) rootView.findViewById(R.id.category8_textView);
        mTextViewCategory9 = (CustomTextView) rootView.findViewById(R.id.category9_textView);

        mLayoutRecommend1 = (RelativeLayout) rootView.findViewById(R.id.recommend1_layout);
        mLayoutRecommend2 = (RelativeLayout) rootView.findViewById(R.id.recommend2_layout);
        mLayoutRecommend3 = (RelativeLayout) rootView.findViewById(R.id.recommend3_layout);
        mLayoutRecommend4 = (RelativeLayout) rootView.findViewById(R.id.recommend4_layout);
        mLayoutEditorsPick = (LinearLayout) rootView.findViewById(R.id.editors_pick_layout);
        mLayoutBanner = (LinearLayout) rootView.findViewById(R.id.banner_layout);
        mLayoutNoTag = (LinearLayout) rootView.findViewById(R.id.no_tag_layout);
        mLayoutContainerEditorsPick = (LinearLayout) rootView.findViewById(R.id.editors_pick_container_layout);
        mLayoutTag = (FlowLayout) rootView.findViewById(R.id.tag_layout);

        mImageViewBanner = (ImageView) rootView.findViewById(R.id.banner_imageView);
        mImageButtonEdit = (ImageButton) rootView.findViewById(R.id.interest_edit_imageButton);
        mLayoutRecommend = (LinearLayout) rootView.findViewById(R.id.recommend_layout);

        // Listener 등록
        rootView.findViewById(R.id.add_tag_imageButton).setOnClickListener(this);
        // All nine category labels share this fragment's onClick, which tells them apart by view
        // id; the interest edit button gets its listener later, only when tags exist.
        mTextViewCategory1.setOnClickListener(this);
        mTextViewCategory2.setOnClickListener(this);
        mTextViewCategory3.setOnClickListener(this);
        mTextViewCategory4.setOnClickListener(this);
        mTextViewCategory5.setOnClickListener(this);
        mTextViewCategory6.setOnClickListener(this);
        mTextViewCategory7.setOnClickListener(this);
        mTextViewCategory8.setOnClickListener(this);
        mTextViewCategory9.setOnClickListener(this);
    }


    /**
     * Called by the presenter after each successful load; every section either clears and rebuilds
     * its rows or hides itself, so repeated calls do not pile up views.
     */
    @Override
    public void setDiscoverInfo(@NonNull final DiscoverRootData discoverRootData) {
        if(discoverRootData != null){
            // Fills the header format string with the month and the week number.
            mTextViewWeeks.setText(String.format(getString(R.string.month_week_recommend), discoverRootData.getMonth(), discoverRootData.getWeek_no()));
            // Date range built from the start and end dates, each passed through
            // StringUtils.getMonthDay and joined with " - ".
            mTextViewDate.setText(StringUtils.getMonthDay(discoverRootData.getWeek_start_ymd()) + " - " + StringUtils.getMonthDay(discoverRootData.getWeek_end_ymd()));

            // One inflater is shared by all row inflations below.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The section is shown only when exactly four entries arrive; for example three or
            // five entries hide the whole recommendation block.
            if(discoverRootData.getListDiscInfo() != null && discoverRootData.getListDiscInfo().size() == 4){

                mLayoutRecommend.setVisibility(View.VISIBLE);

                // Remove all
                mLayoutRecommend1.removeAllViews();
                // Clearing all four slots first matters because this method runs on every resume,
                // and rows would otherwise be added again each time.
                mLayoutRecommend2.removeAllViews();
                mLayoutRecommend3.removeAllViews();
                mLayoutRecommend4.removeAllViews();

                // init recommend weeks
                for(final DiscoverInfoData discoverInfoData: discoverRootData.getListDiscInfo()){

                    final View row;
                    ImageView imageViewBack;
                    // A null entry is skipped, leaving its slot empty.
                    if(discoverInfoData != null){
                        row = inflater.inflate(R.layout.view_recommend, null, false);
                        imageViewBack = (ImageView) row.findViewById(R.id.back_imageView);

                        // The image URL is the fixed image host prefix joined with the entry's
                        // relative path.
                        GlideUtil.loadImage(getContext(), "http://image.cdn.example" + discoverInfoData.getBann_image_url(), imageViewBack);

                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the detail screen for this entry's contents_no.
                                ActivityUtils.startDetailActivity(getActivity(), discoverInfoData.getContents_no(), false, -1);
                            }
                        });

                        // Slot mapping is not in sequence: order 1 goes to slot 1, 2 to slot 3, 3
                        // to slot 4 and 4 to slot 2; e.g. an entry with order_num 2 appears in the
                        // third container. Any other order_num is dropped.
                        switch (discoverInfoData.getOrder_num()){

                            case 1:
                                mLayoutRecommend1.addView(row);
                                break;

                            case 2:
                                mLayoutRecommend3.addView(row);
                                break;

                            case 3:
                                mLayoutRecommend4.addView(row);
                                break;

                            case 4:
                                mLayoutRecommend2.addView(row);
                                break;
                            default:
                                break;
                        }

                    }

                }

            }else{
                mLayoutRecommend.setVisibility(View.GONE);
            }

            /** Editors Pick */
            if(discoverRootData.getListEdrcInfo() != null && discoverRootData.getListEdrcInfo().size() > 0){
                // Shown only when at least one editor's pick exists; the old rows are removed
                // before the new ones are added.
                mLayoutContainerEditorsPick.setVisibility(View.VISIBLE);

                // 레이아웃 삭제
                mLayoutEditorsPick.removeAllViews();

                // Index i drives both the number badge and the position passed on click, so it
                // counts null entries too.
                for(int i = 0; i < discoverRootData.getListEdrcInfo().size(); i++){
                    DiscoverEditorsData discoverEditorsData = discoverRootData.getListEdrcInfo().get(i);

                    if(discoverEditorsData != null){
                        View row = inflater.inflate(R.layout.view_editors_pick, null, false);
                        ImageView imageViewBack = (ImageView) row.findViewById(R.id.back_imageView);
                        ImageView imageViewNumber = (ImageView) row.findViewById(R.id.number_imageView);
                        CustomTextView textViewTitle = (CustomTextView) row.findViewById(R.id.title_textView);

                        GlideUtil.loadImage(getContext(), "http://image.cdn.example" + discoverEditorsData.getBann_image_url(), imageViewBack);
                        textViewTitle.setText(discoverEditorsData.getTitle());
                        // Only the first ten rows get a badge, since the array holds ten
                        // resources; an eleventh row keeps the layout's default number image.
                        if(i < mEditorsPickNumberRes.length){
                            imageViewNumber.setImageResource(mEditorsPickNumberRes[i]);
                        }

                        // Copied into a final local so the click listener can capture it; the
                        // whole list plus this index is handed to the editor's-pick screen.
                        final int position = i;
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cast requires the getter to return an ArrayList at runtime,
                                // or the click throws ClassCastException.
                                ActivityUtils.startEditorsPickActivity(getActivity(),
                                        (ArrayList<DiscoverEditorsData>) discoverRootData.getListEdrcInfo(), position);
                            }
                        });

                        mLayoutEditorsPick.addView(row);
                    }
                }

            }else{
                mLayoutContainerEditorsPick.setVisibility(View.GONE);
            }

            /** Banner */
            if(StringUtils.checkEmpty(discoverRootData.getBann_event_image_url())){
                // Shown when StringUtils.checkEmpty accepts the event image URL.
                mLayoutBanner.setVisibility(View.VISIBLE);

                // Uses defaultLoadImage here rather than loadImage as the rows do.
                GlideUtil.defaultLoadImage(getContext(), "http://image.cdn.example" + discoverRootData.getBann_event_image_url(), mImageViewBanner);

                mImageViewBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the analytics event before opening the detail screen for
                        // bann_event_no.
                        ZumoApplication.sendGA(getString(R.string.ga_event_banner_discover));
                        ActivityUtils.startDetailActivity(getActivity(), discoverRootData.getBann_event_no(), false, -1);
                    }
                });

            }else{
                mLayoutBanner.setVisibility(View.GONE);
            }

            /** Tag */
            if(discoverRootData.getListInterestsInfo() != null && discoverRootData.getListInterestsInfo().size() > 0){
                // With tags present, the chip area and edit button are shown and the empty-state
                // view is hidden.
                mLayoutNoTag.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.VISIBLE);

                mImageButtonEdit.setVisibility(View.VISIBLE);
                // The edit button shares the add_tag case in onClick, so both open the tag screen.
                mImageButtonEdit.setOnClickListener(this);

                // 레이아웃 삭제
                mLayoutTag.removeAllViews();

                for(int i = 0; i <discoverRootData.getListInterestsInfo().size(); i++){
                    final InterestInfoData interestInfoData = discoverRootData.getListInterestsInfo().get(i);

                    if(interestInfoData != null){
                        final int pos = i;

                        final View row = inflater.inflate(R.layout.view_tag, null, false);
                        CustomTextView textViewTag = (CustomTextView) row.findViewById(R.id.tag_textView);
                        // Chips show the title with a "#" prefix and are drawn in their selected
                        // state.
                        textViewTag.setText("#" + interestInfoData.getTitle());
                        textViewTag.setSelected(true);

                        // The click passes the original list index to the presenter, which indexes
                        // its own stored copy of the data; skipped null entries keep later indices
                        // aligned with that list.
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Activity 전환
                                mPresenter.startInterestInfo(pos);
                            }
                        });

                        mLayoutTag.addView(row);
                    }

                }

            }else{
                // Empty state: no chips, the no-tag view, and no edit button.
                mLayoutNoTag.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mImageButtonEdit.setVisibility(View.GONE);
            }

            // Category buttons are filled only when peso_cd passes StringUtils.checkEmpty and the
            // category list is non-null; otherwise the labels keep whatever they showed before.
            if(StringUtils.checkEmpty(discoverRootData.getPeso_cd())){
                if(discoverRootData.getListCategoryInfo() != null){
                    // Each category pairs an id string, a title string and an icon; the nine
                    // objects are then ordered according to peso_cd.
                    PesoData food = new PesoData(getString(R.string.category_food_id), getString(R.string.category_food),
                            R.mipmap.img_main_z_category_icon_1);

                    PesoData place = new PesoData(getString(R.string.category_place_id), getString(R.string.category_place),
                            R.mipmap.img_main_z_category_icon_3);

                    PesoData carnival = new PesoData(getString(R.string.category_festival_id), getString(R.string.category_festival),
                            R.mipmap.img_main_z_category_icon_2);

                    PesoData hobby = new PesoData(getString(R.string.category_hobby_id), getString(R.string.category_hobby),
                            R.mipmap.img_main_z_category_icon_9);

                    PesoData culture = new PesoData(getString(R.string.category_culture_id), getString(R.string.category_culture),
                            R.mipmap.img_main_z_category_icon_5);

                    PesoData living = new PesoData(getString(R.string.category_living_id), getString(R.string.category_living),
                            R.mipmap.img_main_z_category_icon_8);

                    PesoData sports = new PesoData(getString(R.string.category_sports_id), getString(R.string.category_sports),
                            R.mipmap.img_main_z_category_icon_4);

                    PesoData fashion = new PesoData(getString(R.string.category_fashion_id), getString(R.string.category_fashion),
                            R.mipmap.img_main_z_category_icon_7);

                    PesoData healing = new PesoData(getString(R.string.category_healing_id), getString(R.string.category_healing),
                            R.mipmap.img_main_z_category_icon_6);

                    // Slot order comes from the order of insertion into this list.
                    List<PesoData> listPesoDataList = new ArrayList<>();

                    //PESO_CD 1
                    if(discoverRootData.getPeso_cd().equalsIgnoreCase("1")){
                        listPesoDataList.add(sports);
                        listPesoDataList.add(food);
                        listPesoDataList.add(hobby);

                        listPesoDataList.add(culture);
                        listPesoDataList.add(carnival);
                        listPesoDataList.add(place);

                        listPesoDataList.add(healing);
                        listPesoDataList.add(living);
                        listPesoDataList.add(fashion);

                    }

                    //PESO_CD 2
                    else if(discoverRootData.getPeso_cd().equalsIgnoreCase("2")){
                        listPesoDataList.add(food);
                        listPesoDataList.add(culture);
                        listPesoDataList.add(place);

                        listPesoDataList.add(carnival);
                        listPesoDataList.add(living);
                        listPesoDataList.add(fashion);

                        listPesoDataList.add(hobby);
                        listPesoDataList.add(healing);
                        listPesoDataList.add(sports);

                    }

                    //PESO_CD 3
                    else if(discoverRootData.getPeso_cd().equalsIgnoreCase("3")){
                        listPesoDataList.add(carnival);
                        listPesoDataList.add(culture);
                        listPesoDataList.add(food);

                        listPesoDataList.add(place);
                        listPesoDataList.add(healing);
                        listPesoDataList.add(living);

                        listPesoDataList.add(sports);
                        listPesoDataList.add(hobby);
                        listPesoDataList.add(fashion);

                    }

                    //PESO_CD 4
                    else if(discoverRootData.getPeso_cd().equalsIgnoreCase("4")){
                        listPesoDataList.add(food);
                        listPesoDataList.add(carnival);
                        listPesoDataList.add(place);

                        listPesoDataList.add(sports);
                        listPesoDataList.add(culture);
                        listPesoDataList.add(healing);

                        listPesoDataList.add(fashion);
                        listPesoDataList.add(living);
                        listPesoDataList.add(hobby);

                    }

                    if(listPesoDataList != null){
                        // List index i fills label i + 1, so each of the nine labels gets exactly
                        // one category.
                        for(int i = 0; i < listPesoDataList.size(); i++){
                            PesoData pesoData = listPesoDataList.get(i);
                            if(pesoData != null){
                                switch (i){
                                    case 0:
                                        mTextViewCategory1.setText(pesoData.getTitle());
                                        mTextViewCategory1.setTag(pesoData.getCode());
                                        // The category icon is drawn above the text.
                                        mTextViewCategory1.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;

                                    case 1:
                                        mTextViewCategory2.setText(pesoData.getTitle());
                                        mTextViewCategory2.setTag(pesoData.getCode());
                                        mTextViewCategory2.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;

                                    case 2:
                                        mTextViewCategory3.setText(pesoData.getTitle());
                                        mTextViewCategory3.setTag(pesoData.getCode());
                                        mTextViewCategory3.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;

                                    case 3:
                                        mTextViewCategory4.setText(pesoData.getTitle());
                                        mTextViewCategory4.setTag(pesoData.getCode());
                                        mTextViewCategory4.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;

                                    case 4:
                                        mTextViewCategory5.setText(pesoData.getTitle());
                                        mTextViewCategory5.setTag(pesoData.getCode());
                                        mTextViewCategory5.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;

                                    case 5:
                                        mTextViewCategory6.setText(pesoData.getTitle());
                                        mTextViewCategory6.setTag(pesoData.getCode());
                                        mTextViewCategory6.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;

                                    case 6:
                                        mTextViewCategory7.setText(pesoData.getTitle());
                                        mTextViewCategory7.setTag(pesoData.getCode());
                                        mTextViewCategory7.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;

                                    case 7:
                                        mTextViewCategory8.setText(pesoData.getTitle());
                                        mTextViewCategory8.setTag(pesoData.getCode());
                                        mTextViewCategory8.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;

                                    case 8:
                                        mTextViewCategory9.setText(pesoData.getTitle());
                                        mTextViewCategory9.setTag(pesoData.getCode());
                                        mTextViewCategory9.setCompoundDrawablesWithIntrinsicBounds(0, pesoData.getImgResId(), 0, 0);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * One handler for the tag add/edit buttons and all nine category labels, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // 태그 편집
            case R.id.interest_edit_imageButton:
            // Both the edit and the add buttons open the same tag activity.
            case R.id.add_tag_imageButton:
                ActivityUtils.startTagActivity(getActivity());
                break;

            case R.id.category1_textView:
                // The tag holds the category code set in setDiscoverInfo; if the labels were never
                // filled, the tag is null and null is passed on.
                startCategoryDetail((String) mTextViewCategory1.getTag(), mTextViewCategory1.getText().toString());
                break;

            case R.id.category2_textView:
                startCategoryDetail((String) mTextViewCategory2.getTag(), mTextViewCategory2.getText().toString());
                break;

            case R.id.category3_textView:
                startCategoryDetail((String) mTextViewCategory3.getTag(), mTextViewCategory3.getText().toString());
                break;

            case R.id.category4_textView:
                startCategoryDetail((String) mTextViewCategory4.getTag(), mTextViewCategory4.getText().toString());
                break;

            case R.id.category5_textView:
                startCategoryDetail((String) mTextViewCategory5.getTag(), mTextViewCategory5.getText().toString());
                break;

            case R.id.category6_textView:
                startCategoryDetail((String) mTextViewCategory6.getTag(), mTextViewCategory6.getText().toString());
                break;

            case R.id.category7_textView:
                startCategoryDetail((String) mTextViewCategory7.getTag(), mTextViewCategory7.getText().toString());
                break;

            case R.id.category8_textView:
                startCategoryDetail((String) mTextViewCategory8.getTag(), mTextViewCategory8.getText().toString());
                break;

            case R.id.category9_textView:
                startCategoryDetail((String) mTextViewCategory9.getTag(), mTextViewCategory9.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * CategoryDetailActivity 실행
     *
     * @param categoryNo category no
     * @param title     category title
     */
    private void startCategoryDetail(@NonNull String categoryNo, @NonNull String title){
        // ActivityUtils takes the title before the category code, the reverse of this method's
        // parameters.
        ActivityUtils.startCateogryDetailActivity(getActivity(), title, categoryNo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the tag screen shows the updated tags.
        mPresenter.checkDiscoverInfoData();
    }

    /**
     * Refresh
     */
    public void refresh(){
        // The presenter shows a loading dialog, clears stored data and reloads after a short
        // delay.
        mPresenter.refreshDiscover();
    }

}
