/*
 * Splits the category detail adapter into a Model side that takes content items, a like-click
 * listener and a total item count, and a View side that redraws every row or a single row.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.data.jackson.ContentsInfo;

public interface CategoryDetailAdapterContract {
	interface Model {
		// 데이터 추가
		void setItems(@NonNull List<ContentsInfo> items);
		// 컨텐츠 좋아요 클릭 리스너
		void setOnContentsLikeListener(@NonNull OnContentsLikeListener onContentsLikeListener);
		// 전체 아이템 개수 설정
		void setTotalItemCount(@NonNull int totalItemCount);
	}
	interface View {
		void notifyDataChange();
		void notifyDataChange(@NonNull int likePosition);
	}
}
