/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog), which cannot
 * share here: like the SDK without the Facebook app, it opens the web share page for the link in
 * the browser.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static void show(Activity activity, ShareLinkContent content) {
        Uri page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", String.valueOf(content.getContentUrl())).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
