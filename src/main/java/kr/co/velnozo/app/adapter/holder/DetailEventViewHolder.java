/*
 * Shows a content's detail HTML in a WebView row and routes the links tapped inside it. The
 * constructor configures the WebView once, with JavaScript on and caching off. Each bind loads the
 * detail_info markup and installs a client. The client turns toapp systemweb links into
 * WebViewActivity intents and tel links into dialer intents, hands both to the movement callback,
 * and loads any other URL in place.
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
import kr.co.velnozo.app.Zlog;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.screen.detail.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailEventViewHolder extends BaseViewHolder {
	private WebView mWebView;

	private OnMovementResultCallback mOnMovementResultCallback;

	/**
	 * Settings are applied once per holder, not on each bind.
	 */
	public DetailEventViewHolder(@NonNull ViewGroup viewGroup, @NonNull OnMovementResultCallback onMovementResultCallback) {
		super(viewGroup, R.layout.row_event);
		mOnMovementResultCallback = onMovementResultCallback;

		mWebView = (WebView) itemView.findViewById(R.id.webView);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	public void onBind(Object object) {
		super.onBind(object);
		DetailRootData mDatailData = (DetailRootData) object;
		StringBuffer sb1 = new StringBuffer();
		sb1.append("<!DOCTYPE html>\n");
		sb1.append("\n");
		sb1.append("<head>\n");
		sb1.append("    <meta charset=\"UTF-8\">\n");
		sb1.append("    <meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, target-densitydpi=medium-dpi\">\n");
		sb1.append("    <meta name=\"format-detection\" content=\"telephone=no\">\n");
		sb1.append("    <link rel=\"stylesheet\" type=\"text/css\" href=\"http://www.app.example:8080/assets/css/mobile_ad.css\">\n");
		sb1.append("    <script src=\"http://www.app.example:8080/assets/plugins/jquery-1.8.3.min.js\" type=\"text/javascript\"></script>\n");
		sb1.append("    <title>Outing : 주말에 모하지?</title>\n");
		sb1.append("</head>\n");
		sb1.append("\n");
		sb1.append("<body>\n");
		sb1.append("    <div class=\"gudList\">\n");
		sb1.append("        <div class=\"content\">");
		StringBuffer sb2 = new StringBuffer();
		sb2.append("  </div>\n");
		sb2.append("    </div>\n");
		sb2.append("    <script src=\"http://www.app.example:8080/assets/js/contents_loader.js\" type=\"text/javascript\"></script>\n");
		sb2.append("</body>\n");
		sb2.append("\n");
		sb2.append("</html>");
		StringBuffer sb3 = new StringBuffer();
		sb3.append(mDatailData.getDetail_info());

		StringBuffer url = new StringBuffer();
		url.append("http://www.app.example:8080/api/contents/detailInfo/");
		url.append(mDatailData.getContents_no());
		url.append("?os_type=A");
		url.toString();

		// The WebView gets the raw detail_info string as UTF-8 HTML, with null base and history
		// URLs.
		mWebView.loadDataWithBaseURL(null, sb3.toString(), "text/html", "UTF-8", null);

		// A new client replaces the old one on each bind; its page-start and page-finish hooks do
		// nothing.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap facIcon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}

			// toapp:systemweb 호출은 WebViewActivity 로, tel 링크는 다이얼러로 넘기고 그 외는 웹뷰에서 연다
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A URL containing toapp anywhere lands here, and the piece after its first colon
				// must contain systemweb; for toapp:systemweb{...} that piece starts with
				// systemweb.
				if (url.contains("toapp")) {
					String[] toAppfunc;
					toAppfunc = url.split(":");
					if (toAppfunc[1].contains("systemweb")) {
						// The JSON runs from the first brace to the end of the URL; with no brace
						// the tap is swallowed.
						int braceIndex = url.indexOf("{");
						if (braceIndex < 0) {
							return true;
						}
						String callBack = url.substring(braceIndex);

						try {
							// A missing url key makes getString throw JSONException, so the catch
							// logs it and nothing opens.
							JSONObject json = new JSONObject(callBack);
							String func = json.getString("url");
							if (mOnMovementResultCallback != null) {
								Intent myWeb = new Intent(getContext(), WebViewActivity.class);
								myWeb.putExtra("intent_url", func);
								mOnMovementResultCallback.onMovementResult(myWeb);
							}
						} catch (JSONException e) {
							Zlog.e("asdf", "[shouldOverrideUrlLoading] JSONException");
						}
					}
				} else if (url.startsWith("tel:")) {
					// Keeps only the text between the first and second colon, so tel:123 dials
					// tel:123, while anything after a further colon is dropped.
					String[] teldial = url.split(":");
					StringBuffer call = new StringBuffer();
					call.append("tel:");
					call.append(teldial[1]);
					if (mOnMovementResultCallback != null) {
						Intent dial = new Intent(Intent.ACTION_DIAL);
						dial.setData(Uri.parse(call.toString()));
						mOnMovementResultCallback.onMovementResult(dial);
					}
				} else {
					view.loadUrl(url);
				}

				// Every branch returns true, so the WebView never navigates by itself; toapp URLs
				// without systemweb are ignored.
				return true;
			}
		});
	}
}
