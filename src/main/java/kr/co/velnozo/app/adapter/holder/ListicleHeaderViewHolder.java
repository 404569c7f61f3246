/*
 * Fills the top of a detail screen from a DetailRootData: the representative image loaded from a
 * fixed media host prefix plus its path, the title, and two subtitle fields.
 */
package kr.co.velnozo.app.adapter.holder;

import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

public class ListicleHeaderViewHolder extends BaseViewHolder {
    /**
     * Field initializers run after the superclass constructor, so itemView already holds the
     * inflated row when these lookups happen.
     */
    private ImageView mImageView = (ImageView) itemView.findViewById(R.id.imageView);
    private CustomTextView mTextViewTitle = (CustomTextView) itemView.findViewById(R.id.title_textView);
    private CustomTextView mTextViewSubTitle = (CustomTextView) itemView.findViewById(R.id.sub_title_textView);
    private CustomTextView mTextViewTag = (CustomTextView) itemView.findViewById(R.id.tag_textView);

    public ListicleHeaderViewHolder(ViewGroup parent) {
        super(parent, R.layout.row_simhwa_header);
    }

    @Override
    public void onBind(Object object) {
        super.onBind(object);

        DetailRootData data = (DetailRootData) object;

        GlideUtil.loadImage(getContext(), "http://media.example" + data.getRprs_image_url(), mImageView);
        // sub_titl_1 goes to the subtitle view and sub_titl_2 to the tag view; both are shown as
        // given, with no "#" prefix added.
        mTextViewSubTitle.setText(data.getSub_titl_1());
        mTextViewTitle.setText(data.getTitle());
        mTextViewTag.setText(data.getSub_titl_2());
    }
}
