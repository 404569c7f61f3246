/*
 * In-app browser screen. onCreate builds the presenter and wires the toolbar buttons, then asks
 * the presenter to read the Intent. The presenter calls back setUrl, which sets share and copy
 * visibility and only then configures the WebView and loads the URL. WebViewClientClass keeps
 * every link inside this WebView, shows the loading dialog while a page loads and updates the back
 * and forward icons after each page. JavaScript alerts are routed to the app's own alert dialog.
 */
package kr.co.velnozo.app.screen.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomTextView;
import kr.co.velnozo.app.widget.NestedWebView;

public class WebViewActivity extends BaseActivity implements WebViewContract.View, View.OnClickListener {
    private WebViewPresenter mPresenter;

    private NestedWebView mWebView;
    private ImageButton mImageButtonBack, mImageButtonForward, mImageButtonShare;
    private CustomTextView mTextViewCopy;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.NONE;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.NONE;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getContentsData, because the presenter calls setUrl straight away and
        // setUrl uses the views created here.
        initialize();
        mPresenter.getContentsData(getIntent());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning to the screen counts again.
        ZumoApplication.sendGA(getString(R.string.ga_in_app_browser));
    }

    private void initialize(){
        mPresenter = new WebViewPresenter(this);

        mWebView = (NestedWebView) findViewById(R.id.webView);
        mImageButtonBack = (ImageButton) findViewById(R.id.back_imageButton);
        mImageButtonForward = (ImageButton) findViewById(R.id.forward_imageButton);
        mImageButtonShare = (ImageButton) findViewById(R.id.share_imageButton);
        mTextViewCopy = (CustomTextView) findViewById(R.id.copy_textView);

        mImageButtonBack.setOnClickListener(this);
        mImageButtonForward.setOnClickListener(this);
        mImageButtonShare.setOnClickListener(this);
        mTextViewCopy.setOnClickListener(this);
        findViewById(R.id.close_imageButton).setOnClickListener(this);
        findViewById(R.id.refeesh_imageButton).setOnClickListener(this);
    }

    /**
     * JavaScript is enabled and caching is turned off, so every load goes to the network. Wide
     * viewport plus overview mode fits the page to the screen width.
     */
    private void initializeWebView(@NonNull String url){
        mWebView.initUserAgent();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClientClass());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Returning true means the app shows the alert itself. result.confirm is called
                // when the dialog's button is pressed, which lets the page's script continue.
                showSimpleAlert(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        result.confirm();
                    }
                });
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        mWebView.loadUrl(url);
    }

    @Override
    public void setUrl(@NonNull String url, @NonNull boolean shareable) {
        // A false shareable hides both the share button and the copy text, and the page still
        // loads.
        mImageButtonShare.setVisibility(shareable ? View.VISIBLE : View.GONE);
        mTextViewCopy.setVisibility(shareable ? View.VISIBLE : View.GONE);
        initializeWebView(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_imageButton:
                finish();
                break;
            case R.id.back_imageButton:
                // The back button does nothing when there is no history; the same holds for
                // forward below.
                if(mWebView != null && mWebView.canGoBack())
                    mWebView.goBack();
                break;
            case R.id.share_imageButton:
                // Shares the page currently shown, which can differ from the URL the screen was
                // opened with.
                ActivityUtils.startShareActivity(this, mWebView.getUrl());
                break;
            case R.id.forward_imageButton:
                if(mWebView != null && mWebView.canGoForward())
                    mWebView.goForward();
                break;
            case R.id.refeesh_imageButton:
                if(mWebView != null)
                    mWebView.reload();
                break;
            case R.id.copy_textView:
                if(mWebView != null)
                    CommonUtils.copyClipBoard(getApplicationContext(),mWebView.getUrl());
                break;
            default:
                break;
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps all navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingDialog(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoadingDialog(false);

            // The icons switch between their on and off images after each page load, matching
            // whether back or forward will do anything.
            if(mWebView.canGoBack())
                mImageButtonBack.setImageResource(R.mipmap.btn_inapp_back);
            else
                mImageButtonBack.setImageResource(R.mipmap.btn_inapp_back_off);

            if(mWebView.canGoForward())
                mImageButtonForward.setImageResource(R.mipmap.btn_inapp_fw);
            else
                mImageButtonForward.setImageResource(R.mipmap.btn_inapp_fw_off);
        }
    }
}
