/*
 * Builds and shows a toast whose content is the view_toast layout, with the text set on its
 * CustomTextView.
 */
package kr.co.velnozo.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import kr.co.velnozo.app.R;

public class CustomToast {

    public static void show(Context context, String text) {
        // Duration 0 equals Toast.LENGTH_SHORT, and gravity 0 keeps the system's default position.
        show(context, text, 0, 0);
    }

    public static void show(Context context, String text, int duration) {
        show(context, text, duration, 0);
    }

    public static void show(Context context, String text, int duration, int gravity) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final View layout = inflater.inflate(R.layout.view_toast, null);

        final CustomTextView textViewToast = (CustomTextView) layout.findViewById(R.id.toast_textView);
        textViewToast.setText(text);

        Toast toast = new Toast(context);

        toast.setDuration(duration);

        // Only a non-zero gravity moves the toast, and then with no x or y offset.
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }

        toast.setView(layout);

        toast.show();
    }

}
