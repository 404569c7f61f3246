/*
 * Turns a tap on a link inside a TextView into an Intent and hands it to a callback instead of
 * starting anything here. onTouchEvent maps the finger-lift point to a character offset, looks for
 * a URLSpan there and passes the Intent built by getIntent to the OnMovementResultCallback.
 * Touches that hit no link fall through to LinkMovementMethod unchanged.
 */
package kr.co.velnozo.app.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.screen.detail.WebViewActivity;

/**
 * 텍스트 안의 링크를 눌렀을 때 직접 화면을 열지 않고, 열 Intent 를 만들어 콜백으로 넘긴다.
 * tel: -> 전화 걸기(ACTION_DIAL), http(s) -> 앱 내 브라우저(WebViewActivity), 그 외 -> ACTION_VIEW.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private final Context mContext;
    private final OnMovementResultCallback mCallback;

    private CustomLinkMovementMethod(Context context, OnMovementResultCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Each call builds a new instance, so every TextView keeps its own context and callback.
     */
    public static CustomLinkMovementMethod getInstance(Context context, OnMovementResultCallback callback) {
        return new CustomLinkMovementMethod(context, callback);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only the finger lift is handled here; down and move events go straight to the
        // superclass.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates are relative to the view, so padding is subtracted and scroll
            // added; a tap at x=50 with 16 px left padding and no scroll lands at layout x=34.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                if (links.length > 0) {
                    if (mCallback != null) {
                        // When spans overlap, only the first one returned is used.
                        mCallback.onMovementResult(getIntent(links[0].getURL()));
                    }
                    // The tap is consumed even without a callback, so the superclass never opens
                    // the link itself.
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private Intent getIntent(String url) {
        if (url.startsWith("tel:")) {
            return new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("intent_url", url);
            return intent;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
