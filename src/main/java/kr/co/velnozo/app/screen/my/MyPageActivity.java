/*
 * Hosts the my-page list: one RecyclerView driven by MyPageAdapter, filled by a MyPagePresenter
 * that loads user data and pages of list data into that adapter. The activity hands itself to the
 * adapter as every listener and forwards each event either to the presenter or to ActivityUtils. A
 * scroll listener asks the presenter for the next page whenever the last row is visible. Screens
 * started from here report back through onActivityResult, which either uploads a picked image or
 * reloads user information and restarts the list from its first page.
 */
package kr.co.velnozo.app.screen.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.MyPageAdapter;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.callback.OnInterestTagClickListener;
import kr.co.velnozo.app.callback.OnRequestPermissionListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

public class MyPageActivity extends BaseActivity implements MyPageContract.View, OnContentsClickListener, View.OnClickListener, OnContentsLikeListener, OnInterestTagClickListener {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyPagePresenter mPresenter;
    /**
     * Pixel height of one like cell, read once in initialize and used only as the scroll offset
     * when scrollToLike jumps past a long like list.
     */
    private int mLikeCellHeight;    //스크롤 해야 할 위치를 구하기 위한 변수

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
        return R.layout.activity_my_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_page_e));
        initialize();
    }

    /**
     * Activity의 초기화를 담당한다.
     */
    private void initialize() {
        mLikeCellHeight = CommonUtils.getPixelFromDimension(getApplicationContext(), R.dimen.my_like_cell_height);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The same activity instance fills all four listener slots, so every adapter callback
        // lands in the onClick overloads of this class.
        MyPageAdapter myPageAdapter = new MyPageAdapter(getApplicationContext(), this, this, this, this);
        mRecyclerView.setAdapter(myPageAdapter);

        // The adapter is passed twice: once as the data model and once as the view that the
        // presenter notifies after changing that model.
        mPresenter = new MyPagePresenter(this, myPageAdapter, myPageAdapter);
        //end of list detector
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //전체 아이템 개수와 마지막으로 보이는 아이템 위치를 구한다.
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition() ;
                // True once the last visible index reaches the final row: with 20 items, index 19
                // gives 20 <= 20. It fires on every scroll event near the end, and the presenter's
                // loading and end-of-list flags keep this from starting duplicate requests.
                if(totalItemCount <= (lastVisibleItem+1)){
                    //end of list dectected
                    if(mPresenter != null){
                        mPresenter.loadMore();
                    }
                }
            }
        });
        // getType must run before getUserInformation so the scroll-to-like flag is already set
        // when the first page arrives.
        mPresenter.getType(getIntent());
        mPresenter.getUserInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZumoApplication.sendGA(getString(R.string.ga_my_page));
    }

    @Override
    public void onClick(@NonNull String contentsNo, @NonNull String contentImageUrl, @NonNull View view, @NonNull int position) {
        ActivityUtils.startDetailActivity(this, contentsNo, contentImageUrl, view, false, position);
    }
    @Override
    public void onClick(View v) {
        // Both tag buttons open the same tag screen; ids not listed here are ignored.
        switch (v.getId()){

            case R.id.profile_layout :
                ZumoApplication.sendGA(getString(R.string.ga_change_profile_picture));
                requestReadStoragePermission();
                break;

            case R.id.interest_edit_imageButton :
            case R.id.add_tag_imageButton :
                ActivityUtils.startTagActivity(this);
                break;               
            case R.id.edit_profile_textView:
                ActivityUtils.startModifyUserInfoActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image is handled only on RESULT_OK. For the three other request codes,
        // RESULT_OK reloads user information, which also resets paging and reloads the list from
        // page one.
        if(requestCode == Constants.RESULT_AFTER_PICK_IMAGE && resultCode == RESULT_OK){
            mPresenter.pickImage(data);
        } else if(requestCode == Constants.RESULT_AFTER_CHANGE_TAG || requestCode == Constants.RESULT_AFTER_MY_TAG || requestCode == Constants.RESULT_AFTER_MODIFY_USER_INFO) {
            if (resultCode == RESULT_OK) {
                mPresenter.getUserInformation();
            }
        }
    }

    private void requestReadStoragePermission(){
        // Image picking starts either from this callback when it reports true or from
        // onRequestPermissionsResult for the storage request code.
        CommonUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, true, new OnRequestPermissionListener() {
            @Override
            public void onPermissionGranted(boolean isPermissionGranted) {
                if(isPermissionGranted){
                    ActivityUtils.pickImage(MyPageActivity.this);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case Constants.PERMISSION_REQUEST_STORAGE :
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first entry is read.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ActivityUtils.pickImage(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(@NonNull String contentsNo, @NonNull boolean like, @NonNull int position) {
        // The like flag is not read: every like tap here is treated as an un-like, and the row at
        // position is removed once the request succeeds.
        mPresenter.unLike(contentsNo, position);
    }


    @Override
    public void scrollToLike(@NonNull int likeCount) {
        // Worked cases: likeCount 3 scrolls to position 4, while likeCount 8 scrolls to position
        // 2, offset by mLikeCellHeight pixels.
        if(likeCount > 5){
            mLayoutManager.scrollToPositionWithOffset(2, mLikeCellHeight);
        } else {
            mLayoutManager.scrollToPosition(likeCount + 1);
        }
    }

    @Override
    public void onClick(@NonNull InterestInfoData interestInfoData, @NonNull int position) {
        // Only the position is passed on; the presenter takes the list itself from its last loaded
        // response.
        mPresenter.startInterestInfo(position);
    }
}
