/*
 * Lets the user view and change crypto settings, and each change takes effect at once with no save
 * step. The certificate-state check and proxy toggles go through a ConfigMgr as 1 or 0, while the
 * expired-certificate toggle and the radio groups write static EnvironmentConfig flags directly.
 * onCreate attaches every listener before calling getConfigs, so a check call there that changes a
 * group's selection goes through onCheckedChanged and rewrites the flags to match it. The keypad
 * choice spans two radio groups, kept to one checked button between them by clearing the other
 * group. A dialog edits the external storage path, and a separate screen changes the PKCS11
 * password.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.ConfigMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;

/**
 * XecureSmart를 구성하는 각종 설정값을 변경할 수 있는 기능을 제공하는 Activity class.<br/>
 */
public class XecureSmartConfig extends Activity implements RadioGroup.OnCheckedChangeListener {
    /**
     * XecureSmartConfig의 식별자<br/>
     * 이 클레스를 호출하는 화면의 requestCode 지정시 유일값을 보장하기 위해 사용<br/>
     *
     */
    public static final int mXecureSmartConfigID = 70300; // ID값은 유일해야 한다.

    private ToggleButton mVerifyCertDestroyConfigBtn;
    private ToggleButton mConnectUsingProxyConfigBtn;
    private ToggleButton mExcludeExpireConfigBtn;
    /**
     * Created in onCreate; getConfigs reads, and the two toggle handlers write, the
     * certificate-state-check and proxy settings through it.
     */
    private ConfigMgr mConfigMgr;

    //media state
    private RadioGroup mMediaSelectorRadioGroup = null;
    /**
     * This group and the next one together pick one of four keypad flags, while the media group
     * above picks one of three storage flags.
     */
    private RadioGroup mKeypadSelectorFirstRadioGroup = null;
    private RadioGroup mKeypadSelectorSecondRadioGroup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crypto_xecure_smart_config);
        mConfigMgr = new ConfigMgr();
        mVerifyCertDestroyConfigBtn = (ToggleButton) findViewById(R.id.verify_cert_destroy_config_btn);
        mConnectUsingProxyConfigBtn = (ToggleButton) findViewById(R.id.connect_using_proxy_config_btn);
        mExcludeExpireConfigBtn = (ToggleButton) findViewById(R.id.exclude_expire_cert_btn);

        mMediaSelectorRadioGroup = (RadioGroup) findViewById(R.id.media_use_selector);
        mMediaSelectorRadioGroup.setOnCheckedChangeListener(this);
        mKeypadSelectorFirstRadioGroup = (RadioGroup) findViewById(R.id.keypad_use_first_selector);
        mKeypadSelectorFirstRadioGroup.setOnCheckedChangeListener(this);
        mKeypadSelectorSecondRadioGroup = (RadioGroup) findViewById(R.id.keypad_use_second_selector);
        mKeypadSelectorSecondRadioGroup.setOnCheckedChangeListener(this);

        addListenerToImgBtn();
        findViewById(R.id.change_pkcs11_password_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPKCS11PasswordChangeActivity();
            }
        });

        findViewById(R.id.change_sdcard_path_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeExternalPath();
            }
        });
        // 현재 설정값을 화면에 반영
        getConfigs();
    }

    /**
     * Shows a text dialog holding the current external path, with an empty stored path shown as
     * "/sdcard". OK stores the text and then calls CertMgr.getMediaList with fixed arguments
     * before closing; Cancel closes without storing anything.
     */
    private void changeExternalPath() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.text_input_dialog);
        dialog.setTitle("SDCARD 경로를 입력하십시오");
        final TextView text = (TextView) dialog.findViewById(R.id.edittext);
        String path = XCoreUtil.getInstance().getExternalPath();
        if (path.length() == 0) {
            path = "/sdcard";
        }
        text.setText(path);
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The text is stored exactly as typed, so an empty field stores an empty path,
                // which the next dialog shows as "/sdcard" again.
                XCoreUtil.getInstance().setExternalPath(text.getText().toString());

                CertMgr.getInstance().getMediaList(100, 0, 1);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    private void startPKCS11PasswordChangeActivity() {
        startActivityForResult(
                new Intent(this, PKCS11PasswordChange.class), PKCS11PasswordChange.mPKCS11PasswordChangeID);
    }

    private void addListenerToImgBtn() {
        //인증서 상태 항상 검증위한 Button Listener 추가
        mVerifyCertDestroyConfigBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onVerifyCertDestroyConfigBtnClick(v);
            }
        });

        //Proxy 사용하여 접속을 위한 Button Listener 추가
        mConnectUsingProxyConfigBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onConnectUsingProxyBtnClick(v);
            }
        });

        // Unlike the other two toggles, this one writes EnvironmentConfig.mExcludeExpiredCert
        // directly, reading the state after the click has flipped it.
        mExcludeExpireConfigBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mExcludeExpireConfigBtn.isChecked())
                    EnvironmentConfig.mExcludeExpiredCert = true;
                else
                    EnvironmentConfig.mExcludeExpiredCert = false;
            }
        });
    }

    private void onVerifyCertDestroyConfigBtnClick(View aView) {
        ToggleButton aSelectedstate = (ToggleButton) aView;
        // Checked stores 1 and unchecked stores 0; getConfigs shows the toggle on only for a
        // stored 1.
        mConfigMgr.setValidChkMode(aSelectedstate.isChecked() ? 1 : 0);
    }

    private void onConnectUsingProxyBtnClick(View aView) {
        ToggleButton aSelectedstate = (ToggleButton) aView;
        mConfigMgr.setProxyUsage(aSelectedstate.isChecked() ? 1 : 0);
    }

    private void getConfigs() {
        // Any value other than exactly 1 shows the toggle off.
        mVerifyCertDestroyConfigBtn.setChecked(mConfigMgr.getValidChkMode() == 1 ? true : false);
        mConnectUsingProxyConfigBtn.setChecked(mConfigMgr.getProxyUsage() == 1 ? true : false);
        // Together the two branches cover both boolean values, so the toggle always mirrors the
        // flag.
        if (EnvironmentConfig.mExcludeExpiredCert == false) mExcludeExpireConfigBtn.setChecked(false);
        else if (EnvironmentConfig.mExcludeExpiredCert == true)
            mExcludeExpireConfigBtn.setChecked(true);

        // Flags are tested in a fixed order and the first true one is checked; if none is true, no
        // media button is set.
        if (EnvironmentConfig.mSDCardOnlyUse)
            mMediaSelectorRadioGroup.check(R.id.select_sdcard);
        else if (EnvironmentConfig.mAppDataOnlyUse)
            mMediaSelectorRadioGroup.check(R.id.select_appdata);
        else if (EnvironmentConfig.mSDCardAppDataUse)
            mMediaSelectorRadioGroup.check(R.id.select_appdata_sdcard);
        // Basic and trans keypads live in the first group, and the full-view and normal-view
        // keypads in the second; the first true flag in this order decides which group gets a
        // check.
        if (EnvironmentConfig.mBasicKeyUsage)
            mKeypadSelectorFirstRadioGroup.check(R.id.select_basic_keytype);
        else if (EnvironmentConfig.mMTransKeyUsage)
            mKeypadSelectorFirstRadioGroup.check(R.id.select_transkeytype);
        else if (EnvironmentConfig.mXecureKeypadFullViewUsage)
            mKeypadSelectorSecondRadioGroup.check(R.id.select_xkkeytype_fullview);
        else if (EnvironmentConfig.mXecureKeypadNormalViewUsage)
            mKeypadSelectorSecondRadioGroup.check(R.id.select_xkkeytype_normalview);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Groups are told apart by reference, and each branch sets one flag true and the rest of
        // its set false; an id not listed changes no flag.
        if (group == mMediaSelectorRadioGroup) {
            // 3개중에 하나 고정
            if (checkedId == R.id.select_sdcard) {
                EnvironmentConfig.mSDCardOnlyUse = true;
                EnvironmentConfig.mAppDataOnlyUse = false;
                EnvironmentConfig.mSDCardAppDataUse = false;
            } else if (checkedId == R.id.select_appdata) {
                EnvironmentConfig.mAppDataOnlyUse = true;
                EnvironmentConfig.mSDCardOnlyUse = false;
                EnvironmentConfig.mSDCardAppDataUse = false;
            } else if (checkedId == R.id.select_appdata_sdcard) {
                EnvironmentConfig.mSDCardAppDataUse = true;
                EnvironmentConfig.mAppDataOnlyUse = false;
                EnvironmentConfig.mSDCardOnlyUse = false;
            }
        } else if (group == mKeypadSelectorFirstRadioGroup) {
            // The listener is removed while the other group is cleared, so clearCheck cannot call
            // back into this method with the other group, which would clear this group too. For
            // example, picking the trans keypad silently clears any view-keypad selection and then
            // sets only mMTransKeyUsage.
            mKeypadSelectorSecondRadioGroup.setOnCheckedChangeListener(null);
            mKeypadSelectorSecondRadioGroup.clearCheck();
            mKeypadSelectorSecondRadioGroup.setOnCheckedChangeListener(this);

            if (checkedId == R.id.select_basic_keytype) {
                EnvironmentConfig.mBasicKeyUsage = true;
                EnvironmentConfig.mMTransKeyUsage = false;
                EnvironmentConfig.mXecureKeypadFullViewUsage = false;
                EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
            } else if (checkedId == R.id.select_transkeytype) {
                EnvironmentConfig.mBasicKeyUsage = false;
                EnvironmentConfig.mMTransKeyUsage = true;
                EnvironmentConfig.mXecureKeypadFullViewUsage = false;
                EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
            }
        } else if (group == mKeypadSelectorSecondRadioGroup) {
            // Mirror of the branch above: the first group is cleared with its listener detached,
            // then exactly one of the two view-keypad flags is set.
            mKeypadSelectorFirstRadioGroup.setOnCheckedChangeListener(null);
            mKeypadSelectorFirstRadioGroup.clearCheck();
            mKeypadSelectorFirstRadioGroup.setOnCheckedChangeListener(this);

            if (checkedId == R.id.select_xkkeytype_fullview) {
                EnvironmentConfig.mBasicKeyUsage = false;
                EnvironmentConfig.mMTransKeyUsage = false;
                EnvironmentConfig.mXecureKeypadFullViewUsage = true;
                EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
            } else if (checkedId == R.id.select_xkkeytype_normalview) {
                EnvironmentConfig.mBasicKeyUsage = false;
                EnvironmentConfig.mMTransKeyUsage = false;
                EnvironmentConfig.mXecureKeypadFullViewUsage = false;
                EnvironmentConfig.mXecureKeypadNormalViewUsage = true;
            }
        }

    }
}
