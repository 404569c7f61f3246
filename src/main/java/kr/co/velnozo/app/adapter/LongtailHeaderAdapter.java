/*
 * Serves a ViewPager of header images, one page per ContentsImage. Each page is inflated from a
 * row layout and its image is loaded through GlideUtil. The first page shows the title and
 * subtitle stored by setTitles over a title backdrop, and later pages show a plain backdrop
 * instead. setItems and setTitles only store values, so notifyDataChange is needed for pages
 * already built to pick them up. The view fields are reassigned on every instantiateItem call, so
 * they always point at the most recently created page.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.contract.LongtailAdapterContract;
import kr.co.velnozo.app.data.jackson.ContentsImage;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

public class LongtailHeaderAdapter extends PagerAdapter implements LongtailAdapterContract.Model, LongtailAdapterContract.View {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ContentsImage> mContentsImagesList;
    private RelativeLayout mLayoutContainer;
    private ImageView mImageViewBack;
    private LinearLayout mLayoutTitle;
    private CustomTextView mTextViewTitle;
    private CustomTextView mTextViewSubTitle;
    private ImageView mImageViewTitleBack;
    private ImageView mImageView;
    private String mTitle;
    private String mSubTitle;

    //region CONSTRUCTOR
    public LongtailHeaderAdapter(@NonNull Context context) {
        mContext = context;
        // The inflater is fetched once here and reused for every page.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //endregion

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.row_longtail_viewpager , container , false);

        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.container_layout);
        mImageView = (ImageView) view.findViewById(R.id.imageView);
        mLayoutTitle = (LinearLayout) view.findViewById(R.id.title_layout);
        mTextViewTitle = (CustomTextView) view.findViewById(R.id.title_textView);
        mTextViewSubTitle = (CustomTextView) view.findViewById(R.id.sub_title_textView);
        mImageViewBack = (ImageView) view.findViewById(R.id.back_imageView);
        mImageViewTitleBack = (ImageView) view.findViewById(R.id.title_back_imageView);

        // The image loads only when both the entry and its link are non-null. The link is appended
        // to a fixed host prefix to form the full address.
        ContentsImage contentsImage = mContentsImagesList.get(position);
        if(contentsImage != null && contentsImage.getImage_link() != null) {   GlideUtil.loadImageWithoutGif(mContext , ("http://image.cdn.example" + contentsImage.getImage_link()) ,mImageView);  }

        // Page 0 is the title page: it swaps the back image for the title back image and fills
        // both text views. Every other page hides the title layout.
        if(position == 0) {
            mImageViewTitleBack.setVisibility(View.VISIBLE);
            mImageViewBack.setVisibility(View.GONE);
            mLayoutTitle.setVisibility(View.VISIBLE);
            mTextViewTitle.setText(mTitle);
            mTextViewSubTitle.setText(mSubTitle);
        }else {
            mImageViewTitleBack.setVisibility(View.GONE);
            mImageViewBack.setVisibility(View.VISIBLE);
            mLayoutTitle.setVisibility(View.GONE);
        }

        // The page view is added to the container here and returned as the page key.
        // isViewFromObject matches it by identity, and destroyItem removes it.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mContentsImagesList != null ? mContentsImagesList.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate every page, so new images and titles
        // reach pages already on screen.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setItems(@NonNull List<ContentsImage> list) {
        // A null list keeps the previous images; a non-null list replaces them with a copy.
        if(list != null) {
            mContentsImagesList = new ArrayList<>();
            mContentsImagesList.addAll(list);
        }
    }

    @Override
    public void setTitles(@NonNull String title, @NonNull String subTitle) {
        mTitle = title;
        mSubTitle = subTitle;
    }
}
