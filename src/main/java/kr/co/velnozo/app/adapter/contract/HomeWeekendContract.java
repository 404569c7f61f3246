/*
 * Weekend adapter contract: the model takes weekend data items, and the view only needs a full
 * redraw call.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.data.jackson.WeekendData;

public interface HomeWeekendContract {
	interface Model {
		// 데이터 추가
		void setItems(@NonNull List<WeekendData> items);
	}
	interface View {
		void notifyDataChange();
	}
}
