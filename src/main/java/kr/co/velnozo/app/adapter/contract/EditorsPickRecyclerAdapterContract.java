/*
 * Defines the per-page recycler adapter for editors picks. The model takes content rows, a header
 * record, a like listener, and the pager position together with the liked row. The view redraws
 * all rows or one row.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.data.jackson.ContentsInfo;
import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;

public interface EditorsPickRecyclerAdapterContract {
	interface Model {
		// 데이터 추가
		void setItems(@NonNull List<ContentsInfo> items);
		// 에디터 픽 설정
		void setHeader(@NonNull DiscoverEditorsData headerData);
		// 컨텐츠 좋아요 클릭 리스너
		void setOnContentsLikeListener(@NonNull OnContentsLikeListener onContentsLikeListener);
		// Pager 포지션값 설정
		void setPagerPosition(@NonNull int position, @NonNull int likedPosition);
	}
	interface View {
		void notifyDataChange();
		void notifyDataChange(int position);
	}
}
