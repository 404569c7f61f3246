/*
 * Callback carrying the clicked interest tag's data and its list position.
 */
package kr.co.velnozo.app.callback;

import kr.co.velnozo.app.data.jackson.InterestInfoData;

/**
 * 관심 태그 클릭.
 */
public interface OnInterestTagClickListener {
    void onClick(InterestInfoData interestInfoData, int position);
}
