/*
 * Describes the interest list adapter. The model takes a header title and count, a user number,
 * content items and a like listener. The view redraws everything or a single deleted position.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.callback.OnContentsLikeListener;
import kr.co.velnozo.app.data.jackson.ContentsInfo;

public interface InterestAdapterContract {
	interface Model {
		// 타이틀 및 카운트 셋팅
		void setHeaderInformation(@NonNull String title, @NonNull int count);
		void setUserInformation(@NonNull String user_no);
		// 데이터 추가
		void setItems(@NonNull List<ContentsInfo> items);
		// 컨텐츠 좋아요 클릭 리스너
		void setOnContentsLikeListener(@NonNull OnContentsLikeListener onContentsLikeListener);
	}
	interface View {
		void notifyDataChange();
		void notifyDataChange(@NonNull int deletePosition);
	}
}
