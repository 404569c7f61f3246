/*
 * Shows one certificate's state, subject, issuer and expiry from the detail array in the starting
 * Intent, then checks the old and new passwords when the top-right button is pressed. onCreate
 * must run first: in renew mode it switches the XDetailData type and field indices, the title and
 * an alert before the data object is built. In renew mode a valid entry only returns both
 * passwords as bytes to the caller. In any other mode CertMgr.changePassword is called here and
 * its outcome is returned. Three failed old-password checks close the screen with
 * RESULT_PASSWD_FAIL.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

/**
 * 서명용 공인인증서 암호를 수정할 수 있는 기능을 제공하는 Activity class.<br/>
 */
public class XecureSmartChangePassword extends Activity {
    /**
     * XecureSmartChangePassword의 식별자<br/>
     * 이 클레스를 호출하는 화면의 requestCode 지정시 유일값을 보장하기 위해 사용<br/>
     *
     */
    public static final int mXecureSmartChangePasswordID = 78000; // ID값은 유일해야 한다.
    /**
     * Intent extra keys shared with callers. mNewPasswordKey also names the returned new password,
     * which is a byte array in renew mode and a String after a plain change, so callers must read
     * it according to the mode they started.
     */
    public static final String mMediaIDKey = "xecure_smart_changepw_media_id_key";
    public static final String mSelectedCertDataKey = "xecure_smart_changepw_data_key";
    public static final String mOldPasswordKey = "old_cert_password_password_key";
    public static final String mNewPasswordKey = "sign_cert_password_password_key";

    /**
     * 암호입력 실패시 return하는 결과값<br/>
     *
     */
    public static final int RESULT_PASSWD_FAIL = 2;
    public static final String mNewEncryptedDataKey = "sign_cert_password_new_e_ncrypted_data_key";
    public static final String mEncryptedDataKey = "sign_cert_password_e_ncrypted_data_key";
    public static final String mRandomValueKey = "sign_cert_password_random_value_key";

    /**
     * Only the exact value "call_mode_renew" selects renew behaviour; null (extra missing) or any
     * other string follows the plain password-change path.
     */
    private String mCallMode;// 이 값에 따라 실행 방식이 상이해진다.
    private String mOldPassword;
    private String mNewPassword;
    private String mNewPasswordConfirm;

    private XDetailData mSelectedData;

    private int mMediaID;
    /**
     * Counts wrong old passwords for this screen instance; the third one closes the screen, and an
     * empty old password never increments it.
     */
    private int mPasswordTryCount = 0;// 암호 입력 실패 회수 저장 변수
    private XCoreUtil mCoreUtil = new XCoreUtil();

    // 갱신 모드로 호출된 경우 onCreate에서 값이 변경됨
    private int mDetailDataType = 0;
    /**
     * Default XDetailData type and field indices for plain change mode; renew mode replaces them
     * with type 3 and indices 2, 3 and 4, so for example the subject is read from index 7 here but
     * from index 2 when renewing.
     */
    private int mDetailDataCertSubjectKey = 7;
    private int mDetailDataCertIssuerKey = 4;
    private int mDetailDataCertToKey = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crypto_xecure_smart_change_password);

        // 넘어온 Intent 값 파싱 및 변수 초기화
        mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
        mCallMode = getIntent().getStringExtra("call_mode_key");

        // Type and indices must be set here, before XDetailData is built below, because the
        // constructor takes the type and every later lookup uses the indices.
        if (mCallMode != null && mCallMode.equals("call_mode_renew")) { // 갱신
            // Replace TopWindow Text
            XTopView aTopView = (XTopView) this.findViewById(R.id.top_view);
            aTopView.setSubject(getString(R.string.renew_certificate_window_title));
            aTopView.setDescription(getString(R.string.renew_certificate_window_desc));
            mDetailDataType = 3;// 갱신 시
            mDetailDataCertSubjectKey = 2; //Certificate subjectDN // 갱신 시
            mDetailDataCertIssuerKey = 3; //Certificate issuerDN
            mDetailDataCertToKey = 4; //Certificate expired date
            // New Password Check alert TextView의 Visibility 설정
            TextView aAlertTextView = (TextView) this
                    .findViewById(R.id.new_password_check_alert_textview);
            aAlertTextView.setVisibility(View.VISIBLE);

        }

        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);

        ImageView aIcon = (ImageView) findViewById(R.id.icon);
        TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);
        // Value 0 of the detail data picks the state icon: "0" normal, "1" update, "2" revoke; any
        // other value, or null, leaves the layout's default image.
        if ("0".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_normal);
        } else if ("1".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_update);
        } else if ("2".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        }
        aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));

        // Each sub line joins a field's label and value with " : ", issuer on the first line and
        // expiry on the second.
        aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : "
                + mSelectedData.getValue(mDetailDataCertIssuerKey));

        aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : "
                + mSelectedData.getValue(mDetailDataCertToKey));

        Button aOKButton = (Button) this.findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
    }

    // 인증서 패스워드 수정 처리 메서드
    private void onOKButtonClick(View aView) {
        CertMgr aCertMgr = CertMgr.getInstance();
        XTopView aTopView = (XTopView) this.findViewById(R.id.top_view);
        TextView aOldPasswordTextView = (TextView) this.findViewById(R.id.password_edittext);
        TextView aNewPasswordTextView = (TextView) this.findViewById(R.id.new_password_edittext);
        TextView aNewPasswordConfirmTextView = (TextView) this
                .findViewById(R.id.new_password_confirm_edittext);

        // The subject DN identifies the certificate both for verifyPassword and for changePassword
        // below.
        String aSubjectDN = mSelectedData.getValue(mDetailDataCertSubjectKey);

        mOldPassword = aOldPasswordTextView.getText().toString();
        mNewPassword = aNewPasswordTextView.getText().toString();
        mNewPasswordConfirm = aNewPasswordConfirmTextView.getText().toString();

        // Error state is reset before each attempt so the error code tested after verifyPassword
        // belongs to this attempt.
        mCoreUtil.resetError();

        // An empty old password only shows the nothing-entered message; verifyPassword is not
        // called and the failure count is unchanged.
        if (mOldPassword.length() > 0) {
            // Result 0, or last error code 22000015 even with a non-zero result, moves on to the
            // new-password checks; anything else counts as a wrong old password.
            int result = aCertMgr.verifyPassword(mMediaID,
                    14,
                    mSelectedData.getValue(mDetailDataCertSubjectKey), mOldPassword);
            // 성공 또는 오류코드 22000015인 경우 계속 진행
            if (result == 0 || mCoreUtil.lastErrCode() == 22000015) {
                // password length check
                if (mNewPassword.length() == 0) {
                    aTopView.setDescription(getString(R.string.plugin_input_nothing));
                } else {
                    // Renew mode uses newCheckPasswordFormat, whose codes 3, 4 and 5 map to
                    // length, syntax and invalid messages; plain mode uses checkPasswordFormat
                    // with codes 1 and 2. Any other code passes, and each rejection returns with
                    // the typed text left in place.
                    if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
                        switch (XUtil.newCheckPasswordFormat(mNewPassword)) {
                            case 3:
                                aTopView.setDescription(getString(R.string.newpassword_length_error));
                                return;
                            case 4:
                                aTopView.setDescription(getString(R.string
                                        .newpassword_syntax_error));
                                return;
                            case 5:
                                aTopView.setDescription(getString(R.string.newpassword_invalid_error));
                                return;
                        }
                    } else {
                        switch (XUtil.checkPasswordFormat(mNewPassword)) {
                            case 1:
                                aTopView.setDescription(getString(R.string.password_length_error));
                                return;
                            case 2:
                                aTopView.setDescription(getString(R.string.password_syntax_error));
                                return;
                        }
                    }

                    // password and password confirm check
                    if (!mNewPassword.equals(mNewPasswordConfirm)) {
                        aTopView.setDescription(getString(R.string.incorrect_confirm_password));
                    } else {
                        // The confirmation already equals the new password here, so this rejects a
                        // new password identical to the old one.
                        if (mOldPassword.equals(mNewPasswordConfirm)) {
                            aTopView.setDescription(getString(R.string.password_renew_syntax_error));
                        } else // 모든 조건을 통과한 경우
                        {
                            // 갱신 시 -----------------------------------------------------------------------
                            if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
                                // Renew mode changes nothing itself: both passwords go back as
                                // bytes from getBytes, in the platform default charset.
                                Intent aIntent = new Intent();
                                aIntent.putExtra(mOldPasswordKey, mOldPassword.getBytes());
                                aIntent.putExtra(mNewPasswordKey, mNewPassword.getBytes());
                                setResult(RESULT_OK, aIntent);
                                finish();
                            }
                            // 암호 수정 시 -----------------------------------------------------------------
                            else {
                                // This Intent only carries result data back to the caller; it is
                                // not started.
                                Intent aIntent = new Intent(this, XecureSmartCertMgrUser.class);
                                // changePassword
                                int error = aCertMgr.changePassword(mMediaID, aSubjectDN, mOldPassword, mNewPassword);
                                // Zero from changePassword means success: result key 1 and the new
                                // password as a String go back with RESULT_OK.
                                if (error == 0) {
                                    aIntent.putExtra("xecure_smart_cert_mgr_result_key", 1);
                                    aIntent.putExtra(mNewPasswordKey, mNewPassword);
                                    setResult(RESULT_OK, aIntent);
                                    finish();
                                } else // changePassword 실패 시
                                {
                                    // On failure the caller gets RESULT_PASSWD_FAIL with the same
                                    // Intent but without the success key; the finish call below
                                    // closes the screen on both outcomes.
                                    setResult(RESULT_PASSWD_FAIL, aIntent);
                                }

                                finish();
                            }

                        }
                    }

                }
            } else {
                // Wrong old password: show the last error message, clear the field and count the
                // failure; as the count goes 1, 2, 3, the third failure returns RESULT_PASSWD_FAIL
                // with no data and closes the screen.
                aTopView.setDescription(mCoreUtil.lastErrMsg());
                mOldPassword = "";
                aOldPasswordTextView.setText("");
                mPasswordTryCount = mPasswordTryCount + 1;
                if (mPasswordTryCount >= 3) {
                    setResult(RESULT_PASSWD_FAIL);
                    finish();
                }
            }
        }

        // 암호를 입력하지 않은 경우
        else {
            aTopView.setDescription(getString(R.string.plugin_input_nothing));
        }

    }
}
