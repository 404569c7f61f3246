/*
 * Full-screen modal dialog that holds the view_progress spinner, shown over the content while
 * requests run.
 */
package kr.co.velnozo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kr.co.velnozo.app.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.AppTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.view_progress );

        initialize();
    }

    /**
     * The 0x07000000 background is black with alpha 0x07, so the screen dims only slightly.
     * Touches outside do not cancel the dialog, though it stays cancelable in other ways.
     */
    private void initialize() {
        // Make background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(0x07000000));

        // Make Full screen
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Prevent touching
        setCanceledOnTouchOutside(false);

        // Set Color
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressbar);
        // The filter multiplies the spinner's indeterminate drawable by opaque white.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
    }
}
