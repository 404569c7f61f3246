/*
 * Declares the account operations, from sign-up, login and profile edits to push settings and
 * sign-out, that the account repository implements. Each call reports its outcome through a
 * NetworkCallback instead of a return value.
 */
package kr.co.velnozo.app.data.source.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

/**
 * Account Data Source
 */

public interface AccountRemoteDataSource extends BaseDataSource {

  /**
   * May answer from a cached user without a request, depending on the implementation.
   */
  void getUserInformation(@NonNull Context context, @NonNull NetworkCallback resultCallback);

  /**
   * Shorter sign-up; password and profileImage may be null here, although the implementation marks
   * profileImage as non-null.
   */
  void signUp(@NonNull Context context, @NonNull String loginType, @NonNull String loginId, @NonNull String name, @NonNull String email, @Nullable String password,
              @Nullable String profileImage, @NonNull NetworkCallback resultCallback);

  /**
   * Extended sign-up with personal details; specialCode and profileImage may be null.
   */
  void signUp(@NonNull Context context, @NonNull String loginType, @NonNull String loginId, @NonNull String name,
              @NonNull String email, @Nullable String password, @NonNull String birthday, @NonNull String gender, @NonNull String couple,
              @NonNull String children, @Nullable String specialCode, @Nullable String profileImage,
              @NonNull NetworkCallback resultCallback);

  /**
   * Sign-up variant that takes no password.
   */
  void signUpOld(@NonNull Context context, @NonNull String loginType, @NonNull String loginId, @NonNull String name, @NonNull String email, @NonNull String profileImage, @NonNull NetworkCallback resultCallback);


  void modifyUserInfo(@NonNull Context context, @NonNull String birthday, @NonNull String gender, @NonNull String couple, @NonNull String children, @Nullable String specialCode, @NonNull NetworkCallback resultCallback);

  /**
   * 로컬에 저장된 암호화 회원번호 삭제
   */
  void deleteSavedAccountInfo(@NonNull Context context);

  void getMyPageHomeInfo(@NonNull Context context, @NonNull String latestContentsNo, @NonNull String latestCntsNo, @NonNull int page, @NonNull NetworkCallback resultCallback);

  void updateMemberName(@NonNull Context context, @NonNull String memberName, @NonNull NetworkCallback resultCallback);

  void updatePassword(@NonNull Context context, @NonNull String currentPassword, @NonNull String newPassword, @NonNull String newRePassword, @NonNull NetworkCallback resultCallback);

  void setSpecialCode(@NonNull Context context, @NonNull String specialCode, @NonNull NetworkCallback resultCallback);

  void updateImage(@NonNull Context context, @NonNull String filePath, @NonNull NetworkCallback resultCallback);

  /**
   * Resets in-memory repository state without touching stored preferences in the shown
   * implementation.
   */
  void clearAllRepository(@NonNull Context context);

  void signIn(@NonNull Context context, @NonNull String email, @NonNull String password, @NonNull NetworkCallback resultCallback);

  void findID(@NonNull Context context, @NonNull String name, @NonNull String birth, @NonNull String gender, @NonNull NetworkCallback resultCallback);

  void findPW(@NonNull Context context, @NonNull String name, @NonNull String email, @NonNull NetworkCallback resultCallback);

  void signOut(@NonNull Context context, @NonNull NetworkCallback resultCallback);

  void withDraw(@NonNull Context context, @NonNull NetworkCallback resultCallback);

  void checkMemberById(@NonNull Context context, @NonNull String email, @NonNull NetworkCallback resultCallback);

  /**
   * push selects between the on and off option sets; as a primitive it can never be null.
   */
  void updatePushStatus(@NonNull Context context, @NonNull boolean push, @NonNull NetworkCallback resultCallback);

  void getPushStatus(@NonNull Context context, @NonNull NetworkCallback resultCallback);
}
