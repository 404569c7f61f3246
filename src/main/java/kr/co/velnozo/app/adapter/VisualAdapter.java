/*
 * Shows one ViewPager page per visual entry, chosen by the entry's type. Pages of type IMAGE load
 * the image link behind a fixed host prefix and hide the play icon. Any other type shows the play
 * icon, loads a thumbnail URL that CommonUtils derives from the link, and forwards taps to
 * OnVisualClickListener with the whole entry. Data comes from setItems, and callers then call
 * notifyDataChange so that every page is rebuilt.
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
import kr.co.velnozo.app.adapter.contract.VisualAdapterContract;
import kr.co.velnozo.app.callback.OnVisualClickListener;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.data.jackson.ContentsDpenVisual;
import kr.co.velnozo.app.image.GlideUtil;

/**
 * Contents Visual Adapter.
 */
public class VisualAdapter extends PagerAdapter implements VisualAdapterContract.Model, VisualAdapterContract.View  {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnVisualClickListener mOnVisualClickListener;
    /**
     * Copy made by setItems; it stays null until then, and getCount reports zero pages meanwhile.
     */
    private List<ContentsDpenVisual> mContentsDpenVisualList;

    /**
     * Reassigned for each page inflated, so they refer only to the page built most recently.
     */
    public RelativeLayout mLayoutContainer;
    public ImageView mImageView;
    public ImageView mImageViewPlay;

    public VisualAdapter(@NonNull Context context, @NonNull OnVisualClickListener onVisualClickListener) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOnVisualClickListener = onVisualClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.row_visual, container, false);
        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.container_layout);
        mImageView = (ImageView) view.findViewById(R.id.imageView);
        mImageViewPlay = (ImageView) view.findViewById(R.id.play_imageView);

        // A null entry still yields a page: the inflated layout is attached with no image and no
        // click listener.
        final ContentsDpenVisual dpenVisual = mContentsDpenVisualList.get(position);
        if (dpenVisual != null) {
            // Image pages get no click listener, so tapping them does nothing.
            if (dpenVisual.getType() == ContentsDpenVisual.TYPE.IMAGE) {
                mImageViewPlay.setVisibility(View.GONE);
                GlideUtil.loadImage(mContext, "http://static.example" + dpenVisual.getImage_link(), mImageView);
            } else {
                mImageViewPlay.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(mContext, CommonUtils.getYoutubeThumbnailUrl(dpenVisual.getImage_link()), mImageView);
                // The entry is captured as a final, so each page reports its own entry even after
                // the fields point at another page.
                mLayoutContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnVisualClickListener != null) {
                            mOnVisualClickListener.onClick(dpenVisual);
                        }
                    }
                });
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view serves as its own key object, matched by identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mContentsDpenVisualList != null ? mContentsDpenVisualList.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every live page, so
        // they reflect the newly set list.
        return POSITION_NONE;
    }


    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }


    @Override
    public void setItems(@NonNull List<ContentsDpenVisual> contentsDpenVisualList) {
        // A null argument is ignored and the current pages stay as they are. Otherwise the list is
        // copied, so later changes to the caller's list are not seen.
        if (contentsDpenVisualList != null) {
            mContentsDpenVisualList = new ArrayList<>();
            mContentsDpenVisualList.addAll(contentsDpenVisualList);
        }
    }
}
