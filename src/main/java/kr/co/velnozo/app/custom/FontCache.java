/*
 * Maps a numeric font selector to a font asset path and returns a Typeface loaded from the app's
 * assets. Each loaded Typeface is kept in a static map keyed by that path, so later requests for
 * the same path reuse the same object.
 */
package kr.co.velnozo.app.custom;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    /**
     * Keyed by asset path, not by selector, so selector 3 and any unknown selector share one
     * entry; entries stay for the life of the process.
     */
    private static HashMap<String,Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(Context context, int font, int style)
    {
        String fontName = null;
        switch (font)
        {
            case 1:
                fontName = "fonts/Spoqa Han Sans Bold.ttf";
                break;

            case 2:
                fontName = "fonts/Spoqa Han Sans Light.ttf";
                break;

            case 3:
                fontName = "fonts/Spoqa Han Sans Regular.ttf";
                break;

            case 4:
                fontName = "fonts/Spoqa Han Sans Thin.ttf";
                break;

            case 5:
                fontName = "fonts/Montserrat-Bold.otf";
                break;

            case 6:
                fontName = "fonts/Montserrat-Regular.ttf";
                break;

            // Any selector outside 1 to 6, including 0 or negative values, falls back to the same
            // asset as selector 3.
            default:
                fontName = "fonts/Spoqa Han Sans Regular.ttf";
                break;
        }

        Typeface tf = fontCache.get(fontName);
        if (tf == null)
        {
            try
            {
                tf = Typeface.createFromAsset(context.getAssets(), fontName);
                fontCache.put(fontName, tf );
            }
            catch (Exception e)
            {
                // A failed load returns null and caches nothing, so the next call for that path
                // tries the asset again.
                return null;
            }
        }
        return tf;
    }
}
