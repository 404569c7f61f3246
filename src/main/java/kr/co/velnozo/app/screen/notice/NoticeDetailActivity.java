/*
 * Shows one notice: its type name as the toolbar title, its title and formatted date in text
 * views, and its body in a WebView. onCreate finds the views, then creates a NoticeDetailPresenter
 * that reads the NoticeData from the launching Intent and calls back setNoticeData. setNoticeData
 * fills the views and calls setWebView. setWebView configures the WebView, renders the notice
 * text, and installs a WebViewClient that decides where tapped links go: some open
 * WebViewActivity, tel: links open the dialer, and others load in the same WebView.
 */
package kr.co.velnozo.app.screen.notice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.Zlog;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.NoticeData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.screen.detail.WebViewActivity;
import kr.co.velnozo.app.widget.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity implements NoticeDetailContract.View {
    private CustomTextView mTextViewTitle, mTextViewDate;
    private WebView mWebView;

    private NoticeDetailContract.Presenter mPresenter;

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
        return R.layout.activity_notice_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ZumoApplication.sendGA(getString(R.string.ga_notice_detail));
    }

    private void initialize() {
        mTextViewTitle = (CustomTextView) findViewById(R.id.title_textView);
        mTextViewDate = (CustomTextView) findViewById(R.id.date_textView);
        mWebView = (WebView) findViewById(R.id.webView);

        // The presenter calls setNoticeData only when the Intent holds a NoticeData extra;
        // otherwise the views keep their layout defaults.
        mPresenter = new NoticeDetailPresenter(this);
        mPresenter.getNoticeData(getIntent());
    }

    @Override
    public void setNoticeData(@NonNull final NoticeData noticeData) {
        if(noticeData != null) {
            // Line breaks in the type name become spaces so the toolbar title stays on one line.
            String title = noticeData.getNotice_type_name().replace("\n", " ");
            setTitle(title);

            mTextViewTitle.setText(noticeData.getTitle());
            mTextViewDate.setText(StringUtils.getNoticeDateFormat(noticeData.getIpt_time()));

            // The notice's text field is passed on as markup to render, not as an address to
            // fetch.
            this.setWebView(noticeData.getText());
        }
    }

    private void setWebView(String url) {
        // JavaScript is enabled and caching is off, so each display renders the notice content
        // again. The single-column layout with zoom off fits the content to the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setVerticalScrollBarEnabled(false);

        StringBuffer sbFront = new StringBuffer();
        sbFront.append("<!DOCTYPE html>\n");
        sbFront.append("\n");
        sbFront.append("<head>\n");
        sbFront.append("    <meta charset=\"UTF-8\">\n");
        sbFront.append("    <meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, target-densitydpi=medium-dpi\">\n");
        sbFront.append("    <meta name=\"format-detection\" content=\"telephone=no\">\n");
        sbFront.append("    <link rel=\"stylesheet\" type=\"text/css\" href=\"http://www.app-assets.example:8080/assets/css/mobile_ad.css\">\n");
        sbFront.append("    <script src=\"http://www.app-assets.example:8080/assets/plugins/jquery-1.8.3.min.js\" type=\"text/javascript\"></script>\n");
        sbFront.append("    <title>Zumo : 주말에 모하지?</title>\n");
        sbFront.append("</head>\n");
        sbFront.append("\n");
        sbFront.append("<body>\n");
        sbFront.append("    <div class=\"gudList\">\n");
        sbFront.append("        <div class=\"content\">");

        StringBuffer sbTail = new StringBuffer();
        sbTail.append("  </div>\n");
        sbTail.append("    </div>\n");
        sbTail.append("    <script src=\"http://www.app-assets.example:8080/assets/js/contents_loader.js\" type=\"text/javascript\"></script>\n");
        sbTail.append("</body>\n");
        sbTail.append("\n");
        sbTail.append("</html>");

        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(url);

        // loadDataWithBaseURL with a null base URL renders the string directly as UTF-8 HTML. Only
        // the notice text is loaded.
        mWebView.loadDataWithBaseURL(null, sbUrl.toString(), "text/html", "UTF-8", null);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page has finished loading, the activity receives a window-focus-gained
                // callback.
                NoticeDetailActivity.this.onWindowFocusChanged(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true on every path keeps the WebView from handling navigation itself.
                // A URL containing "toapp" is acted on only when its second colon-separated part
                // contains "systemweb". For example, "toapp:systemweb:{...}" splits into "toapp",
                // "systemweb" and the rest. Any other toapp URL is ignored.
                if(url.contains("toapp")){
                    String[] toAppfunc = url.split(":");
                    if(toAppfunc[1].contains("systemweb")){
                        int braceIndex = url.indexOf("{");
                        if (braceIndex < 0) {
                            return true;
                        }
                        // The JSON payload runs from the first "{" to the end of the URL. Its
                        // "url" field is the address that WebViewActivity opens. A URL with no
                        // brace does nothing.
                        String callBack = url.substring(braceIndex);

                        try {
                            JSONObject json =new JSONObject(callBack);
                            String func = json.getString("url");
                            Uri uriUrl = Uri.parse(func);
                            // The target is passed as the "intent_url" extra, with a fixed "title"
                            // extra. A malformed payload or a missing "url" key only logs a
                            // JSONException.
                            Intent launchBrowser = new Intent(getApplicationContext(),WebViewActivity.class);
                            launchBrowser.putExtra("title", "ZUMO");
                            launchBrowser.putExtra("intent_url", func);

                            startActivity(launchBrowser);
                        }catch (JSONException e){
                            Zlog.e("asdf" , "[shouldOverrideUrlLoading] JSONException" );
                        }
                    }
                }else if(url.startsWith("tel:")) {
                    // Only the part between the first and second colon is kept. "tel:12345"
                    // becomes "tel:12345", while "tel:1:2" becomes "tel:1".
                    String[] toAppfunc = url.split(":");

                    StringBuffer tel = new StringBuffer();
                    tel.append("tel:");
                    tel.append(toAppfunc[1]);

                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(tel.toString()));

                    startActivity(callIntent);
                }else{
                    // Any other link is loaded explicitly in this same WebView rather than in an
                    // external browser.
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }
}
