package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import kr.co.velnozo.app.data.CustomDate;

public interface CalendarPagerContract {
	interface Model {
		// 데이터 추가
		void setDate(@NonNull CustomDate dateInformation);
		// 선택된 아이템 리턴
		ArrayList<CustomDate> getSelectedItem();
		// 선택 날짜 초기화 설정
		void setSelectedDefaultItems(ArrayList<CustomDate> items);
		// 갱신될 위치에 맞는 데이터 셋팅
		CustomDate getPagerDates(int position);
	}
	interface View {
		void notifyDataChange();
	}
}
