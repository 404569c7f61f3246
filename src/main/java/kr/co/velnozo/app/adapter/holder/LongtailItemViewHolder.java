/*
 * Shows one detail row as a WebView: onBind wraps the item's HTML fragment between a fixed page
 * head and tail, loads it, and installs a WebViewClient that intercepts every navigation. Links
 * containing "toapp" whose second colon-separated part contains "systemweb" are parsed for a JSON
 * object with a url, which goes to the movement callback as an Intent for WebViewActivity. "tel:"
 * links become a dial Intent through the same callback, and any other URL is loaded inside the
 * same WebView.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.screen.detail.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LongtailItemViewHolder extends BaseViewHolder {

    private WebView mWebView;
    /**
     * Receives every Intent built from intercepted links; this holder never starts an activity
     * itself, so the owner decides how each Intent is launched.
     */
    private OnMovementResultCallback mOnMovementResultCallback;

    /**
     * Inflates row_longtail_item through the base class and keeps the callback; WebView settings
     * and page content are applied later, on each onBind.
     */
    public LongtailItemViewHolder(@NonNull ViewGroup root, @NonNull OnMovementResultCallback onMovementResultCallback) {
        super(root, R.layout.row_longtail_item);

        // 콜백 생성
        mOnMovementResultCallback = onMovementResultCallback;

        // 뷰의 참조를 가져온다.
        mWebView = (WebView) itemView.findViewById(R.id.webView);

        // 뷰의 설정
        mWebView.setVerticalScrollBarEnabled(true);
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        DetailRootData data = (DetailRootData) item;

        // Settings are reapplied on every bind: JavaScript stays on for the page's scripts, file
        // access from and across file URLs is off, and caching is disabled so each bind fetches
        // resources again.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setUseWideViewPort(true);

        // Head of the page up to the opening of the content div; the item's HTML goes right after
        // it, so the two closing divs in sbTail must match the two opened here.
        StringBuffer sbFront = new StringBuffer();

        sbFront.append("<!DOCTYPE html>\n");
        sbFront.append("\n");
        sbFront.append("<head>\n");
        sbFront.append("    <meta charset=\"UTF-8\">\n");
        sbFront.append("    <meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, target-densitydpi=medium-dpi\">\n");
        sbFront.append("    <meta name=\"format-detection\" content=\"telephone=no\">\n");
        sbFront.append("    <link rel=\"stylesheet\" type=\"text/css\" href=\"http://www.app.example:8080/assets/css/mobile_ad.css\">\n");
        sbFront.append("    <script src=\"http://www.app.example:8080/assets/plugins/jquery-1.8.3.min.js\" type=\"text/javascript\"></script>\n");
        sbFront.append("    <title>App : 주말에 모하지?</title>\n");
        sbFront.append("</head>\n");
        sbFront.append("\n");
        sbFront.append("<body>\n");
        sbFront.append("    <div class=\"gudList\">\n");
        sbFront.append("        <div class=\"content\">");

        StringBuffer sbTail = new StringBuffer();
        sbTail.append("  </div>\n");
        sbTail.append("    </div>\n");
        sbTail.append("    <script src=\"http://www.app.example:8080/assets/js/contents_loader.js\" type=\"text/javascript\"></script>\n");
        sbTail.append("</body>\n");
        sbTail.append("\n");
        sbTail.append("</html>");

        // The final document is head, then detail_info, then tail; a null detail_info would be
        // appended by StringBuffer as the text "null".
        StringBuffer sbHtml = new StringBuffer();
        sbHtml.append(sbFront.toString());
        sbHtml.append(data.getDetail_info());
        sbHtml.append(sbTail.toString());

        // For contents_no 123 the path ends in detailInfo/123 followed by the os_type query.
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append("http://www.app.example:8080/api/contents/detailInfo/");
        sbUrl.append(data.getContents_no());
        sbUrl.append("?os_type=A");

        String mContentsURL = sbUrl.toString();

        mWebView.loadUrl(mContentsURL);
        // The fonts asset folder is the base URL, so relative references inside the fragment
        // resolve against the app's bundled font assets.
        mWebView.loadDataWithBaseURL("file:///android_asset/fonts/", sbHtml.toString(), "text/html", "UTF-8", "file:///android_asset/fonts/");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The method returns true on every path, so the WebView never navigates by itself;
                // URLs that match no case are loaded explicitly below.
                if (url.contains("toapp")) {
                    // For toapp:systemweb{"url":"page"} the split puts systemweb at index 1, and
                    // the JSON is cut out by brace position, so colons inside it do not matter.
                    String[] toAppfunc = url.split(":");

                    if (toAppfunc[1].contains("systemweb")) {
                        // Everything from the first brace to the end is taken as JSON; without a
                        // brace the link is consumed and nothing opens.
                        int braceIndex = url.indexOf("{");
                        if (braceIndex < 0) {
                            return true;
                        }
                        String callBack = url.substring(braceIndex);
                        JSONObject json;

                        try {
                            json = new JSONObject(callBack);
                            // getString throws JSONException when the url key is missing, which
                            // ends in the catch below and opens nothing.
                            String func = json.getString("url");
                            Uri.parse(func);
                            if (mOnMovementResultCallback != null) {
                                // The target URL reaches WebViewActivity in the intent_url extra.
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("intent_url", func);
                                mOnMovementResultCallback.onMovementResult(intent);
                            }
                        } catch (JSONException e) {
                            // 잘못된 JSON은 무시한다.
                        }
                    }
                } else if (url.startsWith("tel:")) {
                    // For tel:010-1234 the split gives [tel, 010-1234] and the dial URI is rebuilt
                    // from the second part, so any text after a further colon is dropped.
                    String[] toAppfunc = url.split(":");
                    StringBuffer tel = new StringBuffer();
                    tel.append("tel:");
                    tel.append(toAppfunc[1]);

                    if (mOnMovementResultCallback != null) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(tel.toString()));
                        mOnMovementResultCallback.onMovementResult(intent);
                    }
                } else {
                    // Ordinary links stay inside this row's WebView instead of leaving the app.
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }
}
