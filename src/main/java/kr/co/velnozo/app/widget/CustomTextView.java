/*
 * TextView that applies a FontCache typeface chosen by two custom_font attributes, or the regular
 * asset font when built without attributes. The attribute constructors read a font type (default
 * 3) and a line value (default 1), recycle the array, and pass both values to setTypeface.
 */
package kr.co.velnozo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.custom.FontCache;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        initialize(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs, defStyleAttr);
    }

    private void initialize(Context context) {
        // Without attributes, the regular asset font is loaded straight from assets rather than
        // through FontCache.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Spoqa Han Sans Regular.ttf");
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private void initialize(Context context, @Nullable AttributeSet attrs, int defStyle) {
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.custom_font, defStyle, 0);

        int font_type = styledAttributes.getInt(0, 3);

        int line = styledAttributes.getInt(1, 1);

        styledAttributes.recycle();

        setTypeface(context, font_type, line);
    }

    private void initialize(Context context, @Nullable AttributeSet attrs) {
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.custom_font);

        int font_type = styledAttributes.getInt(0, 3);

        int line = styledAttributes.getInt(1, 1);

        styledAttributes.recycle();

        setTypeface(context, font_type, line);
    }

    private void setTypeface(Context context, int type, int line) {
        // A line value of 2 adds the bold style on top of the cached face; every other value uses
        // the face alone.
        if (line == 2 ) {
            setTypeface(FontCache.getTypeface(context, type, line), Typeface.BOLD);
        } else {
            setTypeface( FontCache.getTypeface( context, type, line ) );
        }
    }
}
