package kr.co.velnozo.app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

import kr.co.velnozo.app.screen.account.LoginActivity;
import kr.co.velnozo.app.screen.account.find_id.FindIDActivity;
import kr.co.velnozo.app.screen.account.find_pw.FindPWActivity;
import kr.co.velnozo.app.screen.account.information.RequiredInfoActivity;
import kr.co.velnozo.app.screen.account.sign_in.SignInActivity;
import kr.co.velnozo.app.screen.account.sign_up.SignUpActivity;
import kr.co.velnozo.app.screen.home.HomeActivity;

/**
 * Stateless holder of navigation helpers. The single instance is created eagerly at class load, so
 * getInstance never returns null.
 */
public class ActivityUtil {

  private static final ActivityUtil ourInstance = new ActivityUtil();

  public static ActivityUtil getInstance() {
    return ourInstance;
  }

  private ActivityUtil() {
  }

  /**
   * 공유 요소 전환과 함께 로그인 액티비티로 이동합니다.
   *
   * @param activity    현재 activity
   * @param accountView 공유 요소 뷰
   * @param threeView   공유 요소 뷰
   * @param emptyView   공유 요소 뷰
   */
  public void startLoginActivity(@NonNull Activity activity,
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
  public void startHomeActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, HomeActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 로그인 액티비티로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public void startSignInActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, SignInActivity.class);
    // The result comes back to the caller's onActivityResult tagged 3002, so the caller must check
    // for this same code.
    activity.startActivityForResult(intent, 3002);
  }

  /**
   * 회원가입 액티비티로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public void startSignUpActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, SignUpActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 아이디 찾기 액티비티로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public void startFindIdActivity(@NonNull Activity activity) {

    Intent intent = new Intent(activity, FindIDActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 비밀번호 찾기 액티비티로 이동합니다.
   *
   * @param activity 현재 activity
   */
  public void startFindPWActivity(@NonNull Activity activity) {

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
  public void startRequiredInfoActivity(@NonNull Activity activity,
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
    activity.startActivity(intent);
  }
}
