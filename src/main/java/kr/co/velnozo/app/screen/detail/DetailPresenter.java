/*
 * Drives the content detail screen. It reads the image URL, content number and home flag from the
 * launching Intent and shows the header image at once. After a 600 ms delay it fetches the
 * contents through DetailDataRepository and passes them to the view. The fetched DetailRootData is
 * kept in mDetailRootData, and share, onClick and setLike read it, so each of them does nothing
 * until a fetch has succeeded. Callbacks check mView for null because detachView can clear it
 * before the delayed task or the network response arrives.
 */
package kr.co.velnozo.app.screen.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.data.source.detail.DetailDataRepository;
import kr.co.velnozo.app.data.source.sns.facebook.FacebookDataRepository;
import kr.co.velnozo.app.data.source.sns.kakaotalk.KakaoDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class DetailPresenter implements DetailContract.Presenter {

    private DetailContract.View mView;
    private DetailDataRepository mDetailDataRepository;
    /**
     * Null until getContents succeeds; the share, click and like handlers all check it before
     * doing anything.
     */
    private DetailRootData mDetailRootData;

    public DetailPresenter(@NonNull DetailContract.View view) {
        mView = view;
        mDetailDataRepository = DetailDataRepository.getInstance();
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void getContentsData(@NonNull Intent intent) {
        final String imageUrl = intent.getStringExtra("intent_image_url");
        final String contentsNo = intent.getStringExtra("intent_contents_number");
        final boolean homeAble = intent.getBooleanExtra("intent_homeable", false);

        // The header is set from the Intent right away, so it shows before the delayed fetch
        // starts.
        mView.setHeaderImage(imageUrl);
        // contents are requested after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler runs this 600 ms later, and by then detachView may already have
                // cleared the view.
                if (mView == null)
                    return;
                // The fetch runs only when StringUtils.checkEmpty accepts contentsNo; otherwise
                // the screen keeps only the header image.
                if (StringUtils.checkEmpty(contentsNo)) {
                    // The repository is fetched again from its singleton if the field is null, so
                    // the request never runs on a null field.
                    if (mDetailDataRepository == null)
                        mDetailDataRepository = DetailDataRepository.getInstance();
                    mDetailDataRepository.getContents(getContext(), contentsNo, new NetworkCallback<DetailRootData>() {
                        @Override
                        public void onSuccess(DetailRootData response) {
                            if(response != null && mView != null) {
                                // Caching the response here is what enables share, the share
                                // buttons and setLike.
                                mDetailRootData = response;
                                mView.setContentsData(mDetailRootData, homeAble);
                                // The header is replaced with the response's representative image
                                // only when StringUtils.checkEmpty returns false for the Intent's
                                // imageUrl.
                                if(StringUtils.checkEmpty(imageUrl) == false)
                                    mView.setHeaderImage(mDetailRootData.getRprs_image_url());
                            }
                        }

                        @Override
                        public void onError(int result,String error) {
                            if (mView != null)
                                mView.showSimpleAlert(error);
                        }

                        @Override
                        public void onPreExecute() {
                            if (mView != null)
                                mView.showLoadingDialog(true);
                        }

                        @Override
                        public void onPostExecute() {
                            if (mView != null)
                                mView.showLoadingDialog(false);
                        }
                    });
                }
            }
        },600);
    }

    @Override
    public void goHomeAndClearDetail(){
        ActivityUtils.startHomeWithNoHistory(getActivity());
    }

    @Override
    public void share() {
        // Sharing is ignored until contents are loaded; the analytics label depends on whether the
        // contents are an event.
        if(mDetailRootData != null) {
            if (mDetailRootData.isEvent_YN()) {
                ZumoApplication.sendGA(getContext().getString(R.string.ga_share_event));
            } else {
                ZumoApplication.sendGA(getContext().getString(R.string.ga_share_contents));
            }
            ActivityUtils.startShareActivity(getActivity(), mDetailRootData);
        }
    }

    @Override
    public void onClick(View view) {
        // Every button is inert until contents are loaded, including the keyword views handled by
        // the default branch.
        if(mDetailRootData != null) {
            switch (view.getId()) {
                case R.id.kakao_imageButton:
                    KakaoDataRepository kakao = KakaoDataRepository.getInstance();
                    kakao.shareContents(getContext(), mDetailRootData);
                    break;
                case R.id.link_imageButton:
                    String shared;
                    if (mDetailRootData.isEvent_YN()) {
                        // The base path depends on the event flag; for an event with contents
                        // number 123 the copied link ends in sharedEvent/A123/Y.
                        shared = "http://www.share-host.example:8080/api/contents/sharedEvent/";
                    } else {
                        shared = "http://www.share-host.example:8080/api/contents/sharedInfoNew/";
                    }
                    shared += "A" + mDetailRootData.getContents_no() + "/Y";
                    CommonUtils.copyClipBoard(getContext(), shared);
                    break;
                case R.id.facebook_imageButton:
                    FacebookDataRepository facebook = FacebookDataRepository.getInstance();
                    facebook.shareContents(getActivity(), mDetailRootData);
                    break;
                case R.id.email_imageButton:
                    // The same link as for the link button is built here and passed to the email
                    // share along with the contents.
                    String sharedUrl;
                    if (mDetailRootData.isEvent_YN()) {
                        sharedUrl = "http://www.share-host.example:8080/api/contents/sharedEvent/";
                    } else {
                        sharedUrl = "http://www.share-host.example:8080/api/contents/sharedInfoNew/";
                    }
                    sharedUrl += "A" + mDetailRootData.getContents_no() + "/Y";
                    ActivityUtils.shareEmail(getActivity(), mDetailRootData, sharedUrl, false);
                    break;
                default:
                    // Any other clicked view that carries a tag is treated as a search keyword,
                    // and the tag must be a String for the cast to hold.
                    if (view.getTag() != null) {
                        String keyword = (String) view.getTag();
                        ActivityUtils.startSearchActivity(getActivity(), keyword, true);
                    }
                    break;
            }
        }
    }

    @Override
    public void setLike(boolean like) {
        if(mDetailRootData != null) {
            if (mDetailDataRepository == null)
                mDetailDataRepository = DetailDataRepository.getInstance();
            // The like request sends "3" together with "6" when liking or "7" when unliking.
            // Success is ignored, so only a failure reaches the view, through likeFailed.
            mDetailDataRepository.setLikeContents(getContext(), mDetailRootData.getContents_no(), like,
                    "3", like ? "6" : "7",
                    new NetworkCallback() {
                        @Override
                        public void onSuccess(Object response) {

                        }

                        @Override
                        public void onError(int result,String error) {
                            if (mView != null)
                                mView.likeFailed();
                        }

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onPostExecute() {

                        }
                    });
        }
    }

    @Override
    public Activity getActivity() {
        // The view must be an Activity for this cast to work. After detachView it returns null,
        // and getContext would then throw.
        return (Activity)mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to FacebookDataRepository, so results from the
        // Facebook share flow reach it.
        FacebookDataRepository.getInstance().onActivityResult(requestCode,resultCode, data);
    }
}
