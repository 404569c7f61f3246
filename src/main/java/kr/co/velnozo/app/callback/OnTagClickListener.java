/*
 * Callback receiving the clicked tag as InterestInfoData, with no list position.
 */
package kr.co.velnozo.app.callback;

import kr.co.velnozo.app.data.jackson.InterestInfoData;

/**
 * 태그 클릭.
 */
public interface OnTagClickListener {
    void onClick(InterestInfoData interestInfoData);
}
