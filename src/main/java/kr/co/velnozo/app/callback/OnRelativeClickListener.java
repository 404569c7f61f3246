/*
 * Callback passing the related item's contents number, image URL and clicked view.
 */
package kr.co.velnozo.app.callback;

import android.view.View;

/**
 * 관련 컨텐츠 클릭.
 */
public interface OnRelativeClickListener {
    void onClick(String contentsNo, String imageUrl, View view);
}
