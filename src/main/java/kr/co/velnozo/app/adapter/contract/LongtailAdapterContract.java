/*
 * Long-tail adapter contract: the model receives a title, a subtitle and image items, and the view
 * redraws on demand.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.data.jackson.ContentsImage;

public interface LongtailAdapterContract {
	interface Model {
		// 타이틀 셋팅
		void setTitles(@NonNull String title, @NonNull String subTitlte);
		// 데이터 추가
		void setItems(@NonNull List<ContentsImage> items);
	}

	interface View {
		void notifyDataChange();
	}
}
