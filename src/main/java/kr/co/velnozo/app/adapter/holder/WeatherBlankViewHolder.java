/*
 * Empty cell whose container gets a fixed size at construction; binding does nothing beyond the
 * base class.
 */
package kr.co.velnozo.app.adapter.holder;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.CommonUtils;

public class WeatherBlankViewHolder extends BaseViewHolder {

    public WeatherBlankViewHolder(ViewGroup parent, int containerWidth) {
        super(parent, R.layout.view_blank_weather);

        LinearLayout layoutContainer = (LinearLayout) itemView.findViewById(R.id.container);

        // The width comes from the caller and the height from the weekend_weather_cell_height
        // dimension; both stay fixed for the holder's life because onBind never changes them.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(containerWidth
                , CommonUtils.getPixelFromDimension(getContext(), R.dimen.weekend_weather_cell_height));

        layoutContainer.setLayoutParams(param);
    }

    @Override
    public void onBind(Object item, int position) {
        super.onBind(item, position);
    }
}
