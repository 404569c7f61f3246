/*
 * My-page adapter contract. The model takes user info, the page data with a flag for another
 * user's page, and item deletions. The view redraws all rows or removes one.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.MyPageRootData;
import kr.co.velnozo.app.data.jackson.UserData;

public interface MyPageAdapterContract {
	interface Model {
		// 사용자 정보 추가
		void setUserInfo(@NonNull UserData userInfo);
		// 마이 페이지 사용자 정보 추가
		void setMyInfo(@NonNull MyPageRootData myPageRootData, @NonNull boolean isLoadOtherUserPage);
		// 아이템 삭제
		void deleteItem(@NonNull int likePosition);
	}
	interface View {
		void notifyDataChange();
		void notifyDataRemove(@NonNull int removePosition);
	}
}
