/*
 * Callback passing the clicked weekend card's WeekendData together with its view.
 */
package kr.co.velnozo.app.callback;

import android.view.View;

import kr.co.velnozo.app.data.jackson.WeekendData;

/**
 * 이번 주말 카드 클릭.
 */
public interface OnWeekendClickListener {
    void onClick(WeekendData weekendData, View view);
}
