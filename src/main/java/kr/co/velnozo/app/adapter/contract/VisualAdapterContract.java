/*
 * Visual adapter contract: the model takes ContentsDpenVisual items and the view is told to redraw
 * after they change.
 */
package kr.co.velnozo.app.adapter.contract;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.data.jackson.ContentsDpenVisual;

public interface VisualAdapterContract {
	interface Model {
		void setItems(@NonNull List<ContentsDpenVisual> items);
	}

	interface View {
		void notifyDataChange();
	}
}
