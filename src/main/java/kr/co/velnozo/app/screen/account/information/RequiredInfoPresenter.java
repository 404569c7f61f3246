/*
 * Carries social-login data from the launching Intent to the required-info view and on to the
 * sign-up step. getDefaultInformation stores the login type, id and profile image in fields and
 * pushes the name and email to the view. signUp later reuses those fields, so it relies on
 * getDefaultInformation having run first. signUp checks the email through AccountDataRepository
 * and, on success, opens the profile input screen; each callback skips its work once detachView
 * has nulled the view.
 */
package kr.co.velnozo.app.screen.account.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class RequiredInfoPresenter implements RequiredInfoContract.Presenter {

    /**
     * Also serves as the Activity for navigation and context: getActivity casts it, so the view
     * must be an Activity.
     */
    private RequiredInfoContract.View mView;
    /**
     * Created lazily on the first signUp and dropped in detachView.
     */
    private AccountDataRepository mAccountDataRepository;
    private String mProfileImage;
    private String mLoginType;
    private String mLoginId;


    public RequiredInfoPresenter(@NonNull RequiredInfoContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        mAccountDataRepository = null;
    }

    @Override
    public void signUp(@Nullable final String name, @Nullable final String email) {
        if (mAccountDataRepository == null) {
            mAccountDataRepository = new AccountDataRepository();
        }
        // 이메일로 회원 여부를 확인한 뒤 프로필 입력 화면으로 이동
        mAccountDataRepository.checkMemberById(getContext(), email, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // Besides name and email, this passes an empty string just before the profile
                // image and uses the stored login fields, which stay null if getDefaultInformation
                // never ran.
                if (mView != null)
                    ActivityUtils.startProfileInputActivity(getActivity(), mLoginType, mLoginId, email, name, "", mProfileImage);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null)
                    mView.showSimpleAlert(errorMessage);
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

    /**
     * SNS에서 인계받은 정보를 View에 전달하는 부분
     */
    @Override
    public void getDefaultInformation(@NonNull Intent intent) {
        // getStringExtra returns null for a missing extra, and a null name or email is passed on
        // to the view unchanged.
        mLoginType = intent.getStringExtra("intent_login_type");
        mLoginId = intent.getStringExtra("intent_login_id");
        mProfileImage = intent.getStringExtra("intent_login_profile_image");         // 얘는 현재 들고 다녀야함  회원가입시.
        String name = intent.getStringExtra("intent_login_name");
        String email = intent.getStringExtra("intent_login_email");

        mView.setDefaultInformation(name, email);
    }

    @Override
    public Activity getActivity() {
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
