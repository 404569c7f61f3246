/*
 * Binds one editor's pick header: a cover image loaded from a fixed media host prefix plus the
 * cover path, a title, and a rank badge picked by list position from ten drawables. Left and right
 * arrow buttons, shown only when backable or forwardable is passed, ask the OnPagerChangeListener
 * to move back (false) or forward (true).
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnPagerChangeListener;
import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

public class EditorsPickHeaderViewHolder extends BaseViewHolder {
    /**
     * Badge drawables indexed by zero-based position: position 0 shows badge 1 and position 9
     * shows badge 10.
     */
    private int[] mEditorsPickNumberRes = new int[]{
            R.mipmap.btn_home_z_editor_num_1,
            R.mipmap.btn_home_z_editor_num_2,
            R.mipmap.btn_home_z_editor_num_3,
            R.mipmap.btn_home_z_editor_num_4,
            R.mipmap.btn_home_z_editor_num_5,
            R.mipmap.btn_home_z_editor_num_6,
            R.mipmap.btn_home_z_editor_num_7,
            R.mipmap.btn_home_z_editor_num_8,
            R.mipmap.btn_home_z_editor_num_9,
            R.mipmap.btn_home_z_editor_num_10,
    };

    /**
     * These field initializers run after the superclass constructor returns, so itemView already
     * holds the inflated row when they look up views.
     */
    private ImageView mImageView = (ImageView) itemView.findViewById(R.id.imageView);
    private ImageView mImageViewNumber = (ImageView) itemView.findViewById(R.id.num_imageView);
    private CustomTextView mTextViewTitle = (CustomTextView) itemView.findViewById(R.id.title_textView);

    public EditorsPickHeaderViewHolder(@NonNull ViewGroup parent
            , @NonNull OnPagerChangeListener onPagerChangeListener
            , @NonNull boolean backable
            , @NonNull boolean forwardable
    ) {
        super(parent, R.layout.row_editors_pick_header);

        // Arrows are only ever made visible here; when a flag is false the button keeps the
        // visibility set in the layout.
        if (backable) {
            itemView.findViewById(R.id.left_imageButton).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.left_imageButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button passes false for back; the right button passes true for
                    // forward.
                    if (onPagerChangeListener != null) onPagerChangeListener.onMove(false);
                }
            });
        }

        if (forwardable) {
            itemView.findViewById(R.id.right_imageButton).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.right_imageButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPagerChangeListener != null) onPagerChangeListener.onMove(true);
                }
            });
        }
    }

    @Override
    public void onBind(Object object, int position) {
        // Calls the one-argument superclass bind; position is used only to pick the badge.
        super.onBind(object);

        DiscoverEditorsData data = (DiscoverEditorsData) object;

        GlideUtil.loadImage(getContext(), "http://media.example" + data.getCovr_image_url(), mImageView);
        mTextViewTitle.setText(data.getTitle());

        // Positions 10 and above set no badge, so a recycled row keeps the badge image from its
        // earlier bind.
        if (position < mEditorsPickNumberRes.length) mImageViewNumber.setImageResource(mEditorsPickNumberRes[position]);
    }
}
