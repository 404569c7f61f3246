package kr.co.velnozo.app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;

import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.callback.OnTutorialSkipListener;
import kr.co.velnozo.app.data.CustomDate;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.data.jackson.NoticeData;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.network.NetworkConfig;
import kr.co.velnozo.app.screen.IntroActivity;
import kr.co.velnozo.app.screen.account.LoginActivity;
import kr.co.velnozo.app.screen.account.UnWelcomeActivity;
import kr.co.velnozo.app.screen.account.WelcomeActivity;
import kr.co.velnozo.app.screen.account.find_id.FindIDActivity;
import kr.co.velnozo.app.screen.account.find_pw.FindPWActivity;
import kr.co.velnozo.app.screen.account.information.ProfileInputActivity;
import kr.co.velnozo.app.screen.account.information.RequiredInfoActivity;
import kr.co.velnozo.app.screen.account.sign_in.SignInActivity;
import kr.co.velnozo.app.screen.account.sign_up.SignUpActivity;
import kr.co.velnozo.app.screen.category.CategoryDetailActivity;
import kr.co.velnozo.app.screen.detail.DetailActivity;
import kr.co.velnozo.app.screen.detail.WebViewActivity;
import kr.co.velnozo.app.screen.editor.EditorsPickActivity;
import kr.co.velnozo.app.screen.home.HomeActivity;
import kr.co.velnozo.app.screen.location.LocationSelectActivity;
import kr.co.velnozo.app.screen.my.ChangeNameActivity;
import kr.co.velnozo.app.screen.my.ChangePasswordActivity;
import kr.co.velnozo.app.screen.my.ChangeProfileActivity;
import kr.co.velnozo.app.screen.my.ModifyUserInfoActivity;
import kr.co.velnozo.app.screen.my.MyPageActivity;
import kr.co.velnozo.app.screen.my.SpecialCodeActivity;
import kr.co.velnozo.app.screen.notice.NoticeActivity;
import kr.co.velnozo.app.screen.notice.NoticeDetailActivity;
import kr.co.velnozo.app.screen.search.CalendarActivity;
import kr.co.velnozo.app.screen.search.SearchActivity;
import kr.co.velnozo.app.screen.setting.SettingActivity;
import kr.co.velnozo.app.screen.tag.InterestTagActivity;
import kr.co.velnozo.app.screen.tag.TagActivity;
import kr.co.velnozo.app.screen.tutorial.TutorialActivity;

/**
 * Stateless navigation helpers: each starts one screen with the extras and request code the
 * receiving screen (and the caller's onActivityResult) reads.
 */
public class ActivityUtils {

  private ActivityUtils() {
  }

  /**
   * 공유 요소 전환과 함께 로그인 액티비티로 이동합니다.
   *
   * @param activity    현재 activity
   * @param accountView 공유 요소 뷰
   * @param threeView   공유 요소 뷰
   * @param emptyView   공유 요소 뷰
   */
  public static void startLoginActivity(@NonNull Activity activity,
                                 @NonNull View accountView,
                                 @NonNull View threeView,
                                 @NonNull View emptyView) {

    Intent intent = new Intent(activity, LoginActivity.class);
    // 이 기능은 안드로이드 5.x 이상에서만 지원합니다.
    if (Build.VERSION.SDK_INT >= 21) {
      // Each shared view must already have a transition name. That name pairs it with the matching
      // view in the started activity.
      Pair<View, String> accountPair = Pair.create(accountView, accountView.getTransitionName());
      Pair<View, String> threePair = Pair.create(threeView, threeView.getTransitionName());
      Pair<View, String> emptyPair = Pair.create(emptyView, emptyView.getTransitionName());
      ActivityOptionsCompat options =
              ActivityOptionsCompat.makeSceneTransitionAnimation(activity, accountPair, threePair, emptyPair);

      activity.startActivity(intent, options.toBundle());

    } else {
      activity.startActivity(intent);
    }
  }

  /**
   * 홈 화면으로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public static void startHomeActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, HomeActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 로그인 액티비티로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public static void startSignInActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, SignInActivity.class);
    // The result comes back to the caller's onActivityResult tagged 3002, so the caller must check
    // for this same code.
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_SIGN_IN);
  }

  /**
   * 회원가입 액티비티로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public static void startSignUpActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, SignUpActivity.class);
    // LoginActivity reads the sign-up result under 3003.
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_SIGN_UP);
  }

  /**
   * 아이디 찾기 액티비티로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public static void startFindIdActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, FindIDActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 비밀번호 찾기 액티비티로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public static void startFindPWActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, FindPWActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 기입이 필요한 유저 정보를 작성할 수 있는 엑티비티로 이동합니다.
   *
   * @param activity             현재 activity
   * @param salesMethod          로그인 수단
   * @param salesId              고객 아이디
   * @param salesEmail           고객 이메일
   * @param salesName            고객 이름
   * @param salesProfileImageUrl 프로필 사진
   */
  public static void startRequiredInfoActivity(@NonNull Activity activity,
                                        @NonNull String salesMethod,
                                        @NonNull String salesId,
                                        @Nullable String salesEmail,
                                        @Nullable String salesName,
                                        @Nullable String salesProfileImageUrl) {

    Intent intent = new Intent(activity, RequiredInfoActivity.class);
    // These keys must match the ones RequiredInfoActivity reads. Email, name and image URL may be
    // null, and such extras are then read back as null.
    intent.putExtra("intent_login_type", salesMethod);
    intent.putExtra("intent_login_id", salesId);
    intent.putExtra("intent_login_email", salesEmail);
    intent.putExtra("intent_login_name", salesName);
    intent.putExtra("intent_login_profile_image", salesProfileImageUrl);
    // RequiredInfoActivity returns the profile-input result, which LoginActivity reads under 3006.
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_PROFILE_INPUT);
  }


  /**
   * 홈 화면으로 돌아가며 그 위의 화면(상세 등)을 모두 닫습니다.
   */
  public static void startHomeWithNoHistory(@NonNull Activity activity) {
    Intent intent = new Intent(activity, HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    activity.startActivity(intent);
  }

  /**
   * 앱을 처음(인트로)부터 다시 시작합니다. 기존 화면은 모두 닫힙니다 (로그아웃, 계정 오류).
   */
  public static void startIntroActivity(@NonNull Activity activity) {
    Intent intent = new Intent(activity, IntroActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
  }

  /**
   * 회원 정보(생일, 성별 등) 입력 화면. 이미 가입한 회원(UserData)의 정보를 채웁니다.
   */
  public static void startProfileInputActivity(@NonNull Activity activity, @NonNull UserData userData) {
    Intent intent = new Intent(activity, ProfileInputActivity.class);
    intent.putExtra("intent_user_data", userData);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_PROFILE_INPUT);
  }

  /**
   * 회원 정보 입력 화면. 가입에 쓸 로그인 정보를 넘깁니다.
   */
  public static void startProfileInputActivity(@NonNull Activity activity, String loginType, String loginId, String email,
                                               String name, String password, String profileImage) {
    Intent intent = new Intent(activity, ProfileInputActivity.class);
    intent.putExtra("intent_login_type", loginType);
    intent.putExtra("intent_login_id", loginId);
    intent.putExtra("intent_login_email", email);
    intent.putExtra("intent_login_name", name);
    intent.putExtra("intent_login_password", password);
    intent.putExtra("intent_login_profile_image", profileImage);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_PROFILE_INPUT);
  }

  /**
   * 가입 환영 화면. fromMy 이면 닫힐 때 홈으로 가지 않습니다.
   */
  public static void startWelcomeActivity(@NonNull Activity activity, String group, boolean fromMy) {
    Intent intent = new Intent(activity, WelcomeActivity.class);
    intent.putExtra("intent_special_group", group);
    intent.putExtra("intent_special_from_my", fromMy);
    activity.startActivity(intent);
  }

  /**
   * 탈퇴 후 작별 화면.
   */
  public static void startUnWelcomeActivity(@NonNull Activity activity) {
    Intent intent = new Intent(activity, UnWelcomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
  }

  /**
   * 컨텐츠 상세 화면 (슬라이드 인). 결과(3010)로 position 과 좋아요 상태가 돌아옵니다.
   */
  public static void startDetailActivity(@NonNull Activity activity, String contentsNo, boolean homeAble, int position) {
    startDetailActivity(activity, contentsNo, null, null, homeAble, position);
  }

  /**
   * 컨텐츠 상세 화면. sharedView 에 transitionName 이 있으면 그 뷰를 공유 요소로 전환하고, 없으면 슬라이드 인.
   */
  public static void startDetailActivity(@NonNull Activity activity, String contentsNo, @Nullable String imageUrl,
                                         @Nullable View sharedView, boolean homeAble, int position) {
    Intent intent = new Intent(activity, DetailActivity.class);
    intent.putExtra("intent_contents_number", contentsNo);
    intent.putExtra("intent_image_url", imageUrl);
    intent.putExtra("intent_homeable", homeAble);
    intent.putExtra("intent_position", position);

    if (Build.VERSION.SDK_INT >= 21 && sharedView != null && sharedView.getTransitionName() != null) {
      intent.putExtra("intent_animate", true);
      ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
              sharedView, sharedView.getTransitionName());
      activity.startActivityForResult(intent, Constants.RESULT_AFTER_DETAIL, options.toBundle());
    } else {
      // BaseActivity slides the detail screen in only for an explicit false.
      intent.putExtra("intent_animate", false);
      activity.startActivityForResult(intent, Constants.RESULT_AFTER_DETAIL);
    }
  }

  /**
   * 앱 내 브라우저.
   */
  public static void startWebView(@NonNull Activity activity, String url, boolean shareable) {
    Intent intent = new Intent(activity, WebViewActivity.class);
    intent.putExtra("intent_url", url);
    intent.putExtra("intent_shareable", shareable);
    activity.startActivity(intent);
  }

  /**
   * 약관(1), 개인정보 처리방침(2), 서비스 소개(3) 페이지를 앱 내 브라우저로 엽니다.
   */
  public static void startHtmlActivity(@NonNull Activity activity, int type) {
    String path;
    switch (type) {
      case Constants.CONDITION:
        path = Constants.CONDITION_URL;
        break;
      case Constants.INTRODUCE:
        path = Constants.INTRODUCE_URL;
        break;
      case Constants.TERMS:
      default:
        path = Constants.TERMS_URL;
        break;
    }
    startWebView(activity, NetworkConfig.ZUMO_MAIN_URL + path, false);
  }

  /**
   * 컨텐츠 공유 주소를 시스템 공유 창으로 보냅니다 (예: 컨텐츠 12 -> .../sharedInfoNew/A12/Y).
   */
  public static void startShareActivity(@NonNull Activity activity, @NonNull DetailRootData detailRootData) {
    String url = (detailRootData.isEvent_YN() ? NetworkConfig.ZUMO_SHARE_EVENT_URL : NetworkConfig.ZUMO_SHARE_URL)
            + "A" + detailRootData.getContents_no() + "/Y";
    startShare(activity, detailRootData.getTitle(), detailRootData.getTitle() + "\n" + url);
  }

  /**
   * 주소를 시스템 공유 창으로 보냅니다.
   */
  public static void startShareActivity(@NonNull Activity activity, String url) {
    startShare(activity, null, url);
  }

  private static void startShare(Activity activity, String subject, String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    if (subject != null) {
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    }
    intent.putExtra(Intent.EXTRA_TEXT, text);
    activity.startActivity(Intent.createChooser(intent, null));
  }

  /**
   * 컨텐츠를 메일로 보냅니다: 제목은 컨텐츠 제목, 본문은 공유 주소 (isHtml 이면 링크로).
   */
  public static void shareEmail(@NonNull Activity activity, @NonNull DetailRootData detailRootData, String url, boolean isHtml) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_SUBJECT, detailRootData.getTitle());
    if (isHtml) {
      intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<a href=\"" + url + "\">" + url + "</a>"));
    } else {
      intent.putExtra(Intent.EXTRA_TEXT, url);
    }
    activity.startActivity(Intent.createChooser(intent, null));
  }

  /**
   * 만들어진 Intent (전화 걸기, 브라우저 등) 를 그대로 시작합니다.
   */
  public static void startIntent(@NonNull Activity activity, @NonNull Intent intent) {
    activity.startActivity(intent);
  }

  /**
   * ACTION_VIEW 로 주소(마켓 등)를 엽니다.
   */
  public static void startActionView(@NonNull Activity activity, @NonNull String uri) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
  }

  public static void startSearchActivity(@NonNull Activity activity, boolean homeAble) {
    startSearchActivity(activity, null, homeAble);
  }

  /**
   * 검색 화면. keyword 가 있으면 바로 검색합니다.
   */
  public static void startSearchActivity(@NonNull Activity activity, @Nullable String keyword, boolean homeAble) {
    Intent intent = new Intent(activity, SearchActivity.class);
    intent.putExtra("intent_keyword", keyword);
    intent.putExtra("intent_homeable", homeAble);
    activity.startActivity(intent);
  }

  /**
   * 지역 선택. 결과(3004)로 intent_area_no, intent_area_title 이 돌아옵니다.
   */
  public static void startLocationSelectActivity(@NonNull Activity activity, String areaNo) {
    Intent intent = new Intent(activity, LocationSelectActivity.class);
    intent.putExtra("intent_area_no", areaNo);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_SELECT_LOCATION);
  }

  /**
   * 날짜 선택. 결과(3005)로 intent_time_set (CustomDate 목록) 이 돌아옵니다.
   */
  public static void startCalendarActivity(@NonNull Activity activity, @Nullable ArrayList<CustomDate> selectedDates) {
    Intent intent = new Intent(activity, CalendarActivity.class);
    intent.putParcelableArrayListExtra("intent_selected_dates", selectedDates);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_SELECT_TIME);
  }

  /**
   * 튜토리얼. 이미 본 종류(설정 값 "OK")이면 띄우지 않고 listener 에 onSkip(true) 를 알립니다.
   */
  public static void startTutorialActivity(@NonNull Activity activity, @NonNull String type,
                                           @Nullable OnTutorialSkipListener listener) {
    if ("OK".equals(ZumoSharedPreference.getString(activity, type))) {
      if (listener != null) {
        listener.onSkip(true);
      }
      return;
    }
    Intent intent = new Intent(activity, TutorialActivity.class);
    intent.putExtra("intent_tutorial_type", type);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_TUTORIAL);
  }

  /**
   * 관심 태그별 컨텐츠. position 의 태그가 먼저 선택됩니다.
   */
  public static void startInterestTag(@NonNull Activity activity, ArrayList<InterestInfoData> interestInfoData, int position) {
    Intent intent = new Intent(activity, InterestTagActivity.class);
    intent.putParcelableArrayListExtra("intent_interest_info", interestInfoData);
    intent.putExtra("intent_position", position);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_MY_TAG);
  }

  public static void startTagActivity(@NonNull Activity activity) {
    activity.startActivityForResult(new Intent(activity, TagActivity.class), Constants.RESULT_AFTER_CHANGE_TAG);
  }

  public static void startModifyUserInfoActivity(@NonNull Activity activity) {
    activity.startActivityForResult(new Intent(activity, ModifyUserInfoActivity.class), Constants.RESULT_AFTER_MODIFY_USER_INFO);
  }

  /**
   * 이름 변경. 결과(3007)로 바뀐 이름(intent_login_name)이 돌아옵니다.
   */
  public static void startChangeNameActivity(@NonNull Activity activity, String name) {
    Intent intent = new Intent(activity, ChangeNameActivity.class);
    intent.putExtra("intent_login_name", name);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_CHANGE_USER_NAME);
  }

  public static void startChangePasswordActivity(@NonNull Activity activity) {
    activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
  }

  public static void startChangeProfileActivity(@NonNull Activity activity) {
    activity.startActivityForResult(new Intent(activity, ChangeProfileActivity.class), Constants.RESULT_AFTER_CHANGE_PROFILE);
  }

  public static void startSetSpecialCodeActivity(@NonNull Activity activity) {
    activity.startActivityForResult(new Intent(activity, SpecialCodeActivity.class), Constants.RESULT_AFTER_SPECIAL_CODE);
  }

  /**
   * 마이 페이지. toLike 이면 좋아요 목록으로 스크롤합니다.
   */
  public static void startMyPageActivity(@NonNull Activity activity, boolean toLike) {
    Intent intent = new Intent(activity, MyPageActivity.class);
    intent.putExtra("intent_to_like", toLike);
    activity.startActivity(intent);
  }

  /**
   * 설정 화면. push 는 현재 푸시 수신 상태입니다.
   */
  public static void startSetting(@NonNull Activity activity, boolean push) {
    Intent intent = new Intent(activity, SettingActivity.class);
    intent.putExtra("intent_push", push);
    activity.startActivity(intent);
  }

  public static void startNoticeActivity(@NonNull Activity activity) {
    activity.startActivity(new Intent(activity, NoticeActivity.class));
  }

  public static void startNoticeDetailActivity(@NonNull Activity activity, NoticeData noticeData) {
    Intent intent = new Intent(activity, NoticeDetailActivity.class);
    intent.putExtra("intent_notice_data", noticeData);
    activity.startActivity(intent);
  }

  /**
   * 에디터 추천 화면. position 의 추천부터 보여 줍니다.
   */
  public static void startEditorsPickActivity(@NonNull Activity activity, ArrayList<DiscoverEditorsData> editorsData, int position) {
    Intent intent = new Intent(activity, EditorsPickActivity.class);
    intent.putParcelableArrayListExtra("intent_editors_data", editorsData);
    intent.putExtra("intent_position", position);
    activity.startActivity(intent);
  }

  public static void startCateogryDetailActivity(@NonNull Activity activity, String title, String categoryNo) {
    Intent intent = new Intent(activity, CategoryDetailActivity.class);
    intent.putExtra("intent_category_title", title);
    intent.putExtra("intent_category_no", categoryNo);
    activity.startActivity(intent);
  }

  /**
   * 갤러리에서 사진을 고릅니다. 결과는 3009.
   */
  public static void pickImage(@NonNull Activity activity) {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.setType("image/*");
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_PICK_IMAGE);
  }
}
