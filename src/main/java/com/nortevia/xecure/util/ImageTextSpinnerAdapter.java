/*
 * Supplies spinner rows, each an icon and a label, from a list of maps. getView and
 * getDropDownView share one bind routine that inflates a different layout for each and tags views
 * with that layout so they are reused only by the same kind.
 */
package com.nortevia.xecure.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spinner rows of an icon and a text: each item holds a drawable id under "image" and its label
 * under "text".
 */
public class ImageTextSpinnerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<HashMap<String, Object>> mItems;

    public ImageTextSpinnerAdapter(Context aContext, ArrayList<HashMap<String, Object>> aItems) {
        mInflater = LayoutInflater.from(aContext);
        // The caller's list is kept by reference, and positions index straight into it.
        mItems = aItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int aPosition) {
        return mItems.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        // The ID is the position itself, since the items have no ID of their own.
        return aPosition;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        return bind(aPosition, aConvertView, aParent, R.layout.image_text_spinner_item);
    }

    @Override
    public View getDropDownView(int aPosition, View aConvertView, ViewGroup aParent) {
        return bind(aPosition, aConvertView, aParent, R.layout.image_text_spinner_dropdown_item);
    }

    private View bind(int aPosition, View aConvertView, ViewGroup aParent, int aLayout) {
        View aView = aConvertView;
        // A recycled view is reused only if its tag matches the requested layout. A collapsed-row
        // view offered for a drop-down row is therefore inflated again.
        if (aView == null || !Integer.valueOf(aLayout).equals(aView.getTag()))
        {
            aView = mInflater.inflate(aLayout, aParent, false);
            aView.setTag(aLayout);
        }
        HashMap<String, Object> aItem = mItems.get(aPosition);
        // An item with no "image" gets resource 0. A missing "text" shows as "null" through
        // String.valueOf.
        Object aImage = aItem.get("image");

        ((ImageView) aView.findViewById(R.id.media_location_item_image)).setImageResource(aImage != null ? (Integer) aImage : 0);
        ((TextView) aView.findViewById(R.id.media_location_item_text)).setText(String.valueOf(aItem.get("text")));
        return aView;
    }
}
