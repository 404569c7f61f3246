/*
 * Shows related contents in a ViewPager, four items per page, with a thumbnail, a title and an
 * optional benefit badge for each item. Callers pass the list to setItems and then call
 * notifyDataChange, because setItems does not notify the pager itself. On each page request,
 * instantiateItem inflates row_relative, fills the slots from the shared list and attaches the
 * page to the pager. Tapping a filled slot reports a string resource through
 * ZumoApplication.sendGA. It then hands the item's content number, its image path and that slot's
 * ImageView to the OnRelativeClickListener.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.contract.RelativeAdapterContract;
import kr.co.velnozo.app.callback.OnRelativeClickListener;
import kr.co.velnozo.app.data.jackson.CategoryRelContents;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

/**
 * Contents Relative Adapter.
 */
public class RelativeAdapter extends PagerAdapter implements RelativeAdapterContract.Model, RelativeAdapterContract.View {
    /**
     * Used for image loading and, inside click handlers, to resolve the string resource that is
     * reported.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnRelativeClickListener mOnRelativeClickListener;
    /**
     * Copy of the list passed to setItems; it stays null until that first call, and getCount then
     * reports zero pages, so instantiateItem is never reached without data.
     */
    private List<CategoryRelContents> mCategoryRelContentses;

    /**
     * These sixteen slot views are reassigned on every instantiateItem call, so outside that
     * method they refer to whichever page was built last, not to the page on screen.
     */
    public RelativeLayout mLayoutContainer1;
    public RelativeLayout mLayoutContainer2;
    public RelativeLayout mLayoutContainer3;
    public RelativeLayout mLayoutContainer4;
    public ImageView mImageView1;
    public ImageView mImageView2;
    public ImageView mImageView3;
    public ImageView mImageView4;
    public ImageView mImageViewBenefit1;
    public ImageView mImageViewBenefit2;
    public ImageView mImageViewBenefit3;
    public ImageView mImageViewBenefit4;
    public CustomTextView mTextViewTitle1;
    public CustomTextView mTextViewTitle2;
    public CustomTextView mTextViewTitle3;
    public CustomTextView mTextViewTitle4;

    /**
     * The inflater is fetched once from the context's system service and reused for every page.
     */
    public RelativeAdapter(@NonNull Context context, @NonNull OnRelativeClickListener onRelativeClickListener) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOnRelativeClickListener = onRelativeClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the container explicitly just before
        // it is returned.
        View view = mLayoutInflater.inflate(R.layout.row_relative, container, false);
        mLayoutContainer1 = (RelativeLayout) view.findViewById(R.id.container_layout1);
        mLayoutContainer2 = (RelativeLayout) view.findViewById(R.id.container_layout2);
        mLayoutContainer3 = (RelativeLayout) view.findViewById(R.id.container_layout3);
        mLayoutContainer4 = (RelativeLayout) view.findViewById(R.id.container_layout4);
        mImageView1 = (ImageView) view.findViewById(R.id.imageView1);
        mImageView2 = (ImageView) view.findViewById(R.id.imageView2);
        mImageView3 = (ImageView) view.findViewById(R.id.imageView3);
        mImageView4 = (ImageView) view.findViewById(R.id.imageView4);
        mImageViewBenefit1 = (ImageView) view.findViewById(R.id.benefit_imageView1);
        mImageViewBenefit2 = (ImageView) view.findViewById(R.id.benefit_imageView2);
        mImageViewBenefit3 = (ImageView) view.findViewById(R.id.benefit_imageView3);
        mImageViewBenefit4 = (ImageView) view.findViewById(R.id.benefit_imageView4);
        mTextViewTitle1 = (CustomTextView) view.findViewById(R.id.title_textView1);
        mTextViewTitle2 = (CustomTextView) view.findViewById(R.id.title_textView2);
        mTextViewTitle3 = (CustomTextView) view.findViewById(R.id.title_textView3);
        mTextViewTitle4 = (CustomTextView) view.findViewById(R.id.title_textView4);

        // Page p covers list indices 4p to 4p+3, and each block fills its slot only when the list
        // reaches that index. On a short last page the remaining slots keep their layout defaults
        // and get no click listener. Example: with 6 items, page 1 fills slot 1 from index 4 and
        // slot 2 from index 5.
        if (mCategoryRelContentses.size() > position * 4) {
            final CategoryRelContents categoryRelContents = mCategoryRelContentses.get(position * 4);
            // keep this page's view; the field is overwritten when other pages are instantiated
            final ImageView imageView = mImageView1;
            // The badge is GONE rather than INVISIBLE when the flag is false, so it takes no
            // layout space.
            mImageViewBenefit1.setVisibility(categoryRelContents.getCpon_ofer_yn() ? View.VISIBLE : View.GONE);
            // The item's image path is appended to a fixed host prefix; the click below still
            // passes the bare path.
            GlideUtil.loadImage(mContext, "http://static.example" + categoryRelContents.getRprs_image_url(), mImageView1);
            mTextViewTitle1.setText(categoryRelContents.getTitle());
            // The item and the view are captured as finals, so each handler reports the item of
            // its own slot even after the fields move on to other pages.
            mLayoutContainer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZumoApplication.sendGA(mContext.getString(R.string.ga_relative_contents));
                    if (mOnRelativeClickListener != null) {
                        mOnRelativeClickListener.onClick(categoryRelContents.getContents_no(), categoryRelContents.getRprs_image_url(), imageView);
                    }
                }
            });
        }

        // Same steps as the first slot, using index 4p+1 and the second slot's views.
        if (mCategoryRelContentses.size() > position * 4 + 1) {
            final CategoryRelContents categoryRelContents = mCategoryRelContentses.get(position * 4 + 1);
            final ImageView imageView = mImageView2;
            mImageViewBenefit2.setVisibility(categoryRelContents.getCpon_ofer_yn() ? View.VISIBLE : View.GONE);
            GlideUtil.loadImage(mContext, "http://static.example" + categoryRelContents.getRprs_image_url(), mImageView2);
            mTextViewTitle2.setText(categoryRelContents.getTitle());
            mLayoutContainer2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZumoApplication.sendGA(mContext.getString(R.string.ga_relative_contents));
                    if (mOnRelativeClickListener != null) {
                        mOnRelativeClickListener.onClick(categoryRelContents.getContents_no(), categoryRelContents.getRprs_image_url(), imageView);
                    }
                }
            });
        }

        // Same steps for index 4p+2 and the third slot.
        if (mCategoryRelContentses.size() > position * 4 + 2) {
            final CategoryRelContents categoryRelContents = mCategoryRelContentses.get(position * 4 + 2);
            final ImageView imageView = mImageView3;
            mImageViewBenefit3.setVisibility(categoryRelContents.getCpon_ofer_yn() ? View.VISIBLE : View.GONE);
            GlideUtil.loadImage(mContext, "http://static.example" + categoryRelContents.getRprs_image_url(), mImageView3);
            mTextViewTitle3.setText(categoryRelContents.getTitle());
            mLayoutContainer3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZumoApplication.sendGA(mContext.getString(R.string.ga_relative_contents));
                    if (mOnRelativeClickListener != null) {
                        mOnRelativeClickListener.onClick(categoryRelContents.getContents_no(), categoryRelContents.getRprs_image_url(), imageView);
                    }
                }
            });
        }

        // Same steps for index 4p+3 and the fourth slot.
        if (mCategoryRelContentses.size() > position * 4 + 3) {
            final CategoryRelContents categoryRelContents = mCategoryRelContentses.get(position * 4 + 3);
            final ImageView imageView = mImageView4;
            mImageViewBenefit4.setVisibility(categoryRelContents.getCpon_ofer_yn() ? View.VISIBLE : View.GONE);
            GlideUtil.loadImage(mContext, "http://static.example" + categoryRelContents.getRprs_image_url(), mImageView4);
            mTextViewTitle4.setText(categoryRelContents.getTitle());
            mLayoutContainer4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZumoApplication.sendGA(mContext.getString(R.string.ga_relative_contents));
                    if (mOnRelativeClickListener != null) {
                        mOnRelativeClickListener.onClick(categoryRelContents.getContents_no(), categoryRelContents.getRprs_image_url(), imageView);
                    }
                }
            });
        }
        // The page view itself is the key object returned to the pager, and isViewFromObject
        // matches it by identity.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Nothing is cached, so a page that comes back into range is inflated and bound again from
        // the list.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Example: 9 items give ceil(9 / 4.0) = 3 pages, and the third page holds only index 8; an
        // empty list gives 0 pages.
        return mCategoryRelContentses != null ? (int)Math.ceil(mCategoryRelContentses.size()/4.0) : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all live
        // pages, so new data from setItems replaces what was shown.
        return POSITION_NONE;
    }


    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }


    @Override
    public void setItems(@NonNull List<CategoryRelContents> categoryRelContentses) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // reach the pager until setItems is called again.
        mCategoryRelContentses = new ArrayList<>();
        mCategoryRelContentses.addAll(categoryRelContentses);
    }
}
