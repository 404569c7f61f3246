/*
 * Shows one image in the long-form detail list, loading it through GlideUtil into the row's
 * ImageView.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.data.jackson.DetailInfo;
import kr.co.velnozo.app.image.GlideUtil;

public class LongtailImageHolder extends BaseViewHolder {

    private ImageView mImageView;

    public LongtailImageHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.row_longtail_image);
        mImageView = (ImageView) itemView.findViewById(R.id.imageView);
    }

    @Override
    public void onBind(Object object) {
        super.onBind(object);

        // For image rows the DetailInfo text field carries the image source handed to GlideUtil,
        // not text to display.
        DetailInfo detailInfo = (DetailInfo) object;

        GlideUtil.loadImage(getContext(), detailInfo.getText(), mImageView);
    }
}
