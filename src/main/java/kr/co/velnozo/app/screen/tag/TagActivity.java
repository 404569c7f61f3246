/*
 * Shows the interest tags loaded by TagPresenter as toggleable chips split across two flow
 * layouts, tracks the chosen codes, and sends them back through the presenter when the user
 * confirms. onCreate builds the presenter and binds the views, then asks for the tag list. The
 * presenter answers with setInterestInfo, which rebuilds both layouts and seeds the selection from
 * each item's flag. Each chip click updates mSelectedCode and re-checks the confirm button, which
 * is enabled only for 5 to 10 selections. A successful save arrives through successInterestTag,
 * which returns RESULT_OK and closes the screen.
 */
package kr.co.velnozo.app.screen.tag;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.data.source.home.HomeDataRepository;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomTextView;
import kr.co.velnozo.app.widget.FlowLayout;

public class TagActivity extends BaseActivity implements TagContract.View, View.OnClickListener {

    private TagContract.Presenter mPresenter;

    private CustomTextView mTextViewConfirm;

    private FlowLayout mLayoutSituation;

    private FlowLayout mLayoutActivity;

    /**
     * Codes of the currently selected tags. The list is created fresh in setInterestInfo, and each
     * chip's click listener keeps it in step with that chip's tag and selected state.
     */
    private List<String> mSelectedCode;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.SLIDE_IN;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.INCLUDE_BACK;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();

        // Loading must come after initialize, because the presenter it calls is created there.
        mPresenter.getInterestTag();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Google Analytics
        ZumoApplication.sendGA( getString(R.string.ga_set_interest_tag) );
    }

    private void initialize() {
        mPresenter = new TagPresenter(this);

        setTitle(getString(R.string.title_set_tag));

        mTextViewConfirm = (CustomTextView) findViewById(R.id.confirm_textView);
        mTextViewConfirm.setOnClickListener(this);

        mLayoutSituation = (FlowLayout) findViewById(R.id.situation_layout);
        mLayoutActivity = (FlowLayout) findViewById(R.id.activity_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_textView:
                // 태그 등록.
                mPresenter.setInterestTag(mSelectedCode);
                break;
        }
    }

    @Override
    public void setInterestInfo(@NonNull List<InterestInfoData> interestInfo) {
        if (interestInfo != null) {
            mLayoutSituation.removeAllViews();
            mLayoutActivity.removeAllViews();

            // Rebuilding from scratch drops any earlier selection; the loop below refills it from
            // the server's selected flags.
            mSelectedCode = new ArrayList<>();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (InterestInfoData interestInfoData : interestInfo) {
                // View Tag
                View row = inflater.inflate(R.layout.view_tag, null, false);
                final CustomTextView textViewTag = (CustomTextView) row.findViewById(R.id.tag_textView);
                textViewTag.setText("#" + interestInfoData.getTitle());

                // The view tag holds the chip's Boolean selection flag, which the click listener
                // reads and flips; setSelected mirrors it for drawing.
                textViewTag.setTag(interestInfoData.isSelected_YN());

                final String code = interestInfoData.getCode();

                if (interestInfoData.isSelected_YN()) {
                    mSelectedCode.add(code);
                    textViewTag.setSelected(true);
                } else {
                    textViewTag.setSelected(false);
                }

                textViewTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelect = !(Boolean) textViewTag.getTag();

                        if (isSelect) {
                            // 태그는 최대 10개까지 선택 가능.
                            if (mSelectedCode != null && mSelectedCode.size() < 10) {
                                textViewTag.setSelected(true);
                                textViewTag.setTag(isSelect);
                                mSelectedCode.add(code);
                            } else {
                                // 많이는 선택 불가능.
                                showToast(getString(R.string.error_maximum_tag));
                            }
                        } else {
                            textViewTag.setSelected(false);
                            textViewTag.setTag(isSelect);
                            // remove(Object) drops the matching code string, not an index.
                            mSelectedCode.remove(code);
                        }

                        updateStatus();
                    }
                });

                // 코드 첫 자리로 상황/활동 영역 구분.
                if (Integer.parseInt(code.substring(0, 1)) < 4) {
                    mLayoutSituation.addView(row);
                } else {
                    mLayoutActivity.addView(row);
                }
            }

            // Sets the confirm button for the selection seeded from the server, before any click
            // happens.
            updateStatus();
        }
    }

    private void updateStatus() {
        // The button is enabled only for 5 to 10 codes: 4 selected stays grey and disabled, 5
        // turns it on, and 10 still passes.
        if (mSelectedCode != null && mSelectedCode.size() > 4 && mSelectedCode.size() < 11) {
            mTextViewConfirm.setBackgroundColor(getResources().getColor(R.color.done_color));
            mTextViewConfirm.setEnabled(true);
        } else {
            mTextViewConfirm.setBackgroundColor(getResources().getColor(R.color.grey_400));
            mTextViewConfirm.setEnabled(false);
        }
    }

    @Override
    public void successInterestTag() {
        // 홈 스크린 초기화.
        HomeDataRepository.getInstance().removeDiscoverData();

        // Tells the caller the tags were saved, then closes this screen.
        setResult(RESULT_OK);
        finish();
    }
}
