/*
 * Inflates a fixed break row for the long-form detail list; binding adds nothing beyond the base
 * class.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;

public class LongtailBRHolder extends BaseViewHolder {


    public LongtailBRHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.row_longtail_br);
    }

    @Override
    public void onBind(Object object) {
        super.onBind(object);
    }
}
