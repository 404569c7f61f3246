/*
 * Related-contents adapter contract: the model receives category related items and the view
 * redraws when asked.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.data.jackson.CategoryRelContents;

public interface RelativeAdapterContract {
	interface Model {
		// 데이터 추가
		void setItems(@NonNull List<CategoryRelContents> items);
	}
	interface View {
		void notifyDataChange();
	}
}
