/*
 * Demo screen that exercises the XecureSmart singleton in three ways. One button block-encrypts
 * the typed text, sends it to a demo server page and decrypts the reply. A second button signs the
 * typed text as CMS and verifies the signature. An embedded WebView loads the demo site with
 * XecureSmart exposed to its scripts. Each button shows a progress dialog, then hands a private
 * worker method to XCoreWrapperAsyncCaller by reflection; the worker stores its results in fields,
 * pushes them to the views through runOnUiThread and dismisses the dialog.
 */
package com.nortevia.sample.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.util.XCoreWrapperAsyncCaller;
import com.nortevia.xecure.util.XCoreWrapperAsyncParam;
import com.nortevia.xecure.util.XSLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class CSTestChild extends Activity {

    /**
     * Dialog ids passed to showDialog and dismissDialog and matched in onCreateDialog; each worker
     * dismisses the id its launcher showed.
     */
    private static final int DIALOG_BLOCK_ENC = 0;
    private static final int DIALOG_SIGN_DATA = 1;

    private EditText mMsgEV;
    private TextView mResultTv;
    private TextView mCipherMsg;
    private Button mTestBlockBtn;
    private TextView mTestVerifiedData;
    private Button mTestSignDataBtn;
    private XecureSmart mXecureSmart;
    private String mCipher = null;
    /**
     * Comma-joined list of CA names, passed unchanged as the CA argument to both BlockEncEx and
     * SignDataCMS.
     */
    private String mCaName = "Root CA,"
            + "XecurePKI51 ca,"
            + "cn=CA131000010,"
            + "pki50ca,"
            + "CA131000002Test,"
            + "CA131000002,"
            + "CA131000010,"
            + "Nortevia CA 3.0,"
            + "NorteviaCA,"
            + "yessignCA,"
            + "yessignCA-OCSP,"
            + "signGATE CA,"
            + "SignKorea CA,"
            + "CrossCertCA,"
            + "CrossCertCA-Test2,"
            + "3280TestCAServer,"
            + "NCASignCA,"
            + "TradeSignCA,"
            + "yessignCA-TEST,"
            + "lotto test CA,"
            + "NCATESTSign,"
            + "SignGateFTCA,"
            + "SignKorea Test CA,"
            + "TestTradeSignCA,"
            + "Nortevia Demo CA,"
            + "mma ca,"
            + "병무청 인증기관,"
            + "MND CA,"
            + "signGATE FTCA02,"
            + ".ROOT.CA.KT.BCN.BU,"
            + "CA974000001,"
            + "setest CA,"
            + "3280TestCAServer";
    private String mDecipher = null;
    private String mVerifiedData;
    private String mMessage;

    // The demo gateway is reached through the settings xgate.demo.addr (gate address) and xgate.demo.url (its web server).
    private String mXgateAddr = System.getProperty("xgate.demo.addr", "xgate-demo.example:10443:8080");

    /**
     * Server path given only to BlockEncEx; the HTTP request in testblockEnc builds its own URL.
     */
    private String mPath = "/XecureDemo/jsp/xecure_test/other_iphone_response_xml.jsp";
    /**
     * mOption, mDesc and mPasswdTryLimit are passed unchanged to SignDataCMS.
     */
    private int mOption = 0;
    private String mDesc = "";

    private final int mPasswdTryLimit = 3;
    private String mData = "";
    private WebView mTestWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_cs_child);

        this.mMsgEV = (EditText) findViewById(R.id.test_msg_et);
        this.mResultTv = (TextView) findViewById(R.id.test_result_tv);
        this.mCipherMsg = (TextView) findViewById(R.id.test_cipher_msg_tv);
        this.mTestBlockBtn = (Button) findViewById(R.id.test_block_btn);

        mTestVerifiedData = (TextView) findViewById(R.id.test_verified_data);
        mTestSignDataBtn = (Button) findViewById(R.id.test_sign_data_btn);

        // Cached instance, which testblockEnc fetches again before each run.
        this.mXecureSmart = XecureSmart.getInstance();

        this.mTestBlockBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callBlockEncAsync();
            }
        });

        mTestSignDataBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                asyncSignData();
            }
        });
        mTestWebView = (WebView) findViewById(R.id.test_browser);
        // Must run after mTestWebView is looked up, since the settings are applied to that view.
        intializeWebSettings();
    }

    /**
     * Builds an indeterminate, cancelable progress dialog for either known id and returns null for
     * any other id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog aProgressDialog = null;
        switch (id) {
            case DIALOG_BLOCK_ENC:
                aProgressDialog = new ProgressDialog(this);
                aProgressDialog.setMessage("암호화 처리중입니다.");
                aProgressDialog.setIndeterminate(true);
                aProgressDialog.setCancelable(true);
                aProgressDialog.show();
                break;
            case DIALOG_SIGN_DATA:
                aProgressDialog = new ProgressDialog(this);
                aProgressDialog.setMessage("전자서명 중입니다.");
                aProgressDialog.setIndeterminate(true);
                aProgressDialog.setCancelable(true);
                aProgressDialog.show();
                break;
        }
        return aProgressDialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void intializeWebSettings() {
        WebSettings webSettings = mTestWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Exposes the XecureSmart singleton to page JavaScript under the name XecureWeb; this
        // depends on JavaScript being enabled above.
        mTestWebView.addJavascriptInterface(XecureSmart.getInstance(), "XecureWeb");
        mTestWebView.setWebViewClient(new TestBrowserViewClient());
        mTestWebView.setScrollbarFadingEnabled(true);
        mTestWebView.loadUrl(System.getProperty("xgate.demo.url", "http://xgate-demo.example:8080") + "/XecureDemo/index.html");
    }

    /**
     * Reflective target of asyncSignData, so its name must stay "testSignData". Reads the text
     * field, signs it with SignDataCMS, logs the signed result, verifies it with VerifySignedData
     * and shows the verified content, then dismisses the signing dialog.
     */
    private void testSignData() {
        XecureSmart aXecureSmart = XecureSmart.getInstance();
        mData = ((EditText) findViewById(R.id.test_msg_et)).getText().toString();
        String aResult = aXecureSmart.SignDataCMS(mXgateAddr, mCaName, mData, mOption, mDesc, mPasswdTryLimit);
        XSLog.d("TestSignData Result::" + aResult);
        mVerifiedData = aXecureSmart.VerifySignedData(aResult, 0, "");
        // The view update is posted with runOnUiThread, which works from whatever thread the
        // caller uses.
        runOnUiThread(new Runnable() {
            public void run() {
                mTestVerifiedData.setText(mVerifiedData);
            }
        });

        dismissDialog(DIALOG_SIGN_DATA);
    }

    /**
     * Shows the dialog first so that testSignData has one to dismiss. If the name lookup fails,
     * the error is only logged and nothing runs.
     */
    private void asyncSignData() {
        showDialog(CSTestChild.DIALOG_SIGN_DATA);
        Method aMethod;
        try {
            aMethod = CSTestChild.class.getDeclaredMethod("testSignData");
            XCoreWrapperAsyncParam aXCoreWrapperParam = new XCoreWrapperAsyncParam(
                    aMethod, this);
            new XCoreWrapperAsyncCaller().execute(new XCoreWrapperAsyncParam[]{aXCoreWrapperParam});

        } catch (NoSuchMethodException e) {
            XSLog.d("NoSuchMethodException in Asyncronous method");
        }
    }

    /**
     * Reflective target of callBlockEncAsync. Builds the message as "abc=" plus the field text
     * (typing "hello" gives "abc=hello"), encrypts it with BlockEncEx for a GET request and shows
     * the ciphertext.
     */
    private void testblockEnc() {
        mMessage = "abc=";
        mMessage += mMsgEV.getText();
        mXecureSmart = XecureSmart.getInstance();
        mCipher = mXecureSmart.BlockEncEx(mXgateAddr, mPath, mMessage, "GET", mCaName);


        runOnUiThread(new Runnable() {
            public void run() {
                mCipherMsg.setText(mCipher);
            }
        });
        HttpClient aHttpclient = new DefaultHttpClient();
        try {
            // The cipher goes URL-encoded into the q parameter; the one-argument URLEncoder.encode
            // uses the platform default charset. The response body is trimmed before BlockDec so
            // that surrounding whitespace does not reach the decoder.
            String urlString = System.getProperty("xgate.demo.url", "http://xgate-demo.example:8080") + "/XecureDemo/jsp/xecure_test/other_android_response_xml.jsp?q="
                    + URLEncoder.encode(mCipher) + "&charset=utf8";
            HttpGet aHttpGet = new HttpGet(urlString);
            ResponseHandler<String> aResponseHandler = new BasicResponseHandler();
            String aResponseBody = aHttpclient.execute(aHttpGet, aResponseHandler);
            mDecipher = mXecureSmart.BlockDec(mXgateAddr, aResponseBody.trim());
            aHttpclient.getConnectionManager().shutdown();

            runOnUiThread(new Runnable() {
                public void run() {
                    mResultTv.setText(mDecipher);
                }
            });

        } catch (IOException e) {
        } finally {
            // Runs whether the request succeeds or throws, so the dialog closes in both cases; on
            // an IOException the result view keeps its old text.
            dismissDialog(DIALOG_BLOCK_ENC);
        }
        aHttpclient.getConnectionManager().shutdown();
    }

    /**
     * Same reflective pattern as asyncSignData, targeting "testblockEnc"; here a failed lookup is
     * ignored without logging.
     */
    private void callBlockEncAsync() {
        showDialog(CSTestChild.DIALOG_BLOCK_ENC);
        Method aMethod;
        try {
            aMethod = CSTestChild.class.getDeclaredMethod("testblockEnc");
            XCoreWrapperAsyncParam aXCoreWrapperParam = new XCoreWrapperAsyncParam(
                    aMethod, this);
            new XCoreWrapperAsyncCaller().execute(new XCoreWrapperAsyncParam[]{aXCoreWrapperParam});

        } catch (NoSuchMethodException e) {

        }
    }

    private class TestBrowserViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the demo server's pages load here, with the XecureWeb bridge; any other page opens outside.
            if (url.startsWith(System.getProperty("xgate.demo.url", "http://xgate-demo.example:8080") + "/")) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true tells the WebView the load was handled here, so the in-app case
            // depends on the explicit loadUrl above.
            return true;
        }
    }
}
