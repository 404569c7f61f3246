/*
 * Turns each simple certificate record into one list row. getView reads the state, subject DN,
 * issuer DN and end date from the record by the CERT_KEY_SIMPLE keys and hands them to the static
 * bindRow. The USIM adapter calls bindRow too, with its own keys. bindRow reuses the recycled row
 * view when the list passes one, or inflates the row layout otherwise, then sets the icon and the
 * three text lines.
 */
package com.nortevia.xecure.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;

import java.util.ArrayList;

/**
 * Certificate list rows for simple certificate records (XDetailData.TYPE_CERT_SIMPLE): the state
 * icon, the subject's CN, the issuer and the expiry date.
 */
public class XDetailDataRowAdapter extends ArrayAdapter<XDetailData> {

    /**
     * Created once from the adapter's context and passed to bindRow for every row that has to be
     * inflated.
     */
    private final LayoutInflater mInflater;

    public XDetailDataRowAdapter(Context aContext, ArrayList<XDetailData> aItems) {
        super(aContext, R.layout.xdetail_data_row, aItems);
        mInflater = LayoutInflater.from(aContext);
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        XDetailData aData = getItem(aPosition);
        // A null state falls through to the normal icon, and a null subject DN gives an empty name
        // line, since getCNFromRDN returns "" for null.
        return bindRow(getContext(), mInflater, aConvertView, aParent, aData.getValue(XDetailData.CERT_KEY_SIMPLE.STATE),
                aData.getValue(XDetailData.CERT_KEY_SIMPLE.SUBJECT_RDN), aData.getValue(XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN),
                aData.getValue(XDetailData.CERT_KEY_SIMPLE.TO));
    }

    /** Fills one xdetail_data_row; state "0" normal, "1" to renew, "2" revoked or expired. */
    static View bindRow(Context aContext, LayoutInflater aInflater, View aConvertView, ViewGroup aParent,
            String aState, String aSubjectRDN, String aIssuer, String aTo) {
        // Passing aParent with false gives the new row the parent's layout parameters without
        // attaching it, because the list attaches it itself.
        View aView = aConvertView != null ? aConvertView : aInflater.inflate(R.layout.xdetail_data_row, aParent, false);
        ImageView aIcon = (ImageView) aView.findViewById(R.id.icon);

        // equals is called on the literal, so a null or unexpected state does not throw and shows
        // the normal icon.
        if ("1".equals(aState))
            aIcon.setImageResource(R.drawable.cert_state_update);
        else if ("2".equals(aState))
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        else
            aIcon.setImageResource(R.drawable.cert_state_normal);

        ((TextView) aView.findViewById(R.id.main_msg)).setText(XUtil.getCNFromRDN(aSubjectRDN));
        ((TextView) aView.findViewById(R.id.sub_msg1)).setText(aContext.getString(R.string.issuer_name_decorated, aIssuer));
        ((TextView) aView.findViewById(R.id.sub_msg2)).setText(aContext.getString(R.string.cert_to) + " : " + aTo);
        return aView;
    }
}
