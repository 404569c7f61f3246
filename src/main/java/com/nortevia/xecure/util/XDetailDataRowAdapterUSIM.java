/*
 * Lists USIM certificate records in the same row layout as the simple adapter. getView reads each
 * record by the CERT_KEY_USIM keys and passes the values to XDetailDataRowAdapter.bindRow, so the
 * two lists share their icon rules and row layout.
 */
package com.nortevia.xecure.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nortevia.sample.R;

import java.util.ArrayList;

/**
 * Certificate list rows for USIM certificate records (XDetailData.TYPE_USIM_CERT), in the same
 * row layout as XDetailDataRowAdapter.
 */
public class XDetailDataRowAdapterUSIM extends ArrayAdapter<XDetailData> {

    private final LayoutInflater mInflater;

    public XDetailDataRowAdapterUSIM(Context aContext, ArrayList<XDetailData> aItems) {
        super(aContext, R.layout.xdetail_data_row, aItems);
        mInflater = LayoutInflater.from(aContext);
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        XDetailData aData = getItem(aPosition);
        // The issuer line here comes from ISSUER_NAME, where the simple adapter reads ISSUER_RDN.
        return XDetailDataRowAdapter.bindRow(getContext(), mInflater, aConvertView, aParent, aData.getValue(XDetailData.CERT_KEY_USIM.STATE),
                aData.getValue(XDetailData.CERT_KEY_USIM.SUBJECT_RDN), aData.getValue(XDetailData.CERT_KEY_USIM.ISSUER_NAME),
                aData.getValue(XDetailData.CERT_KEY_USIM.TO));
    }
}
