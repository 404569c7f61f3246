/*
 * Pairs a setter for one detail record with the refresh call the adapter's view side must provide.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.DetailRootData;

public interface DetailAdapterContract {
	interface Model {
		void setItem(@NonNull DetailRootData item);
	}
	interface View {
		void notifyDataChange();
	}
}
