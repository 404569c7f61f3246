/*
 * TextView that takes its typeface from FontCache using two attributes of the custom_font
 * styleable, and rewrites any text it is given so lines can wrap between any two characters. Both
 * attribute constructors read the font type and a line value, recycle the array, then apply the
 * face; the plain constructor loads the regular asset font directly.
 */
package kr.co.velnozo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.custom.FontCache;

public class CustomLineableTextView extends AppCompatTextView {

    public CustomLineableTextView(Context context) {
        super(context);
        initialize(context);
    }

    public CustomLineableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);
    }

    public CustomLineableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs, defStyleAttr);
    }

    private void initialize(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Spoqa Han Sans Regular.ttf");
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private void initialize(Context context, @Nullable AttributeSet attrs, int defStyle) {
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.custom_font, defStyle, 0);

        // Index 0 is the font type, default 3; index 1 is the line value, default 1. Both are read
        // into locals before the array is recycled below.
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
        // A line value of 2 also requests the bold style; any other value applies FontCache's face
        // as returned.
        if (line == 2 ) {
            setTypeface(FontCache.getTypeface(context, type, line), Typeface.BOLD);
        } else {
            setTypeface( FontCache.getTypeface( context, type, line ) );
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        String outString = text.toString();

        // For Multi Line ( Insert 0-width character at the end of the character )
        outString = outString.replaceAll(" ", "\u00A0");
        // Spaces first become non-breaking so they are no longer break points, then a zero-width
        // space follows every character but the last, so every gap can break. For example, "ab c"
        // becomes a, ZWSP, b, ZWSP, NBSP, ZWSP, c. The dot does not match line terminators
        // themselves.
        outString = outString.replaceAll(".(?!$)", "$0\u200B");

        super.setText(outString, type);
    }
}
