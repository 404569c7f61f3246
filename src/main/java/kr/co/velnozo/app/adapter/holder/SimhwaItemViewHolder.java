/*
 * Shows a detail item as a card with a pager of its visuals, a "current/total" counter, an expired
 * overlay and a list of recommendation reasons. The pager adapter is built once per holder, and
 * each bind only swaps its items. The page listener is replaced on each bind so that it reads the
 * current item's visual list.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.VisualAdapter;
import kr.co.velnozo.app.callback.OnVisualClickListener;
import kr.co.velnozo.app.data.jackson.ContentsRcmdCaus;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.widget.CustomLineableTextView;
import kr.co.velnozo.app.widget.CustomTextView;

public class SimhwaItemViewHolder extends BaseViewHolder {


    private CustomTextView mTextViewPosition;
    private ViewPager mViewPager;
    /**
     * Created in the constructor and kept for the life of the holder; onBind only gives it new
     * items.
     */
    private VisualAdapter mAdapter;
    private LinearLayout mLayoutDescription;
    private RelativeLayout mLayoutExpire;
    /**
     * The listener added by the latest bind, kept so that the next bind can remove it before
     * adding its own.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;


    public SimhwaItemViewHolder(ViewGroup parent, @NonNull OnVisualClickListener onVisualClickListener) {
        super(parent, R.layout.row_simhwa_item);

        mTextViewPosition = (CustomTextView) itemView.findViewById(R.id.position_textView);
        mViewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
        mLayoutDescription = (LinearLayout) itemView.findViewById(R.id.description_layout);
        mLayoutExpire = (RelativeLayout) itemView.findViewById(R.id.expire_layout);

        mAdapter = new VisualAdapter(getContext(), onVisualClickListener);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        // The old listener is removed first, so resetting to page 0 and later page changes do not
        // update the counter from the previous item's list.
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        // A reused row starts on the first page, with no scroll animation.
        mViewPager.setCurrentItem(0, false);

        final DetailRootData detailRootData = (DetailRootData) item;

        // The counter shows only with two or more visuals; with 3 visuals it starts at "1/3"
        // because the pager was just reset to page 0.
        if (detailRootData.getListContentsDpenVisual() != null && detailRootData.getListContentsDpenVisual().size() > 1) {
            mTextViewPosition.setVisibility(View.VISIBLE);
            mTextViewPosition.setText((mViewPager.getCurrentItem() + 1) + "/" + detailRootData.getListContentsDpenVisual().size());
        } else {
            mTextViewPosition.setVisibility(View.GONE);
        }

        mAdapter.setItems(detailRootData.getListContentsDpenVisual());
        mAdapter.notifyDataChange();

        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so selecting position 1 of 3 shows "2/3".
                mTextViewPosition.setText((position + 1) + "/" + detailRootData.getListContentsDpenVisual().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        if (detailRootData.isExpr_YN()) {
            mLayoutExpire.setVisibility(View.VISIBLE);
        } else {
            mLayoutExpire.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        mLayoutDescription.removeAllViews();
        if (detailRootData.getListContentsRcmdCaus() != null) {

            // Only reasons of type NUMBERED take a number and advance it, so the sequence
            // NUMBERED, plain, NUMBERED reads "1. a", "b", "2. c".
            int count = 1;
            for (int i = 0; i < detailRootData.getListContentsRcmdCaus().size(); i++) {
                View row = inflater.inflate(R.layout.view_listicle_description, null, false);

                CustomLineableTextView textViewDescription = (CustomLineableTextView) row.findViewById(R.id.description_textView);

                ContentsRcmdCaus contentsRcmdCaus = detailRootData.getListContentsRcmdCaus().get(i);
                if (contentsRcmdCaus != null && contentsRcmdCaus.getType() == ContentsRcmdCaus.TYPE.NUMBERED) {
                    textViewDescription.setText(count + ". " + contentsRcmdCaus.getRcmd_reason());
                    count++;
                } else if (contentsRcmdCaus != null) {
                    textViewDescription.setText(contentsRcmdCaus.getRcmd_reason());
                }
                // A row is added even for a null entry, and its text stays as the layout defines
                // it.
                mLayoutDescription.addView(row);
            }
        }
    }
}
