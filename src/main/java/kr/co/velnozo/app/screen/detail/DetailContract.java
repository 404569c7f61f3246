package kr.co.velnozo.app.screen.detail;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.DetailRootData;

/**
 * The view only renders, while the presenter loads content and handles like, share, navigation and
 * results.
 */
public interface DetailContract {

    /**
     * setContentsData's home flag shows or hides the home button. likeFailed asks the view to undo
     * the like toggle.
     */
    interface View extends BaseView<Presenter> {
        /**
         * 메인 컨텐츠 데이터들을 화면에 세팅합니다.
         *
         * @param detailRootData 컨텐츠 데이터
         */
        void setContentsData(@NonNull final DetailRootData detailRootData, @NonNull final boolean isHomeAble);

        /**
         * 헤더이미지를 설정합니다.
         *
         * @param headerImage 헤더 이미지
         */
        void setHeaderImage(@NonNull String headerImage);

        /**
         * 라이크 실패
         */
        void likeFailed();
    }

    /**
     * DetailActivity calls getContentsData with its launch intent in onCreate, then forwards
     * clicks, like changes and activity results.
     */
    interface Presenter extends BasePresenter {
        /**
         * 컨텐츠 데이터를 수신한다.
         *
         * @param intent 수신 인텐트
         */
        void getContentsData(@NonNull final Intent intent);

        /**
         * 공유하기
         */
        void share();

        /**
         * 좋아요 설정한다.
         *
         * @param isLike 좋아요 설정여부
         */
        void setLike(final boolean isLike);

        /**
         * 클릭 이벤트를 처리한다.
         *
         * @param view 클릭 뷰
         */
        void onClick(final android.view.View view);

        /**
         * 홈으로 가면서 디테일 삭제
         */
        void goHomeAndClearDetail();

        /**
         * OnActivityResult
         *
         * @param requestCode requestCode
         * @param resultCode resultCode
         * @param data data
         */
        void onActivityResult(final int requestCode, final int resultCode, final Intent data);
    }
}
