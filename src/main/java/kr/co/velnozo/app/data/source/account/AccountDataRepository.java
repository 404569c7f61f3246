/*
 * Keeps the signed-in user's profile and my-page data in static fields and wraps each
 * account-related server call, so that its result updates that cache and local preferences before
 * it reaches the caller's callback. All callers share one instance from getInstance, and clearData
 * drops the cached user, the my-page data and the instance itself. A successful sign-in, any
 * sign-up variant and most profile edits end in refreshUserInfo, so the caller receives the
 * freshly fetched UserData rather than the raw server reply. Sign-out and withdrawal clear this
 * repository, the home and weather repositories, and every stored preference. Push settings go
 * through JPPLib using the member number that setUserInformation stores under "user_number".
 */
package kr.co.velnozo.app.data.source.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.gartetix.jpp.android.JPPLib;
import kr.co.gartetix.jpp.android.JPPLibPushOptionData;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.BaseData;
import kr.co.velnozo.app.data.jackson.IdListData;
import kr.co.velnozo.app.data.jackson.MyPageRootData;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.home.HomeDataRepository;
import kr.co.velnozo.app.data.source.weather.WeatherDataRepository;
import kr.co.velnozo.app.network.MultipartNetworkUtil;
import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

/**
 * Account Data Repository
 */
public class AccountDataRepository implements AccountRemoteDataSource {

  /**
   * Lazily created shared instance; every call to getInstance returns it until clearData sets it
   * back to null.
   */
  private static AccountDataRepository sInstance = null;
  /**
   * Cached result of the last successful user fetch; while it is non-null, getUserInformation
   * answers from it without any network call.
   */
  private static UserData sCurrentUserData = null;
  /**
   * Holds the last non-null my-page response; only getMyPageHomeInfo writes it, and nothing in
   * this class reads it back.
   */
  private static MyPageRootData sMyPageRootData = null;

  /**
   * Synchronized so that two threads calling at the same moment cannot each create their own
   * instance.
   */
  public static synchronized AccountDataRepository getInstance() {
    if (sInstance == null) {
      sInstance = new AccountDataRepository();
    }
    return sInstance;
  }

  /**
   * The fields are static, so an instance a caller already holds keeps working against the
   * now-empty cache, while the next getInstance builds a new object.
   */
  @Override
  public void clearData() {
    sCurrentUserData = null;
    sMyPageRootData = null;
    sInstance = null;
  }

  /**
   * Dropping the cache first forces getUserInformation onto the network path, so the caller always
   * gets the server's current record.
   */
  public void refreshUserInfo(@NonNull final Context context, @NonNull final NetworkCallback resultCallback) {
    sCurrentUserData = null;
    getUserInformation(context, resultCallback);
  }

  /**
   * A cache hit calls only onSuccess; onPreExecute and onPostExecute fire only when a request is
   * actually made.
   */
  @Override
  public void getUserInformation(@NonNull final Context context, @NonNull final NetworkCallback resultCallback) {
    if (sCurrentUserData != null) {
      resultCallback.onSuccess(sCurrentUserData);
    } else {
      NetworkUtil.getUserInfo(context, new NetworkCallback<UserData>() {
        @Override
        public void onSuccess(UserData response) {
          // The user is cached and persisted before the caller is told, so code reacting to
          // onSuccess already finds the new user in the cache and preferences.
          AccountDataRepository.this.setUserInformation(context, response);

          if (resultCallback != null) {
            resultCallback.onSuccess(response);
          }
        }

        @Override
        public void onError(int result, String error) {
          if (resultCallback != null) {
            resultCallback.onError(result, error);
          }
        }

        @Override
        public void onPreExecute() {
          if (resultCallback != null) {
            resultCallback.onPreExecute();
          }
        }

        @Override
        public void onPostExecute() {
          if (resultCallback != null) {
            resultCallback.onPostExecute();
          }
        }
      });
    }
  }

  /**
   * Replaces the cached user, registers its member number with JPPLib, then saves both ids to
   * preferences for later calls that have no UserData at hand.
   */
  private void setUserInformation(@NonNull Context context, @NonNull UserData userInformation) {
    sCurrentUserData = userInformation;

    // Registration receives a Handler created on the calling thread; nothing here handles its
    // messages.
    JPPLib.getInstance().registApp(sCurrentUserData.getUser_no(), new Handler());

    // Each id is written only when StringUtils.checkEmpty returns true for it; otherwise the value
    // stored earlier under that key stays.
    String encryption_user_no = sCurrentUserData.getEncryption_user_no();
    if (StringUtils.checkEmpty(encryption_user_no)) {
      ZumoSharedPreference.setString(context, "encryption_user_no", encryption_user_no);
    }

    // "user_number" is the key that updateImage, updatePushStatus and getPushStatus read as the
    // member number.
    String user_no = sCurrentUserData.getUser_no();
    if (StringUtils.checkEmpty(user_no)) {
      ZumoSharedPreference.setString(context, "user_number", user_no);
    }
  }

  /**
   * Sign-up without personal details; on success the caller's onSuccess receives UserData from a
   * follow-up user fetch, not the sign-up reply.
   */
  @Override
  public void signUp(@NonNull final Context context, @NonNull String loginType, @NonNull String loginId, @NonNull String name, @NonNull String email, @NonNull String password,
                     @NonNull String profileImage, @NonNull final NetworkCallback resultCallback) {

    NetworkUtil.signUp(context, loginType, loginId, name, email, password, profileImage, new NetworkCallback<UserData>() {
      @Override
      public void onSuccess(UserData response) {
        // The check on the encrypted member number decides the outcome: if it passes, the number
        // is saved and the user is refetched; if not, the caller gets error -101 "not user" even
        // though the request itself succeeded.
        boolean isUser = StringUtils.checkEmpty(response.getEncryption_user_no());
        if (isUser) {
          ZumoSharedPreference.setString(context, "encryption_user_no", response.getEncryption_user_no());
          // resultCallback is handed on to the refetch, so on this path the caller's onPreExecute
          // and onPostExecute hooks are also driven by the second request.
          AccountDataRepository.this.refreshUserInfo(context, resultCallback);
        } else {
          if (resultCallback != null) {
            resultCallback.onError(-101, "not user");
          }
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Sign-up that also sends birthday, gender, couple, children and an optional special code; its
   * success handling is the same as the shorter overload's.
   */
  @Override
  public void signUp(@NonNull final Context context, @NonNull String loginType, @NonNull String loginId, @NonNull String name, @NonNull String email, @Nullable String password,
                     @NonNull String birthday, @NonNull String gender, @NonNull String couple, @NonNull String children, @Nullable String specialCode,
                     @NonNull String profileImage, @NonNull final NetworkCallback resultCallback) {

    NetworkUtil.signUp(context, loginType, loginId, name, email, password, birthday, gender, couple, children, specialCode, profileImage, new NetworkCallback<UserData>() {
      @Override
      public void onSuccess(UserData response) {
        boolean isUser = StringUtils.checkEmpty(response.getEncryption_user_no());
        if (isUser) {
          ZumoSharedPreference.setString(context, "encryption_user_no", response.getEncryption_user_no());
          AccountDataRepository.this.refreshUserInfo(context, resultCallback);
        } else {
          if (resultCallback != null) {
            resultCallback.onError(-101, "not user");
          }
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Sign-up without a password argument; its reply is handled exactly as in the other two sign-up
   * methods.
   */
  @Override
  public void signUpOld(@NonNull final Context context, @NonNull String loginType, @NonNull String loginId, @NonNull String name, @NonNull String email, @NonNull String profileImage, @NonNull final NetworkCallback resultCallback) {

    NetworkUtil.signUpOld(context, loginType, loginId, name, email, profileImage, new NetworkCallback<UserData>() {
      @Override
      public void onSuccess(UserData response) {
        boolean isUser = StringUtils.checkEmpty(response.getEncryption_user_no());
        if (isUser) {
          ZumoSharedPreference.setString(context, "encryption_user_no", response.getEncryption_user_no());
          AccountDataRepository.this.refreshUserInfo(context, resultCallback);
        } else {
          if (resultCallback != null) {
            resultCallback.onError(-101, "not user");
          }
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * The BaseData reply is not inspected; any success leads to refreshUserInfo, so the caller's
   * onSuccess gets refreshed UserData instead.
   */
  @Override
  public void modifyUserInfo(@NonNull final Context context, @NonNull final String birthday, @NonNull final String gender, @NonNull final String couple, @NonNull final String children, @Nullable final String specialCode, @NonNull final NetworkCallback resultCallback) {

    NetworkUtil.modifyMemberInfo(context, birthday, gender, couple, children, specialCode, new NetworkCallback<BaseData>() {
      @Override
      public void onSuccess(BaseData response) {
        //성공일경우

        AccountDataRepository.this.refreshUserInfo(context, resultCallback);
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Removes only the encrypted member number; the cached user and "user_number" are left as they
   * are.
   */
  @Override
  public void deleteSavedAccountInfo(@NonNull Context context) {
    ZumoSharedPreference.removeKey(context, "encryption_user_no");
  }

  /**
   * Note that page goes first in the NetworkUtil call, unlike this method's parameter order.
   */
  @Override
  public void getMyPageHomeInfo(@NonNull final Context context, @NonNull String latestContentsNo, @NonNull String latestCntsNo, @NonNull int page, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.getMyPageHomeInfo(context, page, latestContentsNo, latestCntsNo, new NetworkCallback<MyPageRootData>() {
      @Override
      public void onSuccess(MyPageRootData response) {
        // A non-null reply replaces sMyPageRootData and is forwarded; a null reply produces no
        // onSuccess at all.
        if (response != null) {
          sMyPageRootData = response;
          if (resultCallback != null) {
            resultCallback.onSuccess(sMyPageRootData);
          }
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * A successful rename triggers refreshUserInfo, so the caller receives the updated UserData, not
   * the rename reply.
   */
  @Override
  public void updateMemberName(@NonNull final Context context, @NonNull String name, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.updateMemberName(context, name, new NetworkCallback<BaseData>() {
      @Override
      public void onSuccess(BaseData response) {
        AccountDataRepository.this.refreshUserInfo(context, resultCallback);
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Passes the reply through untouched and leaves the cached user as it is, since nothing here
   * changes after a password update.
   */
  @Override
  public void updatePassword(@NonNull Context context, @NonNull String currentPassword, @NonNull String newPassword, @NonNull String newRePassword, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.updatePassword(context, currentPassword, newPassword, newRePassword, new NetworkCallback() {
      @Override
      public void onSuccess(Object response) {
        if (resultCallback != null) {
          resultCallback.onSuccess(response);
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * As with the other edits, success refetches the user and delivers that UserData in place of the
   * raw reply.
   */
  @Override
  public void setSpecialCode(@NonNull final Context context, @NonNull String specialCode, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.setSpecialCode(context, specialCode, new NetworkCallback() {
      @Override
      public void onSuccess(Object response) {
        AccountDataRepository.this.refreshUserInfo(context, resultCallback);
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }



  /**
   * Uploads through MultipartNetworkUtil using the stored member number instead of the cached
   * user, so it works even when sCurrentUserData is null.
   */
  @Override
  public void updateImage(@NonNull final Context context, @NonNull String filePath, @NonNull final NetworkCallback resultCallback) {
    String user_no = ZumoSharedPreference.getString(context, "user_number");
    // On success, the current time in milliseconds is written under "profile_image_invalidate", so
    // that key holds a new value after each upload, before the caller is notified.
    MultipartNetworkUtil.upload(user_no, filePath, new NetworkCallback() {
      @Override
      public void onSuccess(Object response) {
        // Save
        ZumoSharedPreference.setString(context, "profile_image_invalidate", String.valueOf(System.currentTimeMillis()));

        // Callback
        if (resultCallback != null) {
          resultCallback.onSuccess(response);
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }


  /**
   * Clears in-memory state only: this repository's statics plus HomeDataRepository and
   * WeatherDataRepository; preferences stay untouched.
   */
  @Override
  public void clearAllRepository(@NonNull Context context) {
    clearData();
    HomeDataRepository.getInstance().clearData();
    WeatherDataRepository.getInstance().clearData();
  }

  /**
   * Logs in by email and password; the reply is handled like a sign-up reply: the encrypted member
   * number is checked and saved, then the user is refetched, or error -101 is raised.
   */
  @Override
  public void signIn(@NonNull final Context context, @NonNull String email, @NonNull String password, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.signIn(context, email, password, new NetworkCallback<UserData>() {
      @Override
      public void onSuccess(UserData response) {
        boolean isUser = StringUtils.checkEmpty(response.getEncryption_user_no());
        if (isUser) {
          ZumoSharedPreference.setString(context, "encryption_user_no", response.getEncryption_user_no());
          AccountDataRepository.this.refreshUserInfo(context, resultCallback);
        } else {
          if (resultCallback != null) {
            resultCallback.onError(-101, "not user");
          }
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Forwards the IdListData reply unchanged; no cache or preference is touched.
   */
  @Override
  public void findID(@NonNull Context context, @NonNull String name, @NonNull String birth, @NonNull String gender, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.FindId(context, name, birth, gender, new NetworkCallback<IdListData>() {
      @Override
      public void onSuccess(IdListData response) {
        if (resultCallback != null) {
          resultCallback.onSuccess(response);
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * The reply is cast to BaseData before it is forwarded; no local state changes.
   */
  @Override
  public void findPW(@NonNull Context context, @NonNull String name, @NonNull String email, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.FindPw(context, name, email, new NetworkCallback() {
      @Override
      public void onSuccess(Object response) {
        if (resultCallback != null) {
          BaseData baseData = (BaseData) response;
          resultCallback.onSuccess(baseData);
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Local state is wiped only after the server confirms sign-out; on error the cache and
   * preferences stay intact.
   */
  @Override
  public void signOut(@NonNull final Context context, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.signOut(context, new NetworkCallback() {
      // Order: repositories first, then every preference (including both stored member ids), then
      // clearData; the caller's onSuccess always receives null.
      @Override
      public void onSuccess(Object response) {
        // Clear All Repository
        AccountDataRepository.this.clearAllRepository(context);

        // Clear All shared preference
        ZumoSharedPreference.clearAll(context);

        // Clear Account data
        AccountDataRepository.this.clearData();

        if (resultCallback != null) {
          resultCallback.onSuccess(null);
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Same local cleanup as signOut, run after the server confirms the withdrawal; the caller's
   * onSuccess gets null.
   */
  @Override
  public void withDraw(@NonNull final Context context, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.withdraw(context, new NetworkCallback() {

      @Override
      public void onSuccess(Object response) {
        // Clear All Repository
        AccountDataRepository.this.clearAllRepository(context);

        // Clear All shared preference
        ZumoSharedPreference.clearAll(context);

        // Clear Account data
        AccountDataRepository.this.clearData();

        if (resultCallback != null) {
          resultCallback.onSuccess(null);
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Sends the email to the member-by-email check and forwards the reply cast to BaseData.
   */
  @Override
  public void checkMemberById(@NonNull Context context, @NonNull String email, @NonNull final NetworkCallback resultCallback) {
    NetworkUtil.checkMemberByEmail(context, email, new NetworkCallback() {
      @Override
      public void onSuccess(Object response) {
        if (resultCallback != null) {
          BaseData baseData = (BaseData) response;
          resultCallback.onSuccess(baseData);
        }
      }

      @Override
      public void onError(int result, String error) {
        if (resultCallback != null) {
          resultCallback.onError(result, error);
        }
      }

      @Override
      public void onPreExecute() {
        if (resultCallback != null) {
          resultCallback.onPreExecute();
        }
      }

      @Override
      public void onPostExecute() {
        if (resultCallback != null) {
          resultCallback.onPostExecute();
        }
      }
    });
  }

  /**
   * Writes one fixed set of option values for on and another for off, and sends the matching
   * tracking event before the save even starts.
   */
  @Override
  public void updatePushStatus(@NonNull Context context, @NonNull boolean push, @NonNull final NetworkCallback resultCallback) {
    String user_no = ZumoSharedPreference.getString(context, "user_number"); // 회원번호

    JPPLibPushOptionData jppLibPushOptionData;
    if (push) { // ON
      jppLibPushOptionData = new JPPLibPushOptionData("S", "Y", "Y", "Y", "Y", "Y", "Y", "Y", "Y", "Y", "P");
      ZumoApplication.sendGA(context.getString(R.string.ga_push_on)); // GA 전송
    } else { // OFF
      jppLibPushOptionData = new JPPLibPushOptionData("S", "N", "N", "N", "N", "N", "N", "N", "N", "N", "P");
      ZumoApplication.sendGA(context.getString(R.string.ga_push_off)); // GA 전송
    }

    // Success is judged only by msg.arg2 == 0; a null message or any other arg2 gives error -1
    // with empty text, and onPreExecute/onPostExecute are never called.
    JPPLib.getInstance().savePushOption(user_no, jppLibPushOptionData, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg != null && msg.arg2 == 0) {
          resultCallback.onSuccess(null);
        } else {
          resultCallback.onError(-1, "");
        }
      }
    });
  }

  /**
   * Reads the member's push options from JPPLib and reduces them to a single Boolean passed to
   * onSuccess.
   */
  @Override
  public void getPushStatus(@NonNull Context context, @NonNull final NetworkCallback resultCallback) {
    final String user_no = ZumoSharedPreference.getString(context, "user_number"); // 회원번호

    JPPLib.getInstance().getPushOption(user_no, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg != null && msg.arg2 == 0) {
          // On success the message object is cast to JPPLibPushOptionData, and only option4yn is
          // read through StringUtils.checkTrue.
          JPPLibPushOptionData data = (JPPLibPushOptionData) msg.obj;

          String pushYn = data.getOption4yn();
          boolean isPushOn = StringUtils.checkTrue(pushYn);
          resultCallback.onSuccess(isPushOn);
        } else {
          resultCallback.onError(-1, "");
        }
      }
    });
  }


}
