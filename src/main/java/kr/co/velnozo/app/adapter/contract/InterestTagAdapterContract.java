/*
 * Tag adapter contract whose model loads interest entries and marks one position as selected, with
 * a view refresh hook.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import kr.co.velnozo.app.data.jackson.InterestInfoData;

public interface InterestTagAdapterContract {
	interface Model {
		// 데이터 추가
		void setItems(@NonNull ArrayList<InterestInfoData> items);
		// 선택된 아이템 셋팅
		void selectItem(@NonNull int position);
	}
	interface View {
		void notifyDataChange();
	}
}
