/*
 * Collects a 13-character identification number on the XK keypad and hands it to
 * XecureSmartCertMgrCopy. setKeyPad configures the single field, and onOKButtonClick checks its
 * length. A valid entry starts the copy activity with FLAG_ACTIVITY_FORWARD_RESULT and closes this
 * screen, so the copy activity's result goes straight to this screen's caller. The typed bytes are
 * reset at the end of every OK click and on Back.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopy;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

public class XecureSmartCertMgrInputVIDWithXK extends Activity
{
    public static final int mXecureSmartCertMgrInputVidID    = 72600;
    
    public static final String mXecureSmartCertMgrInputVIDKey         = "xecure_smart_cert_mgr_input_vid_key";
    
    /**
     * Bytes of the last OK entry. They are reset at the end of onOKButtonClick whatever the
     * outcome.
     */
    private byte[] mVid = null;
    
    private XKEditText mVidTextView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crypto_xecure_smart_cert_mgr_input_vid_xk);
        
        setKeyPad();
        
        Button aOKButton = (Button) findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOKButtonClick(v);
            }
        });
    }
    
    private void setKeyPad()
    {
        int aKeypadViewType = 0;
        
        mVidTextView = (XKEditText) findViewById(R.id.vid_edittext);
        
        // Full view (type 1) gets the input button and resource subtitle below. The normal view is
        // anchored in xk_keypad_root_layout, and with neither flag set the type stays 0 without a
        // layout identifier.
        if(EnvironmentConfig.mXecureKeypadFullViewUsage)
        {
            aKeypadViewType = 1;
            mVidTextView.setSubTitle("주민등록번호");
        }
        else if(EnvironmentConfig.mXecureKeypadNormalViewUsage)
        {
            aKeypadViewType = 0;
            mVidTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
        }
        
        // Keypad type 0 is the same type the owner-verification screen uses for its identification
        // field.
        int aKeypadType = 0;
        mVidTextView.setXKViewType(aKeypadViewType);
        mVidTextView.setXKKeypadType(aKeypadType);
        
        if(aKeypadViewType == 1)
        {
            mVidTextView.setUseInputButton(true);
            mVidTextView.setSubTitle(getString(R.string.identification_number));
        }
        // With input capped at 13 characters, the length check below means only exactly 13
        // characters get through.
        mVidTextView.setXKKeypadMaxLength(13);
    }
    
    private void onOKButtonClick(View v)
    {
        XTopView aTopView = (XTopView) findViewById(R.id.top_view);
        mVid = mVidTextView.getData().getBytes();
        
        // Empty and short entries show the same wrong-VID message and keep the screen open. For
        // example, 12 characters fail and 13 succeed.
        if(mVid == null || mVid.length == 0)
        {
            aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
        }
        else if(mVid.length < 13)
        {
            aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
        }
        else
        {
            Intent aIntent = new Intent(this, XecureSmartCertMgrCopy.class);
            // The number travels as a new String built from the bytes, so resetting mVid
            // afterwards does not change the extra.
            aIntent.putExtra("vid_key", new String(mVid));
            // FLAG_ACTIVITY_FORWARD_RESULT with a plain startActivity passes this screen's result
            // target to the copy activity, which is why this screen can finish right away.
            aIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(aIntent);
            finish();
        }
        // Runs after every branch, so both rejected and accepted entries are cleared from the
        // field.
        XUtil.resetByteArray(mVid);
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The entered bytes are reset after the default Back handling runs.
        XUtil.resetByteArray(mVid);
        
        Intent aIntent = new Intent(this, TBrowser.class);
        // Back returns RESULT_CANCELED with an Intent naming TBrowser as its component.
        setResult(Activity.RESULT_CANCELED, aIntent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the keypad's MakeIndexError on the keypad request code raises a toast; other
        // results are ignored.
        if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError)
        {
            Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }
    
    
}
