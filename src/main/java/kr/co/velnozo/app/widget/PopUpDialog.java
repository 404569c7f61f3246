/*
 * Shows an event popup with a circular image loaded from a URL path and three ways to close it.
 * Tapping the image logs an analytics event, opens the detail screen for the stored event number,
 * then dismisses. The "not today" text stores a true flag keyed by the event number and current
 * time, then dismisses. The close area only dismisses. The activity, image path and event number
 * come from the constructor and are used only after onCreate has inflated the layout.
 */
package kr.co.velnozo.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.image.GlideUtil;

public class PopUpDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Kept as an Activity rather than just the dialog context, because the image tap reads a
     * string resource and launches the detail screen from it.
     */
    private Activity mActivity;
    private String mImageUrl;
    private String mEventNo;

    public PopUpDialog(Activity activity, String imageUrl, String eventNo) {
        super(activity, R.style.DialogTheme);
        setCancelable(true);

        mActivity = activity;
        mImageUrl = imageUrl;
        mEventNo = eventNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup);

        initialize();
    }

    private void initialize() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // mImageUrl is appended unchanged to the fixed host prefix, so it must already be the path
        // part that follows the host.
        GlideUtil.loadCircleImage(getContext(), "http://image.example" + mImageUrl, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZumoApplication.sendGA(mActivity.getString(R.string.ga_event_popup));
                ActivityUtils.startDetailActivity(mActivity, mEventNo, false, -1);
                dismiss();
            }
        });
        findViewById(R.id.not_today_textView).setOnClickListener(this);
        findViewById(R.id.close_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_today_textView:
                // The key joins "not_today_", the event number, "_" and the formatted current
                // time. For example, event "12" gives "not_today_12_" followed by that formatted
                // time.
                ZumoSharedPreference.setBoolean(getContext(), "not_today_" + mEventNo + "_" + StringUtils.getDateFormatWithTime(System.currentTimeMillis()), true);
                dismiss();
                break;
            case R.id.close_layout:
                dismiss();
                break;
        }
    }
}
