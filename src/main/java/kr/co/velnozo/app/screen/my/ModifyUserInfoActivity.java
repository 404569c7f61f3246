/*
 * Account settings hub that shows the user's name, id, grade name, interest count and sign-in
 * kind, and opens the sub-screens that edit them. Data is reloaded through ModifyUserInfoPresenter
 * on each onResume, so edits made elsewhere show on return. Logout and withdraw ask for
 * confirmation before reaching the presenter. Sub-screen results set mUpdated, which the
 * overridden finish reports as RESULT_OK or RESULT_CANCELED on every way out.
 */
package kr.co.velnozo.app.screen.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomTextView;

public class ModifyUserInfoActivity extends BaseActivity implements ModifyUserInfoContract.View, View.OnClickListener {

    private CustomTextView mTextViewName, mTextViewAccount;
    private LinearLayout mLayoutChangePW;
    private CustomTextView mTextViewSpecial;
    private CustomTextView mTextViewInterest;
    private ImageView mImageViewSns;

    private ModifyUserInfoContract.Presenter mPresenter;
    /**
     * Set when a tracked sub-screen returns RESULT_OK; read only in finish.
     */
    private boolean mUpdated = false;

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
        return R.layout.activity_modify_user_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.edit_profile));
        initialize();
    }

    private void initialize() {
        mTextViewName = (CustomTextView) findViewById(R.id.name_textView);
        mTextViewAccount = (CustomTextView) findViewById(R.id.account_textView);
        mLayoutChangePW = (LinearLayout) findViewById(R.id.change_pw_layout);
        mTextViewSpecial = (CustomTextView) findViewById(R.id.special_textView);
        mTextViewInterest = (CustomTextView) findViewById(R.id.interest_textView);
        mImageViewSns = (ImageView) findViewById(R.id.sns_imageView);

        mLayoutChangePW.setOnClickListener(this);
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.profile_layout).setOnClickListener(this);
        findViewById(R.id.tag_layout).setOnClickListener(this);
        findViewById(R.id.special_layout).setOnClickListener(this);
        findViewById(R.id.logout_layout).setOnClickListener(this);
        findViewById(R.id.withdraw_textView).setOnClickListener(this);

        // The first load comes from onResume, which follows onCreate, not from here.
        mPresenter = new ModifyUserInfoPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so both the analytics event and the network reload repeat each
        // time the screen returns to the front.
        ZumoApplication.sendGA(getString(R.string.ga_change_profile_information));
        mPresenter.getUserInformation();
    }

    @Override
    public void setUserInformation(@NonNull UserData userInformation) {
        if (userInformation != null) {
            mTextViewName.setText(userInformation.getName());
            mTextViewAccount.setText(userInformation.getId());
            mTextViewSpecial.setText(userInformation.getUser_grad_name());
            // A non-empty list fills the count format with its size (3 interests gives the format
            // with 3); a null or empty list shows the not-set text.
            if (userInformation.getListUserInterests() != null && userInformation.getListUserInterests().size() > 0) {
                mTextViewInterest.setText(String.format(getString(R.string.count), userInformation.getListUserInterests().size()));
            } else {
                mTextViewInterest.setText(getString(R.string.non_set));
            }
            // F, G, K and V each get their own icon. Any other tag gets the default icon, and this
            // is the only place the code makes the change-password row visible.
            if (userInformation.getOut_auth_tag().equalsIgnoreCase("F")) {
                mImageViewSns.setImageResource(R.mipmap.sns02);
            } else if (userInformation.getOut_auth_tag().equalsIgnoreCase("G")) {
                mImageViewSns.setImageResource(R.mipmap.sns01);
            } else if (userInformation.getOut_auth_tag().equalsIgnoreCase("K")) {
                mImageViewSns.setImageResource(R.mipmap.sns04);
            } else if (userInformation.getOut_auth_tag().equalsIgnoreCase("V")) {
                mImageViewSns.setImageResource(R.mipmap.sns03);
            } else {
                mImageViewSns.setImageResource(R.mipmap.sns05);
                mLayoutChangePW.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_layout:
                // The name currently on screen is handed to the name editor as its starting value.
                ActivityUtils.startChangeNameActivity(this, mTextViewName.getText().toString());
                break;
            case R.id.change_pw_layout:
                ActivityUtils.startChangePasswordActivity(this);
                break;
            case R.id.profile_layout:
                ActivityUtils.startChangeProfileActivity(this);
                break;
            case R.id.tag_layout:
                ActivityUtils.startTagActivity(this);
                break;
            case R.id.special_layout:
                ActivityUtils.startSetSpecialCodeActivity(this);
                break;
            case R.id.logout_layout:
                ZumoApplication.sendGA(getString(R.string.ga_sign_out));
                askLogout();
                break;
            case R.id.withdraw_textView:
                ZumoApplication.sendGA(getString(R.string.ga_withdraw));
                askWithDraw();
                break;
        }
    }

    /**
     * The confirm button starts the presenter's logout; the cancel listener does nothing.
     */
    private void askLogout() {
        showSimpleAlert(getString(R.string.log_out), getString(R.string.ask_logout), getString(R.string.log_out), getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.logOut();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void askWithDraw() {
        showSimpleAlert(getString(R.string.withdraw), getString(R.string.ask_withdraw), getString(R.string.simple_withdraw), getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.withDraw();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void forceFinish() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful edit screen marks the profile as updated
        if (requestCode == Constants.RESULT_AFTER_CHANGE_USER_NAME && resultCode == RESULT_OK) {
            mUpdated = true;
            // The name editor returns the new name under "intent_login_name". It replaces the
            // label only when checkEmpty passes, so the new name shows before the onResume reload
            // completes.
            String changedName = data.getStringExtra("intent_login_name");
            if (StringUtils.checkEmpty(changedName)) {
                mTextViewName.setText(changedName);
            }
        } else if (requestCode == Constants.RESULT_AFTER_CHANGE_TAG && resultCode == RESULT_OK) {
            // These three results only set the flag; their values on screen come from the reload
            // in onResume.
            mUpdated = true;
        } else if (requestCode == Constants.RESULT_AFTER_SPECIAL_CODE && resultCode == RESULT_OK) {
            mUpdated = true;
        } else if (requestCode == Constants.RESULT_AFTER_CHANGE_PROFILE && resultCode == RESULT_OK) {
            mUpdated = true;
        }
    }

    @Override
    public void finish() {
        // Every exit passes through here, including forceFinish and successWithDraw, so a caller
        // sees RESULT_OK if any sub-screen saved a change during this visit.
        setResult(mUpdated ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    @Override
    public void successWithDraw() {
        // Saved account info is deleted before the next screen starts, so that screen runs without
        // it.
        AccountDataRepository.getInstance().deleteSavedAccountInfo(getApplicationContext());
        ActivityUtils.startUnWelcomeActivity(this);
        finish();
    }
}
