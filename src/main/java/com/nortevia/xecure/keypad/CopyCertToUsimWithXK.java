/*
 * Copies a chosen signing certificate and its private key from a source storage medium onto a USIM
 * through the SmartUsim library, after checking the certificate password typed on secure keypads.
 * onCreate shows a summary of the certificate from intent extras and sets up the media spinner and
 * both keypads. The OK button verifies the password, then gets a SmartUsim instance and either
 * installs or binds its service. The listener reacts to the install and bind results, and a
 * successful bind asks for confirmation before copyCertToUsim exports the raw DER certificate and
 * key and writes them with both passwords. The password bytes and the random value sit in fields
 * shared by these steps and are wiped on finish and on back press.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.smartusim.SmartUsim;
import com.privinex.smartusim.SmartUsimListener;
import com.privinex.smartusim.SmartUsimResultCode;
import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class CopyCertToUsimWithXK extends Activity {
    public static final int mXecureSmartCopyCertoUsimID = 130000;
    /**
     * Result code returned to the caller when the certificate files cannot be read; the
     * three-failure path in onOKButtonClick passes the same value as a literal 2.
     */
    public static final int RESULT_PASSWD_FAIL = 2;
    public static final String mMediaIDKey = "sign_cert_password_media_id_key";
    /**
     * Intent extra holding the string array that XDetailData is built from; its values at indexes
     * 0, 4, 6 and 7 feed the state icon, the two sub messages and the subject RDN.
     */
    public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
    public static final String mPasswordKey = "sign_cert_password_password_key";
    // smartusim check
    private SmartUsim mSmartUsim = null;
    // result
    protected final static int PINCODE_LOCK_ERROR = 0;
    // pin code try
    private int mPasswordTryCount = 0;
    /**
     * Raw bytes taken from the keypads on each OK click and kept until copyCertToUsim hands them
     * to writeCertUsim; finish clears them with resetByteArray.
     */
    private byte[] mPassword = null;
    private byte[] mSmartPassword = null;
    /**
     * Created with the activity on the main thread, so showToast's posted runnables show toasts on
     * the UI thread even when called from SmartUsim listener callbacks.
     */
    private Handler mHandler = new Handler();

    // 변동 정보.
    private final String mServerAddress = "203.0.113.45";
    /**
     * Endpoint passed to bindService, both straight from the OK button and after a successful
     * install result.
     */
    private final int mServerPort = 25189;

    /**
     * Source medium ID read from the intent, defaulting to 1; used for password verification and
     * for exporting the certificate and key.
     */
    private int mSrcMediaID;

    private XDetailData mSelectedData;

    /**
     * Request codes for onActivityResult; flag_JOIN is handed to joinService, so a RESULT_OK
     * answer for it resumes the copy.
     */
    private final int END_BIND = 101;
    private final int flag_JOIN = 102;
    private byte mCertificateDER[] = null;
    private byte mKeyDER[] = null;
    private XCoreUtil mCoreUtil = new XCoreUtil();
    /**
     * Starts at 0, which equals DREAMSECURE, so the DREAMSECURE branch is used when the spinner is
     * hidden or never changed.
     */
    private int mSelectedMedia;
    /**
     * Spinner positions; the spinner list holds a single item, so only position 0 can be selected.
     */
    private final int MEDIA_SOLTATO_USIM = 0;
    private final int MEDIA_DALLERIA_USIM = 1;

    private final int DREAMSECURE = 0;
    private final int DALLERIA = 1;

    private XKEditText mSmartPasswordEditText = null;
    private XKEditText mPasswordEditText = null;

    private String mEncryptedData = null;
    /**
     * Refilled with 20 fresh SecureRandom bytes on each OK click in encryption mode; the same
     * bytes must go to both getEncryptedData and verifyPassword.
     */
    private byte[] mRandomValue = new byte[20];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usim_cert_copy_xk);

        mSrcMediaID = this.getIntent().getIntExtra("mSrcMediaID", 1);

        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);

        // Value 0 of the certificate data picks the state icon: "0", "1" and "2" map to the
        // normal, update and revoke images, and any other value leaves the layout's image as is.
        ImageView aIcon = (ImageView) findViewById(R.id.icon);
        TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);

        // cert revoke check
        if ("0".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_normal);
        } else if ("1".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_update);
        } else if ("2".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        }

        // Value 7 is the subject RDN, shown here by its CN and later used to verify the password
        // and to export the certificate and key.
        aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
        aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
        aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));

        // With USIM use off, the media view is shrunk to 0x0 and made invisible, and
        // mSelectedMedia keeps its default of DREAMSECURE.
        if (EnvironmentConfig.mUsimUse) {
            setSpinner();
        } else {
            View aView = findViewById(R.id.select_media);
            aView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            aView.setVisibility(View.INVISIBLE);
        }

        setKeyPad();

        Button aOKButton = (Button) findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
    }

    /**
     * Picks the keypad view type, 0 normal or 1 full, from the config flags; if neither flag is
     * set it stays 0 and no layout identifier is set.
     */
    private void setKeyPad() {
        int aKeypadViewType = 0; // 0 : normal view , 1 : full view
        mPasswordEditText = (XKEditText) findViewById(R.id.password_edittext);
        mSmartPasswordEditText = (XKEditText) findViewById(R.id.smart_password_edittext);

        if (EnvironmentConfig.mXecureKeypadFullViewUsage) {
            aKeypadViewType = 1;
            mPasswordEditText.setSubTitle("인증서 비밀번호");
            mSmartPasswordEditText.setSubTitle("스마트인증 비밀번호");
        } else if (EnvironmentConfig.mXecureKeypadNormalViewUsage) {
            aKeypadViewType = 0;
            mPasswordEditText.setLayoutIdentifier(R.id.xk_keypad_root_layout);
            mSmartPasswordEditText.setLayoutIdentifier(R.id.xk_keypad_root_layout);
        }

        if (aKeypadViewType == 1) {
            mPasswordEditText.setUseInputButton(true);
            mSmartPasswordEditText.setUseInputButton(true);
            // These resource strings replace the literal subtitles set just above in full-view
            // mode.
            mPasswordEditText.setSubTitle(getString(R.string.password));
            mSmartPasswordEditText.setSubTitle(getString(R.string.smart_password));
        }

        // Both fields get the same view type and keypad type, so they always behave alike.
        int aKeypadType = 1;

        mPasswordEditText.setXKViewType(aKeypadViewType);
        mPasswordEditText.setXKKeypadType(aKeypadType);
        mSmartPasswordEditText.setXKViewType(aKeypadViewType);
        mSmartPasswordEditText.setXKKeypadType(aKeypadType);
    }


    /**
     * Builds the storage picker from a list of image and text maps for ImageTextSpinnerAdapter.
     */
    private void setSpinner() {
        Spinner aSelectStorage = (Spinner) findViewById(R.id.select_media);
        ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> aItem = new HashMap<String, Object>();

        aItem.put("image", R.drawable.usim_dream);
        aItem.put("text", "유심(드림)");
        aItemList.add(aItem);

        SpinnerAdapter aSpinnerAdapter = new ImageTextSpinnerAdapter(this, aItemList);
        aSelectStorage.setAdapter(aSpinnerAdapter);

        aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions other than the two cases leave mSelectedMedia unchanged.
                switch (position) {
                    case MEDIA_SOLTATO_USIM:
                        mSelectedMedia = DREAMSECURE;
                        break;
                    case MEDIA_DALLERIA_USIM:
                        mSelectedMedia = DALLERIA;
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Validates input, verifies the certificate password, then starts the SmartUsim
     * install-or-bind sequence; the copy itself happens later from the listener or
     * onActivityResult.
     */
    private void onOKButtonClick(View v) {
        mCoreUtil.resetError();
        int aVerifyResult = 0;
        XTopView aTopView = (XTopView) findViewById(R.id.top_view);

        // The random value must be filled before getEncryptedData because the keypad encrypts
        // against it.
        if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(mRandomValue);
            mEncryptedData = mPasswordEditText.getEncryptedData(mRandomValue);
        }
        // Both modes read the plain passwords too: writeCertUsim takes them as bytes. getBytes
        // uses the platform default charset.
        mPassword = mPasswordEditText.getData().getBytes();
        mSmartPassword = mSmartPasswordEditText.getData().getBytes();


        // Encryption mode checks the encrypted string, plain mode checks the raw bytes, and the
        // smart password is required in both; empty input shows a message and returns without
        // counting a try.
        if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            if (mEncryptedData == null || (mEncryptedData.length() == 0) || (mSmartPassword == null || mSmartPassword.length == 0)) {
                aTopView.setDescription(getString(R.string.plugin_input_nothing));
                return;
            }
        } else {
            if (mPassword == null || mPassword.length == 0 || (mSmartPassword == null || mSmartPassword.length == 0)) {
                aTopView.setDescription(getString(R.string.plugin_input_nothing));
                return;
            }
        }

        // 1. check password
        CertMgr aCertMgr = CertMgr.getInstance();


        // Encryption mode verifies using the random value and the encrypted data, plain mode using
        // the raw password bytes; a nonzero result means failure.
        if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            if (mEncryptedData == null || (mEncryptedData.length() == 0)) {
            } else {
                aVerifyResult = aCertMgr.verifyPassword(mSrcMediaID, mSelectedData.getValue(7), mRandomValue, mEncryptedData);
            }
        } else {
            aVerifyResult = aCertMgr.verifyPassword(mSrcMediaID, 14, mSelectedData.getValue(7), mPassword);
        }


        // Each failure shows the last error and counts a try: tries one and two return for another
        // attempt, and the third sets result 2, wipes the password and random value, and closes.
        if (aVerifyResult != 0) {
            aTopView.setDescription(mCoreUtil.lastErrMsg());
            mPasswordTryCount++;

            if (mPasswordTryCount >= 3) {
                setResult(2);
                XUtil.resetByteArray(mPassword, mRandomValue);
                this.finish();
            }
            return;
        }

        // Any earlier instance is unbound first, so repeated OK clicks do not leave an old binding
        // open.
        if (mSmartUsim != null) {
            endUnBind();
            mSmartUsim = null;
        }
        // The last argument is 2 for DREAMSECURE and 1 for DALLERIA.
        if (mSelectedMedia == DREAMSECURE) {
            mSmartUsim = SmartUsim.getInstance(this, mSmartUsimListener, "www.sample-vendor.example", "cpCode", 2);
        } else if (mSelectedMedia == DALLERIA) {
            mSmartUsim = SmartUsim.getInstance(this, mSmartUsimListener, "www.sample-vendor.example", "cpCode", 1);
        }

        // A non-member check stops here unless its result code is 2001, in which case the flow
        // goes on.
        if (mSmartUsim.isMember() == false) {
            SmartUsimResultCode aResultCode = mSmartUsim.getLastError();
            if (aResultCode.getResultCode() != 2001) {
                showToast("서비스 불가능 사용자" + aResultCode.getResultCode() + "/" + aResultCode.getResultCodeVendor());
                return;
            }
        }

        // Not installed leads to install, whose result comes back as request 3 and then binds;
        // installed binds at once, and that result comes back as request 1.
        if (mSmartUsim.isInstalled() == false) {
            mSmartUsim.install();
        } else {
            mSmartUsim.bindService(mServerAddress, mServerPort);
        }

    }

    private void showToast(final String message) {
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(CopyCertToUsimWithXK.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Exceptions from unbindService are only logged, so calling this on an already unbound service
     * does not stop the back, finish or destroy paths.
     */
    private void endUnBind() {
        try {
            mSmartUsim.unbindService();
        } catch (Exception ex) {
            XSLog.e(ex.getMessage());
        }
    }

    /**
     * END_BIND only unbinds; flag_JOIN continues the copy only when joining returned RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case END_BIND:
                this.endUnBind();
                break;
            case flag_JOIN:
                if (resultCode == RESULT_OK) {
                    this.copyCertToUsim();
                }
                break;
        }

        // keypad reported a failure
        if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError) {
            Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    // handles the bind and install results of SmartUsim
    public SmartUsimListener mSmartUsimListener = new SmartUsimListener() {

        // Request 1 is the bind result and request 3 the install result; other request codes are
        // ignored.
        @Override
        public void onSmartUsimResult(int requestCode, SmartUsimResultCode resultCode) {

            switch (requestCode) {
                case 1: // bind result
                    if (resultCode.getResultCode() == 0) {
                        new AlertDialog.Builder(CopyCertToUsimWithXK.this)
                                .setTitle("알림")
                                .setMessage("선택하신 인증서를 USIM에 저장합니다. 계속하시겠습니까?")
                                .setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            // YES starts the copy; NO only closes the dialog and
                                            // leaves the service bound until back press or
                                            // destroy.
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                copyCertToUsim();
                                            }
                                        })
                                .setNegativeButton("NO",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        }).show();
                    } else {
                        showToast("바인드 실패공통 /Vendor 코드 : " + resultCode.getResultCode() + "("
                                + resultCode.getResultCodeVendor() + ")");
                    }
                    break;
                case 3: // install result
                    if (resultCode.getResultCode() == 0) {
                        mSmartUsim.bindService(mServerAddress, mServerPort);
                    } else {
                        showToast("스마트인증앱이 설치되지 않았습니다.\n확인 후 이용해 주시기 바랍니다.["
                                + resultCode.getResultCode() + "]");
                    }
                    break;
            }
        }

    };

    /**
     * Runs after a bind or join; if the service is available it exports the DER certificate and
     * key from the source medium and writes them to the USIM, otherwise it sorts out the library's
     * last error.
     */
    private void copyCertToUsim() {
        SmartUsimResultCode aResultCode = null;
        XTopView aTopView = (XTopView) findViewById(R.id.top_view);

        // 인증서 복사 Start
        final Intent returnIntent = new Intent();

        if (mSmartUsim.isPossibleService()) {
            String aSubjectRDN = mSelectedData.getValue(7);
            mCertificateDER = CoreWrapper.getExportRawSignCert(mSrcMediaID, aSubjectRDN);
            mKeyDER = CoreWrapper.getExportRawSignKey(mSrcMediaID, aSubjectRDN);

            // An empty export for either part shows a read-failure message and sets
            // RESULT_PASSWD_FAIL, but leaves the activity open.
            if (mCertificateDER.length < 1 || mKeyDER.length < 1) {
                aTopView.setDescription("인증서 파일 읽기에 실패하였습니다.");
                setResult(RESULT_PASSWD_FAIL, returnIntent);
                return;
            }

            aResultCode = mSmartUsim.writeCertUsim(mSmartPassword, mCertificateDER, mKeyDER, mPassword);


            // 5001 shows the PIN message and returns without finishing so the user can retry;
            // 5002, 5003 and any other failure put 4, 5 and 7 in the result extra, and success
            // puts 6.
            if (aResultCode.getResultCode() != 0) {  //복사 실패

                if (aResultCode.getResultCode() == 5001) {
                    aTopView.setDescription(getString(R.string.message_password_pin_incorrect));
                    return;
                } else if (aResultCode.getResultCode() == 5002) {
                    returnIntent.putExtra("xecure_smart_cert_mgr_result_key", 4);
                } else if (aResultCode.getResultCode() == 5003) {
                    returnIntent.putExtra("xecure_smart_cert_mgr_result_key", 5);
                } else {
                    returnIntent.putExtra("xecure_smart_cert_mgr_result_key", 7);
                }
            } else {
                //복사 성공
                returnIntent.putExtra("xecure_smart_cert_mgr_result_key", 6);
            }

            // Every mapped outcome, success or failure, is returned as RESULT_OK with the code in
            // the extra, and the service is unbound before finishing.
            setResult(RESULT_OK, returnIntent);
            endUnBind();
            finish();

            //인증서 복사 end

        } else {
            // The vendor code 3001 is tested first, so that case goes to joinService, whose answer
            // comes back to onActivityResult as flag_JOIN, even when the common code is also 3001.
            aResultCode = mSmartUsim.getLastError();

            if (aResultCode.getResultCodeVendor() == 3001) {
                mSmartUsim.joinService(flag_JOIN);
            } else if (aResultCode.getResultCode() == 3002) {
                // A 3002 code unbinds, shows the update message and reinstalls, and the install
                // result then binds again through the listener.
                endUnBind();
                showToast("스마트공인인증 앱 업데이트가 필요합니다.(" + aResultCode.getResultCodeVendor() + ")");
                mSmartUsim.install();
            } else if (aResultCode.getResultCode() == 3001) {
                showToast("허가되지 않은 앱이 접근하였습니다." + aResultCode.getResultCode() + "(" + aResultCode.getResultCodeVendor() + ")");
                endUnBind();
            } else {
                showToast(aResultCode.getResultCode() + "(" + aResultCode.getResultCodeVendor() + ")");
                endUnBind();
            }
            return;
        }
    }

    /**
     * Every exit through finish wipes the random value and both password arrays before the
     * activity closes.
     */
    @Override
    public void finish() {
        XUtil.resetByteArray(mRandomValue, mPassword, mSmartPassword);
        super.finish();
    }

    /**
     * Unbinds first when an instance exists, then wipes the buffers; finish wipes them again,
     * which is harmless.
     */
    @Override
    public void onBackPressed() {

        if (this.mSmartUsim != null) {
            this.endUnBind();
        }

        XUtil.resetByteArray(mRandomValue, mPassword, mSmartPassword);

        this.finish();
    }

    /**
     * Unbinds and drops the instance so no binding outlives the activity.
     */
    @Override
    protected void onDestroy() {
        if (this.mSmartUsim != null) {
            this.endUnBind();
            this.mSmartUsim = null;
        }
        super.onDestroy();
    }

}
