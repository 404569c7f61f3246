/*
 * A custom header bar that inflates its own layout and fills a subject, description, icon and
 * right-hand button from plain XML attributes read by name with no namespace. The constructor
 * reads those attributes, hands each to a setter, and the text setters go through getString, so an
 * attribute value can be literal text or a reference such as "@string/name" that is resolved
 * against this app's package. After filling in the fields, the subject text view takes focus.
 */
package com.nortevia.xecure.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevia.sample.R;

public class XTopView extends LinearLayout
{
    public XTopView(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);
        
        LayoutInflater aLi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly, so this LinearLayout holds
        // the inflated view as its single child.
        View aView = aLi.inflate(R.layout.xtop_view, this, false);
        addView(aView);
        
        final String aSubject = aAttrs.getAttributeValue(null, "subject");
        final String aDescription = aAttrs.getAttributeValue(null, "description");
        // A missing icon attribute yields -1, which setIcon ignores because it only applies ids
        // greater than zero.
        final int aIconResource = aAttrs.getAttributeResourceValue(null, "icon", -1);
        final String aButtonResource = aAttrs.getAttributeValue(null, "button_text");
        
        setSubject(aSubject);
        setDescription(aDescription);
        setIcon(aIconResource);
        setButton(aButtonResource);
        
        // The subject text view is focused once the fields are filled in.
        View preFocus = findViewById(R.id.top_subject_text);
        preFocus.requestFocus();
    }
    
    public void setSubject(String aSubject)
    {
        TextView aView = (TextView) findViewById(R.id.top_subject_text);
        aView.setText(getString(aSubject));
    }
    
    public void setDescription(String aDescription)
    {
        TextView aView = (TextView) findViewById(R.id.top_desc_text);
        aView.setText(getString(aDescription));
    }
    
    private void setIcon(int aIconResource)
    {
        ImageView aImageView = (ImageView) findViewById(R.id.top_icon_image);
        if (aIconResource > 0)
        {
            aImageView.setImageResource(aIconResource);
        }
    }
    
    private void setButton(String aButtonText)
    {
        Button aImageButton = (Button) findViewById(R.id.top_right_button);
        // With no label the button is made INVISIBLE rather than GONE, so it still takes up its
        // space in the bar.
        if (aButtonText == null || "".equals(aButtonText))
        {
            aImageButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            aImageButton.setText(getString(aButtonText));
        }
    }
    
    // '@'로 시작하는 값은 리소스 이름으로 보고 해당 문자열을 찾아 반환한다.
    private String getString(String aKey)
    {
        // Returns "" for null or empty input, the looked-up string for "@type/name" keys, and the
        // input unchanged otherwise; for example "@string/title" is looked up as "string/title" in
        // this package.
        String aResult = aKey;
        if (aKey == null || "".equals(aKey))
        {
            aResult = "";
        }
        else if (aKey.charAt(0) == '@')
        {
            int aResId = this.getResources().getIdentifier(aKey.substring(1), null, getContext().getPackageName());
            aResult = this.getResources().getString(aResId);
        }
        
        return aResult;
    }
}
