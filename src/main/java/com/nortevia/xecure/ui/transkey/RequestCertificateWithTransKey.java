/*
 * Collects a new certificate password and its confirmation through the secure keypad, validates
 * them, and returns the result through the blocker mechanism rather than setResult. onCreate reads
 * the media ID, seeds a random value for encrypted keypad output when that mode is on, and
 * registers the two keypad fields. setTransKeyResult receives each field's value, and doNext runs
 * the same OK handling as the button once both are present. onOKButtonClick picks the plain or
 * encrypted check and maps its code to a message. On success it stores the result on mBlockerParam
 * before finish runs finishBlockerActivity. Password buffers are reset with XUtil.resetByteArray
 * on back, on finish and after completion.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

public class RequestCertificateWithTransKey extends Activity implements TransKeyResultInterface
{
    /**
     * Intent extra keys for the returned result; in encrypted mode mRandomValueKey and
     * mEncryptedDataKey are sent in place of mPasswordKey.
     */
    public static final String mPasswordKey             = "request_cert_window_password_key";
    //mTransKey Encryption을 사용할 경우에는 사용자가 입력한 정보를 평문으로는 가지고 있지 않음.
    //따라서 별도의 key를 전달해주어야 함
    public static final String mEncryptedDataKey        = "request_cert_window_e_ncrypted_data_key";
    public static final String mRandomValueKey          = "request_cert_window_password_key";

    /**
     * Read in onCreate for the media ID and put back into the result intent.
     */
    public static final String mMediaIDKey              = "request_cert_window_mediaid_key";

    public static final int    mRequestCertificateWindowID = 77000;

    /**
     * Replaced in onCreate by the intent extra, or by -1 when the extra is missing; only 101 and
     * 1401 lead to password checks in onOKButtonClick.
     */
    private int         mMediaID = 1401;

    private static final int MEDIA_SDCARD = 0;
    private static final int MEDIA_PKCS11 = 1;
 
    private Spinner      mSelectStorage;

    /**
     * Plain keypad results for field 0 and field 1, each a clone of what setTransKeyResult
     * received; null until that field is entered.
     */
    private byte[]        mPassword = null;
    private byte[]        mPasswordConfirm = null;
    
    /**
     * Encrypted keypad results, used instead of the byte arrays when
     * EnvironmentConfig.mMTransKeyEncryptionUsage is set.
     */
    private String        mEncryptedData = null;  
    private String        mConfirmEncryptedData = null; 
    
    /**
     * 20 bytes filled by SecureRandom in onCreate when encryption is enabled. The same array goes
     * to mTransKeyUtil, to XUtil.checkPassword and into the result intent, so it travels with the
     * encrypted data.
     */
    private byte[]       mRandomValue = new byte[20];
    
    /**
     * Obtained from the launching intent in onCreate; onOKButtonClick stores the result on it and
     * finish closes it out.
     */
    private BlockerActivityResult mBlockerParam;

    //MOBILE TRANSKEY 실제 구현부 : 시작 -------------------------------------------------------------------
    private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    
    /**
     * Set to 0 once onOKButtonClick accepts the input; doNext checks it to reset the confirmation
     * buffer.
     */
    private int mTransKeyComplete = -1;
    
    /**
     * Parallel arrays: position 0 is the password field and position 1 the confirmation field,
     * matching the indexes setTransKeyResult switches on, each with a limit of 150.
     */
    private final int[] mTransKeyTextIds = {R.id.password_edittext, R.id.password_confirm_edittext};
    private final int[] mTransKeyTextStrings = {R.string.password, R.string.password_confirm};
    private final int[] mTransKeyMaxLength = {150, 150};
    
    /**
     * Codes added on top of those from the format check: 10 for an empty password and 11 for a
     * missing or mismatched confirmation; onOKButtonClick maps both to messages.
     */
    private final int mResultForNotExistPassword        = 10;
    private final int mResultForNotCorrectPassword      = 11;
    //----------------------------------------------------- 끝
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.request_certificate_window);
        
        // Hides the media selector, since the media comes from the intent extra instead.
        setSpinner();
        
        Intent receivedIntent = getIntent();
        mMediaID = receivedIntent.getIntExtra(mMediaIDKey, -1);
        
        // Must be read before any path reaches setBlockerResult or finish, both of which use
        // mBlockerParam.
        mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
            
        Button aOKButton = (Button)findViewById(R.id.top_right_button);
        
        aOKButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0)
            {
                onOKButtonClick(arg0);
            }
        });
        
        //MOBILE TRANSKEY 실제 구현부 : 시작-----------------------------------------------------------------
        //만약 사용자가 mTransKey Encryption을 사용하도자 설정했을 경우, key를 임의 생성하여 설정해줌.
        if (EnvironmentConfig.mMTransKeyEncryptionUsage)
        {
            // A fresh random value per screen instance, set on mTransKeyUtil before setMTransKey
            // registers the fields.
            SecureRandom aSecureRandom = new SecureRandom();
            aSecureRandom.nextBytes(mRandomValue);
            mTransKeyUtil.setRandomValue(mRandomValue);
        }
        
        //mTransKey 키패드 사용할 EditText와 관련된 정보를 설정해 줌.
        mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
        //---------------------------------------------------------- 끝
    }

    /**
     * Returns 0 when the plain input is acceptable, 10 when the password is empty, and the nonzero
     * code from XUtil.newCheckPasswordFormat when the format fails. It returns 11 when the
     * confirmation is empty or differs, and the confirmation is compared only after the format
     * passes. For example, an 8-byte password against a 9-byte confirmation fails the length test
     * and returns 11.
     */
    private int checkInputPassword()
    {
        int aResult = 0;
        int aConfirmResult = 0;
        
        //입력 여부 체크
        if (mPassword == null || mPassword.length == 0)
        {
            //패스워드가 입력되었는지 check한다.
            aResult = mResultForNotExistPassword;                                    
        }
        else
        {
            // 형식 check
            aResult = XUtil.newCheckPasswordFormat(mPassword);            
            
            //Password로 인식된 경우에만 confirm여부를 검토함
            if (aResult == 0)
            {
                //Confirm password 입력여부부터 조회
                if (mPasswordConfirm == null || mPasswordConfirm.length == 0)
                {
                    aConfirmResult = -1;
                }
                else
                {
                    // Lengths are compared first, so the loop never indexes past the end of the
                    // confirmation array.
                    if (mPassword.length == mPasswordConfirm.length)
                    {
                        for (int aIndex = 0; aIndex < mPassword.length; aIndex++)
                        {
                            if (mPassword[aIndex] != mPasswordConfirm[aIndex])
                            {
                                aConfirmResult = -1;
                                break;
                            }
                        }                        
                    }
                    else
                    {
                        aConfirmResult = -1;
                    }
                }
                
                if (aConfirmResult != 0)
                {
                    aResult = mResultForNotCorrectPassword;
                }
            }
        }
        
        return aResult;
    }
    
    //mTransKey Encryption을 사용할 경우, 입력값에 대해 체크하는 메소드 정리함.
    private int checkInputPasswordWithEncryption()
    {
        int aResult = 0;
        int aConfirmResult = 0;
        
        //입력 여부 체크
        if (mEncryptedData == null || mEncryptedData.length() == 0)
        {
            //패스워드가 입력되었는지 check한다.
            aResult = mResultForNotExistPassword;                                    
        }
        else
        {
            // 형식 check
            aResult = XUtil.checkPassword(mEncryptedData, mRandomValue, 2);            
            
            //Password로 인식된 경우에만 confirm여부를 검토함
            if (aResult == 0)
            {
                //Confirm password 입력여부부터 조회
                if (mConfirmEncryptedData == null || mConfirmEncryptedData.length() == 0)
                {
                    aConfirmResult = -1;
                }
                else
                {
                    if (mEncryptedData.equals(mConfirmEncryptedData))
                    {
                        //매치 정보로 정상 판단
                    }
                    else
                    {
                        aConfirmResult = -1;
                    }
                }
                
                if (aConfirmResult != 0)
                {
                    aResult = mResultForNotCorrectPassword;
                }
            }
        }
        
        return aResult;
    }
    
    /**
     * Only media 101 and 1401 are validated. For any other media aResult stays -1, which the
     * switch sends to default, so the screen completes with mPassword cleared.
     */
    private void onOKButtonClick(View view)
    {
        int aResult = -1;
        XTopView aTopView = (XTopView)findViewById(R.id.top_view);

        if (mMediaID == 101 || mMediaID == 1401)
        {
            //입력값에 대해서 유효성 체크한다.
            if (EnvironmentConfig.mMTransKeyEncryptionUsage)
            {
                aResult = checkInputPasswordWithEncryption();
            }
            else
            {
                aResult = checkInputPassword();
            }                
        }
        else
        {
            //비밀번호 입력이 필요한 media가 아닌 경우에는 비밀번호를 초기화해줌.
            mPassword = null;
        }
        
        // 0 and -1 are not listed cases, so both fall to default and complete the screen. Every
        // listed code only updates the top view's description and keeps the screen open; for
        // example, a mismatched confirmation gives 11 and shows incorrect_confirm_password.
        switch(aResult)
        {
            default:
                // Marks completion, so doNext resets the confirmation buffer after this handler
                // returns.
                mTransKeyComplete = 0;
                
                Intent aIntent = new Intent();
                aIntent.putExtra(mMediaIDKey, mMediaID);
                //mTransKey Encryption을 사용하기로 설정한 경우, 비밀번호 대신 randomvalue와 암호화데이터를 전달함
                if (EnvironmentConfig.mMTransKeyEncryptionUsage)
                {                    
                    aIntent.putExtra(mRandomValueKey, mRandomValue);
                    aIntent.putExtra(mEncryptedDataKey, mEncryptedData);
                }
                else
                {
                    aIntent.putExtra(mPasswordKey, mPassword);
                }
                // The result goes onto the blocker parameter and must be set before finish calls
                // finishBlockerActivity.
                mBlockerParam.setBlockerResult(RESULT_OK, aIntent);
                finish();
                break;
            case 1:
            {
                aTopView.setDescription(getString(R.string.password_length_error));
                break;
            }
            case 2:
            {
                aTopView.setDescription(getString(R.string.password_syntax_error));
                break;
            }
            case 3:
            {
                aTopView.setDescription(getString(R.string.newpassword_length_error));
                break;
            }
            case 4:
            {
                aTopView.setDescription(getString(R.string.newpassword_syntax_error));
                break;
            }                
            case 5:
            {
                aTopView.setDescription(getString(R.string.newpassword_invalid_error));
                break;
            }
            case 10:
            {
                aTopView.setDescription(getString(R.string.plugin_input_nothing));
                break;
            }
            case 11:
            {
                aTopView.setDescription(getString(R.string.incorrect_confirm_password));
                break;
            }                
        }
    }
    
    private void setSpinner()
    {
        //media 선택 spinner hide시킴
        mSelectStorage = (Spinner)findViewById(R.id.select_media);
        // INVISIBLE alone keeps the view's space, so zero-size layout params are also applied to
        // take it out of the layout.
        mSelectStorage.setVisibility(View.INVISIBLE);
        mSelectStorage.setLayoutParams(new LinearLayout.LayoutParams(0 ,0));        
    }

    @Override
    public void finish()
    {
        // Runs on every path that ends through finish, including the success branch of
        // onOKButtonClick and the default back handling.
        XUtil.resetByteArray(mPasswordConfirm);
        
        //반드시 finish되기전에 blockerParam 관련 작업 해줘야 함.
        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
        
        super.finish();
    }    
    
    @Override
    public void onBackPressed()
    {
        // All three buffers are reset because the input is abandoned; super.onBackPressed then
        // ends the activity through finish.
        XUtil.resetByteArray(mPassword, mPasswordConfirm, mRandomValue);
        
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Every activity result is passed to mTransKeyUtil together with the field IDs; this
        // screen starts no activity for a result of its own.
        mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
    }

    /**
     * The index follows mTransKeyTextIds: 0 stores the password and 1 the confirmation, each as a
     * clone so this activity owns the copy it later resets. A null result keeps the earlier value,
     * and other indexes are ignored.
     */
    @Override
    public void setTransKeyResult(int index, byte[] result)
    {
        switch(index)
        {
            case 0:
                if (result != null)
                    mPassword = result.clone();
                break;
            case 1:
                if (result != null)
                    mPasswordConfirm = result.clone();
                break;
            default:
                break;
        }
    }
    
    /**
     * Encrypted counterpart of the byte-array overload with the same index mapping; the strings
     * are stored as given.
     */
    @Override
    public void setTransKeyResult(int pIndex, String pEncryptedData)
    {
        switch(pIndex)
        {
            case 0:
                if (pEncryptedData != null)
                    mEncryptedData = pEncryptedData;
                break;
            case 1:
                if (pEncryptedData != null)
                    mConfirmEncryptedData = pEncryptedData;
                break;
            default:
                break;            
        }        
    }
    
    //키패드 입력이 모두 채워져 있으면 확인 처리함
    @Override
    public void doNext()
    {
        // The OK handling fires only when mTransKeyUtil.isResultsNotEmpty reports both values
        // present for the active mode, so entering one field alone does not submit.
        boolean aExistResult = false;
        
        //사용자가 mTransKey 사용으로 설정한 경우에 대해서는 별도로 데이터 비교 루틴을 동작시킴
        if (EnvironmentConfig.mMTransKeyEncryptionUsage)
        {
            aExistResult = mTransKeyUtil.isResultsNotEmpty(mEncryptedData, mConfirmEncryptedData);
        }
        else
        {
            aExistResult = mTransKeyUtil.isResultsNotEmpty(mPassword, mPasswordConfirm);
        }
        
        //만약 필요한 데이터가 모두 채워져 있다면 OKBotttonClick 이벤트를 fire시킴
        if (aExistResult)
        {
            onOKButtonClick(null);
        }
        
        //mTransKey Complete 처리
        if (mTransKeyComplete == 0)
        {
            XUtil.resetByteArray(mPasswordConfirm);
        }
    }    
}
