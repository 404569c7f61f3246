/*
 * Lets the home base adapter pass permission results to its model and have its view scroll, or
 * reload the discover and weekend sections.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

public interface HomeBaseContract {
	interface Model {
		void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
	}

	interface View {
		void scrollToPosition(int position);
		void refreshDiscover();
		void refreshWeekend();
	}
}
