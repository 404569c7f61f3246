/*
 * EditText that loads its typeface from bundled font assets and reports the back key to a listener
 * while the soft keyboard is up. The constructors that take attributes read a font-style integer
 * from the custom_font styleable and map it to one of six asset fonts; the plain constructor uses
 * the regular face. onKeyPreIme sees the back key before the input method consumes it, calls the
 * listener and drops focus, then still passes the event on.
 */
package kr.co.velnozo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import kr.co.velnozo.app.R;

public class CustomEditText extends AppCompatEditText {

    /**
     * Optional. When it is unset, back presses pass through with no callback and no focus change.
     */
    private OnBackPressListener mOnBackPressListener;
    public interface OnBackPressListener {

        void onBackPress();
    }

    public void setOnBackPressListener(@NonNull final OnBackPressListener onBackPressListener) {
        this.mOnBackPressListener = onBackPressListener;
    }

    public CustomEditText(Context context) {
        super(context);
        initialize(context);
    }

    public CustomEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);
    }

    public CustomEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs, defStyleAttr);
    }

    /**
     * Used when there are no attributes, so the regular face is applied directly.
     */
    private void initialize(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Spoqa Han Sans Regular.ttf");
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private void initialize(Context context, @Nullable AttributeSet attrs, int defStyle) {
        // defStyle lets theme-supplied attribute values fill in what the XML leaves out.
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.custom_font, defStyle, 0);
        setTypeface(context, styledAttributes);
    }

    private void initialize(Context context, @Nullable AttributeSet attrs) {
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.custom_font);
        setTypeface(context, styledAttributes);
    }

    private void setTypeface(Context context, TypedArray styledAttributes) {
        if (styledAttributes != null) {

            // Index 0 is the first custom_font attribute, and a missing value defaults to 3, the
            // regular face. Values 1 to 6 pick bold, light, regular, thin and the two Montserrat
            // faces; any other value falls back to regular.
            final int textStyle = styledAttributes.getInt(0, 3);

            Typeface typeface;
            switch (textStyle) {
                case 1:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Spoqa Han Sans Bold.ttf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Spoqa Han Sans Light.ttf");
                    break;
                case 3:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Spoqa Han Sans Regular.ttf");
                    break;
                case 4:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Spoqa Han Sans Thin.ttf");
                    break;
                case 5:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.otf");
                    break;
                case 6:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
                    break;
                default:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Spoqa Han Sans Regular.ttf");
                    break;
            }

            if (typeface != null) {
                setTypeface(typeface);
            }

            // The TypedArray has to be released after use, so it is recycled only once the value
            // has been read.
            styledAttributes.recycle();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up half of the back press triggers the callback, so one press fires it
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(mOnBackPressListener != null) {
                mOnBackPressListener.onBackPress();

                clearFocus();
            }
        }
        // Returning the super result lets the event carry on to the input method as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
