/*
 * Feeds a RecyclerView with a detail page made of a header row, one row per entry in the root
 * data's detail info list, then an info row and a footer row. getItemViewType works out a row kind
 * for each position, reading an entry's type string and, for line-break rows, its text.
 * onCreateViewHolder builds the matching holder and hands the constructor's callbacks to the
 * holders that take them. onBindViewHolder passes either the whole root data or the entry at
 * position-1. Data arrives through setItem, and the caller must then call notifyDataChange before
 * the list redraws.
 */
package kr.co.velnozo.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import kr.co.velnozo.app.adapter.contract.DetailAdapterContract;
import kr.co.velnozo.app.adapter.holder.BaseViewHolder;
import kr.co.velnozo.app.adapter.holder.DetailFooterViewHolder;
import kr.co.velnozo.app.adapter.holder.LongtailBRHolder;
import kr.co.velnozo.app.adapter.holder.LongtailBodyHolder;
import kr.co.velnozo.app.adapter.holder.LongtailHeaderViewHolder;
import kr.co.velnozo.app.adapter.holder.LongtailImageHolder;
import kr.co.velnozo.app.adapter.holder.LongtailInfoViewHolder;
import kr.co.velnozo.app.adapter.holder.LongtailLinkHolder;
import kr.co.velnozo.app.adapter.holder.LongtailTelHolder;
import kr.co.velnozo.app.adapter.holder.LongtailTextHolder;
import kr.co.velnozo.app.adapter.holder.LongtailTitleHolder;
import kr.co.velnozo.app.callback.OnContentsSimpleClickListener;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.callback.OnRelativeClickListener;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.DetailRootData;

public class DetailLongtailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DetailAdapterContract.Model, DetailAdapterContract.View {
    /**
     * View-type codes 100 to 109 are returned by getItemViewType and switched on in both
     * onCreateViewHolder and onBindViewHolder; they only need to differ from each other.
     */
    private final int TYPE_HEADER = 100;

    private final int TYPE_INFO   = 101;

    private final int TYPE_FOOTER = 102;

    private final int TYPE_IMAGE  = 103;

    private final int TYPE_TITLE  = 104;

    private final int TYPE_BODY   = 105;

    private final int TYPE_TEXT   = 106;

    private final int TYPE_LINK   = 107;

    private final int TYPE_TEL    = 108;

    private final int TYPE_BR     = 109;

    private Context mContext;

    /**
     * Null until setItem runs; getItemViewType and getItemCount treat null as an empty list, which
     * gives three rows.
     */
    private DetailRootData mDetailRootData;

    private OnRelativeClickListener mOnRelativeClickListener;

    private OnMovementResultCallback mOnMovementResultCallback;

    private View.OnClickListener mOnClickListener                       ;

    private OnContentsSimpleClickListener mOnContentsSimpleClickListener;


    public DetailLongtailAdapter(@NonNull Context context, @NonNull OnRelativeClickListener onRelativeClickListener,
                                 @NonNull OnMovementResultCallback onMovementResultCallback, @NonNull View.OnClickListener onClickListener,
                                 @NonNull OnContentsSimpleClickListener onContentsSimpleClickListener) {
        mContext = context;
        mOnRelativeClickListener = onRelativeClickListener;
        mOnMovementResultCallback = onMovementResultCallback;
        mOnClickListener = onClickListener;
        mOnContentsSimpleClickListener = onContentsSimpleClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER :
                holder = new LongtailHeaderViewHolder(parent);
                break;

            // Info, link and tel holders share the movement callback, while the footer takes the
            // three click listeners instead.
            case TYPE_INFO :
                holder = new LongtailInfoViewHolder(parent, mOnMovementResultCallback);
                break;

            case TYPE_FOOTER :
                holder = new DetailFooterViewHolder(parent, mOnRelativeClickListener, mOnClickListener, mOnContentsSimpleClickListener);
                break;

            case TYPE_IMAGE :
                holder = new LongtailImageHolder(parent);
                break;

            case TYPE_TITLE :
                holder = new LongtailTitleHolder(parent);
                break;

            case TYPE_BODY :
                holder = new LongtailBodyHolder(parent);
                break;

            case TYPE_TEXT  :
                holder = new LongtailTextHolder(parent);
                break;

            case TYPE_LINK :
                holder = new LongtailLinkHolder(parent, mOnMovementResultCallback);
                break;

            case TYPE_TEL :
                holder = new LongtailTelHolder(parent, mOnMovementResultCallback);
                break;

            // TYPE_BR, and any code not listed above, gets a LongtailBRHolder.
            default:
                holder = new LongtailBRHolder(parent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The kind is recomputed from the position, so it must agree with what onCreateViewHolder
        // was given; entry rows read index position-1 because row 0 is the header.
        switch (getItemViewType(position)) {
            case TYPE_HEADER :
                LongtailHeaderViewHolder longtailHeaderViewHolder = (LongtailHeaderViewHolder) holder;
                longtailHeaderViewHolder.onBind(mDetailRootData);
                break;

            case TYPE_INFO :
                LongtailInfoViewHolder longtailInfoViewHolder = (LongtailInfoViewHolder) holder;
                longtailInfoViewHolder.onBind(mDetailRootData);
                break;

            case TYPE_FOOTER :
                DetailFooterViewHolder detailFooterViewHolder = (DetailFooterViewHolder) holder;
                detailFooterViewHolder.onBind(mDetailRootData);
                break;

            case TYPE_IMAGE :
                LongtailImageHolder longtailImageHolder = (LongtailImageHolder) holder;
                longtailImageHolder.onBind(mDetailRootData.getDetail_info_list().get(position-1));
                break;

            case TYPE_TITLE :
                LongtailTitleHolder longtailTitleHolder = (LongtailTitleHolder) holder;
                longtailTitleHolder.onBind(mDetailRootData.getDetail_info_list().get(position-1));
                break;

            case TYPE_BODY :
                LongtailBodyHolder longtailBodyHolder = (LongtailBodyHolder) holder;
                longtailBodyHolder.onBind(mDetailRootData.getDetail_info_list().get(position-1));
                break;

            case TYPE_TEXT  :
                LongtailTextHolder longtailTextHolder = (LongtailTextHolder) holder;
                longtailTextHolder.onBind(mDetailRootData.getDetail_info_list().get(position-1));
                break;

            case TYPE_LINK :
                LongtailLinkHolder longtailLinkHolder = (LongtailLinkHolder) holder;
                longtailLinkHolder.onBind(mDetailRootData.getDetail_info_list().get(position-1));
                break;

            // Tel is the last bound kind: TYPE_BR has no case here, so line-break rows get no bind
            // call.
            case TYPE_TEL :
                LongtailTelHolder longtailTelHolder = (LongtailTelHolder) holder;
                longtailTelHolder.onBind(mDetailRootData.getDetail_info_list().get(position-1));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header. Positions 1 to N, where N is the entry count, take their kind from
        // entry position-1. Its type string is matched case-insensitively against image, title,
        // body, link and tel. Only when none of these matches is its text compared with _BR_,
        // which chooses BR over plain text. Past N, the last row is the footer and the one before
        // it is the info row. Example with N = 4: the count is 7, rows 1 to 4 are entries 0 to 3,
        // row 5 is info and row 6 is the footer. With no data, the rows are header, info and
        // footer.
        return position == 0 ? TYPE_HEADER :
               mDetailRootData !=  null && mDetailRootData.getDetail_info_list() != null && mDetailRootData.getDetail_info_list().size() >= position ?
                        mDetailRootData.getDetail_info_list().get(position-1).getType().equalsIgnoreCase("image") ? TYPE_IMAGE :
                       mDetailRootData.getDetail_info_list().get(position-1).getType().equalsIgnoreCase("title") ? TYPE_TITLE :
                       mDetailRootData.getDetail_info_list().get(position-1).getType().equalsIgnoreCase("body") ? TYPE_BODY :
                       mDetailRootData.getDetail_info_list().get(position-1).getType().equalsIgnoreCase("link") ? TYPE_LINK :
                       mDetailRootData.getDetail_info_list().get(position-1).getType().equalsIgnoreCase("tel") ? TYPE_TEL :
                       mDetailRootData.getDetail_info_list().get(position-1).getText().equalsIgnoreCase("_BR_") ? TYPE_BR : TYPE_TEXT :
               getItemCount() == (position+1) ? TYPE_FOOTER : TYPE_INFO;
    }

    @Override
    public int getItemCount() {
        if (mDetailRootData != null && !StringUtils.checkEmpty(mDetailRootData.getAddress()) && !StringUtils.checkEmpty(mDetailRootData.getTel()) && !StringUtils.checkEmpty(mDetailRootData.getHomepage())) {

        }
        // Header, info and footer always add 3 rows to the entry count; a null root or a null list
        // counts as no entries.
        return mDetailRootData !=  null && mDetailRootData.getDetail_info_list() != null ? mDetailRootData.getDetail_info_list().size() + 3 : 3;
    }

    @Override
    public void notifyDataChange() {
        // Redraws every row, which is needed after setItem because setItem does not notify.
        notifyDataSetChanged();
    }

    @Override
    public void setItem(@NonNull DetailRootData detailRootData) {
        // Only swaps the reference; rows keep showing the old data until notifyDataChange runs.
        mDetailRootData = detailRootData;
    }
}
