/*
 * Declares the editors-pick adapter's model, which loads items and changes one item's like state
 * addressed by pager page and row, plus a view refresh hook.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;

public interface EditorsPickAdapterContract {
	interface Model {
		// 데이터 추가
		void setItems(@NonNull List<DiscoverEditorsData> items);
		// 데이터 갱신 (좋아요/좋아요 해제)
		void updateLike(@NonNull int pagerPosition, @NonNull int position, @NonNull boolean isLike);
	}
	interface View {
		void notifyDataChange();
	}
}
