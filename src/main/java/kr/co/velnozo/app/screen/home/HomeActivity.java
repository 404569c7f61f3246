/*
 * Runs the home screen: a two-page pager switched by two top tabs with a sliding cursor, plus a
 * side drawer holding a profile header, a banner, a push on/off switch and menu entries. onCreate
 * computes the cursor offsets, binds the views, creates the HomePresenter and then asks it for
 * menu data. The presenter answers through the HomeContract.View callbacks (setProfile,
 * setMenuInfo, setPushInfo, setPopUpInfo, failUpdatePush). The push switch keeps its on/off value
 * in the push image view's tag, and mPushEnable mirrors that value. On first entry the push
 * consent dialog comes before the tutorial, and the event popup is requested only after the
 * tutorial reports back.
 */
package kr.co.velnozo.app.screen.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.adapter.HomeBaseAdapter;
import kr.co.velnozo.app.callback.OnTutorialSkipListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.custom.FixedSpeedScroller;
import kr.co.velnozo.app.custom.ResizeAnimation;
import kr.co.velnozo.app.data.jackson.HomeMenuInfoData;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;
import kr.co.velnozo.app.widget.NonSwipeableViewpager;
import kr.co.velnozo.app.widget.PopUpDialog;

/**
 * Acts both as the presenter's view and as the shared click handler for the drawer entries and the
 * header buttons.
 */
public class HomeActivity extends BaseActivity implements HomeContract.View, View.OnClickListener {
	// animation
	private int mOffset1;
	private int mOffset2;

	private DrawerLayout mDrawerLayout;
	private HomePresenter mPresenter;

	private ImageView mImageViewAnim;
	private ImageView mImageViewWeekend;
	private ImageView mImageViewDiscover;

	private NonSwipeableViewpager mNonSwipeableViewpager;

	// Header
	private ImageView mImageViewProfile;
	private ImageView mImageViewBanner;
	private ImageView mImageViewPush;
	private ImageView mImageViewPushBack;
	private ImageView mImageViewNoticeNew;
	private RelativeLayout mLayoutPush;
	private CustomTextView mTextViewName;
	private CustomTextView mTextViewSpecial;

	// Drawer Menu
	private LinearLayout mLayoutHome;
	private LinearLayout mLayoutSearch;
	private LinearLayout mLayoutLike;
	private LinearLayout mLayoutSetting;
	private LinearLayout mLayoutNotice;
	private LinearLayout mLayoutRecommend;

	/**
	 * Mirrors the boolean in mImageViewPush's tag. setPushOn writes it on every redraw, and the
	 * settings screen is opened with it.
	 */
	private boolean mPushEnable = false;
	/**
	 * Set by the first back press and cleared 2000 ms later. A second press inside that window
	 * exits.
	 */
	private boolean mBackward;

	@Override
	protected ActivityTransitionType getTransitionType() {
		return ActivityTransitionType.NONE;
	}

	@Override
	protected ToolBarType getToolbarType() {
		return ToolBarType.NONE;
	}

	@Override
	protected int getContentViewResource() {
		return R.layout.activity_home;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Places the cursor centred under each tab, assuming the two tabs are centred on the
		// screen. For example, with a screen width of 1080, a tab width of 300 and a cursor width
		// of 100: (1080 - 600) / 2 = 240 is the first tab's left edge, and 240 + (300 - 100) / 2 =
		// 340 gives mOffset1. mOffset2 is 340 + 300 = 640.
		int padding = (CommonUtils.getScreenWidth(getApplicationContext()) - CommonUtils.getPixelFromDimension(getApplicationContext(), R.dimen.home_tab_width) * 2) / 2;
		padding += (CommonUtils.getPixelFromDimension(getApplicationContext(), R.dimen.home_tab_width) - CommonUtils.getPixelFromDimension(getApplicationContext(), R.dimen.home_cursor_width)) / 2;

		mOffset1 = padding;
		mOffset2 = padding + CommonUtils.getPixelFromDimension(getApplicationContext(), R.dimen.home_tab_width);

		// initialize must run first because it creates mPresenter, which getMenuInfo below uses.
		// initializeGNB must run before setPushPopUp, whose handlers draw into mImageViewPush.
		initialize();
		initializeGNB();

		setPushPopUp();
		mPresenter.getMenuInfo();

		// Must follow the offset setup, since it moves the cursor to mOffset1.
		calibrateTab();
	}

	private void test() {
		String info = "쏘카 3시간 무료쿠폰 즉.석.당.첨. 이번주말\n" +
						"ZUMO X 쏘카와 드라이브 떠나용=33";

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_notification_remote);
		contentView.setTextViewText(R.id.message_textView, info);
		contentView.setTextViewText(R.id.date_textView, StringUtils.getCurrentNotificationTime());

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, null)
						.setSmallIcon(R.mipmap.logo2)
						.setTicker(info)
						.setPriority(Notification.PRIORITY_MAX)
						.setAutoCancel(true)
						.setCustomContentView(contentView);

		String alarmInfo = "V";
		if ("V".equals(alarmInfo)) {
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			mBuilder.setVibrate(new long[]{0, 2000});
		} else if ("S".equals(alarmInfo)) {
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		} else if ("N".equals(alarmInfo)) {
			mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		}

		NotificationManager mNotifyManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyManager.notify(1, mBuilder.build());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The profile and push state are fetched again on every resume, so changes made on other
		// screens show up when the user returns.
		mPresenter.updateProfile();
		mPresenter.getPushInfo();

		// Page 0 is the weekend tab and page 1 is the discover tab. The event string sent matches
		// the page currently shown.
		if (mNonSwipeableViewpager.getCurrentItem() == 0) {
			ZumoApplication.sendGA(getString(R.string.ga_home_this_weekend));
		} else {
			ZumoApplication.sendGA(getString(R.string.ga_home_discover));
		}
	}

	@Override
	public void onBackPressed() {

		// An open drawer takes the back press first. Only with the drawer closed does the
		// two-press exit apply.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			if (mBackward) {
				super.onBackPressed();
			} else {
				mBackward = true;
				showToast(getString(R.string.exit_message));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mBackward = false;
					}
				}, 2000);
			}
		}
	}

	private void setSpeedScroller() {
		try {
			// Uses reflection to swap ViewPager's private scroller for a FixedSpeedScroller, which
			// changes how fast setCurrentItem animates. If the field is missing or inaccessible,
			// the stack trace is printed and the default scroller stays in place.
			Field viewPager = ViewPager.class.getDeclaredField("mScroller");
			viewPager.setAccessible(true);
			FixedSpeedScroller viewPagerScroller = new FixedSpeedScroller(mNonSwipeableViewpager.getContext());
			viewPager.set(mNonSwipeableViewpager, viewPagerScroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 변수 선언 및 리스너
	 * */
	private void initialize() {
		// A single adapter instance is given to the pager and passed twice to the presenter. The
		// presenter and the pages therefore act on the same fragments.
		HomeBaseAdapter baseAdapter = new HomeBaseAdapter(getSupportFragmentManager());

		mImageViewAnim = (ImageView) findViewById(R.id.anim_imageView);

		mImageViewWeekend = (ImageView) findViewById(R.id.weekend_imageView);
		mImageViewDiscover = (ImageView) findViewById(R.id.discover_imageView);

		findViewById(R.id.menu_imageButton).setOnClickListener(this);
		findViewById(R.id.search_imageButton).setOnClickListener(this);
		findViewById(R.id.menu_view).setOnClickListener(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				ZumoApplication.sendGA(getString(R.string.ga_gnb));
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		mImageViewWeekend.setOnClickListener(mTopNavigationClickListener);
		mImageViewDiscover.setOnClickListener(mTopNavigationClickListener);

		// The weekend tab starts selected, which matches page 0 and the cursor position set by
		// calibrateTab.
		mImageViewWeekend.setSelected(true);
		mImageViewDiscover.setSelected(false);

		mPresenter = new HomePresenter(this, baseAdapter, baseAdapter);

		mNonSwipeableViewpager = (NonSwipeableViewpager) findViewById(R.id.non_swipe_viewPager);
		mNonSwipeableViewpager.setAdapter(baseAdapter);
		// Must run after the pager is found, because it writes into that pager instance.
		setSpeedScroller();
	}

	/**
	 * 상단 탭 변경 리스너
	 * */
	private View.OnClickListener mTopNavigationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.weekend_imageView:
					selectWeekend();
					break;
				case R.id.discover_imageView:
					selectDiscover();
					break;
			}
		}
	};

	private void initializeGNB() {
		mImageViewProfile = (ImageView) findViewById(R.id.profile_imageView);
		mImageViewBanner = (ImageView) findViewById(R.id.banner_imageView);
		mImageViewPush = (ImageView) findViewById(R.id.push_imageView);
		mImageViewPushBack = (ImageView) findViewById(R.id.push_back_imageView);
		mImageViewNoticeNew = (ImageView) findViewById(R.id.notice_new_imageView);

		mLayoutPush = (RelativeLayout) findViewById(R.id.push_layout);
		mTextViewName = (CustomTextView) findViewById(R.id.name_textView);
		mTextViewSpecial = (CustomTextView) findViewById(R.id.spacial_textView);
		mLayoutHome = (LinearLayout) findViewById(R.id.home_layout);
		mLayoutSearch = (LinearLayout) findViewById(R.id.search_layout);
		mLayoutLike = (LinearLayout) findViewById(R.id.like_layout);
		mLayoutSetting = (LinearLayout) findViewById(R.id.setting_layout);
		mLayoutNotice = (LinearLayout) findViewById(R.id.notice_layout);
		mLayoutRecommend = (LinearLayout) findViewById(R.id.recommend_layout);

		findViewById(R.id.profile_layout).setOnClickListener(this);

		mLayoutPush.setOnClickListener(this);
		mLayoutHome.setOnClickListener(this);
		mLayoutSearch.setOnClickListener(this);
		mLayoutLike.setOnClickListener(this);
		mLayoutSetting.setOnClickListener(this);
		mLayoutNotice.setOnClickListener(this);
		mLayoutRecommend.setOnClickListener(this);
	}

	@Override
	public void setProfile(@NonNull UserData userData) {
		// When data is null, the default image is drawn as a circle. Otherwise the profile photo
		// is loaded only when checkEmpty accepts the user number.
		if (userData != null) {
			if (StringUtils.checkEmpty(userData.getUser_no())) {
				GlideUtil.loadProfileImage(getApplicationContext(), "http://www.app-host.example/resource/profile/" + userData.getUser_no() + ".jpg", R.mipmap.img_side_photo_default, mImageViewProfile);
			}
			mTextViewName.setText(userData.getName());
			// The grade label is shown only when checkEmpty accepts the grade code, and it is
			// hidden otherwise. Note that the test uses the grade code but the text shown is the
			// grade name.
			if (StringUtils.checkEmpty(userData.getMemr_grad_cd())) {
				mTextViewSpecial.setVisibility(View.VISIBLE);
				mTextViewSpecial.setText(userData.getUser_grad_name());
			} else {
				mTextViewSpecial.setVisibility(View.GONE);
			}
		} else {
			GlideUtil.loadCircleImage(getApplication(), R.mipmap.img_side_photo_default, mImageViewProfile);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.profile_layout:
				// Each drawer entry closes the drawer before acting, so the drawer is not left
				// open behind the next screen.
				mDrawerLayout.closeDrawer(GravityCompat.START);
				ActivityUtils.startMyPageActivity(this, false);
				break;

			case R.id.setting_layout:
				mDrawerLayout.closeDrawer(GravityCompat.START);
				ActivityUtils.startSetting(this, mPushEnable);
				break;
			case R.id.push_layout:
				// The push switch state lives in the view tag as a Boolean. A tap flips it, a
				// missing tag flips the shown state, and then the switch is redrawn and the new
				// value is sent.
				mImageViewPush.setTag(mImageViewPush.getTag() != null ? !(boolean) mImageViewPush.getTag() : !mPushEnable);
				// Called with false, so the change animates and is sent to the presenter.
				setPushOn(false);
				break;
			case R.id.menu_imageButton:
				mDrawerLayout.openDrawer(GravityCompat.START);
				break;
			case R.id.search_imageButton:
			case R.id.search_layout:
				mDrawerLayout.closeDrawer(GravityCompat.START);
				ActivityUtils.startSearchActivity(this, false);
				break;
			case R.id.recommend_layout:
				mDrawerLayout.closeDrawer(GravityCompat.START);
				mPresenter.recommendZumoAtKakao(getApplicationContext());
				break;
			case R.id.home_layout:
				mDrawerLayout.closeDrawer(GravityCompat.START);
				selectWeekend();
				break;
			case R.id.like_layout:
				mDrawerLayout.closeDrawer(GravityCompat.START);
				ActivityUtils.startMyPageActivity(this, true);
				break;
			case R.id.notice_layout:
				mDrawerLayout.closeDrawer(GravityCompat.START);
				ActivityUtils.startNoticeActivity(this);
				break;
		}
	}

	private void setPushOn(boolean forceHidden) {
		// A missing tag reads as off. The tag's value becomes mPushEnable and drives the track
		// image, the knob image and the knob's slide.
		boolean pushValue = mImageViewPush.getTag() != null ? (boolean) mImageViewPush.getTag() : false;
		mPushEnable = pushValue;

		mImageViewPushBack.setImageResource(pushValue ? R.mipmap.btn_side_menu_bar : R.mipmap.btn_side_menu_bar_off);
		mImageViewPush.setImageResource(pushValue ? R.mipmap.btn_side_menu_radius : R.mipmap.btn_side_menu_radius_off);

		TranslateAnimation translateAnimation;
		// When on, the knob slides from 0 to 70% of its own width; when off, it slides back from
		// 70% to 0. setFillAfter keeps it at the end position after the animation.
		if (pushValue) {
			translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		} else {
			translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		}
		// forceHidden means "apply without a transition". The duration is 0 and the value is not
		// sent back to the presenter.
		translateAnimation.setDuration(forceHidden ? 0 : 300);
		translateAnimation.setFillAfter(true);
		mImageViewPush.startAnimation(translateAnimation);

		// Only changes the user made are sent. Values that come from the presenter are redrawn
		// silently, so they are not echoed back.
		if (!forceHidden) {
			mPresenter.setPushInfo(pushValue);
		}
	}

	/**
	 * Used by the consent dialog. It stores the choice, animates the switch and sends the choice
	 * to the presenter.
	 */
	private void pushAgree(@NonNull boolean agree) {
		mPushEnable = agree;
		mImageViewPush.setTag(agree);
		setPushOn(false);
	}

	@Override
	public void setPushInfo(@NonNull boolean agree) {
		mPushEnable = agree;
		mImageViewPush.setTag(agree);
		setPushOn(true);
	}

	@Override
	public void failUpdatePush() {
		mImageViewPush.setTag(!(boolean) mImageViewPush.getTag());
		setPushOn(true);
	}

	@Override
	public void setPopUpInfo(@NonNull String imageUrl, @NonNull String eventNo) {
		// The popup is skipped when a preference flag exists for this event number and the current
		// formatted date-time. The key changes with that date-time format, so a flag stops
		// matching once the formatted value changes.
		if (!ZumoSharedPreference.getBoolean(getApplicationContext(), "not_today_" + eventNo + "_" + StringUtils.getDateFormatWithTime(System.currentTimeMillis()))) {
			new PopUpDialog(this, imageUrl, eventNo).show();
		}
	}

	/**
	 * 최초 진입 시 푸시설정 > 튜토리얼 순서로 보여줌.
	 */
	private void setPushPopUp() {

		// The "agree_push" preference records the dialog answer. While checkEmpty rejects it, the
		// consent dialog is shown. Both buttons store an answer, apply it and then start the
		// tutorial.
		String isAutoLoginFirst = ZumoSharedPreference.getString(getApplicationContext(), "agree_push");
		if (!StringUtils.checkEmpty(isAutoLoginFirst)) {
			CommonUtils.showSimpleAlertDialog(this,
					getString(R.string.push_dialog_title),
					getString(R.string.push_dialog_message),
					getString(R.string.approval),
					getString(R.string.not_allow),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ZumoSharedPreference.setString(getApplicationContext(), "agree_push", getString(R.string.ok));
							pushAgree(true);
							ActivityUtils.startTutorialActivity(HomeActivity.this, "tutorial", mOnTutorialSkipListener);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ZumoSharedPreference.setString(getApplicationContext(), "agree_push", getString(R.string.no));
							pushAgree(false);
							ActivityUtils.startTutorialActivity(HomeActivity.this, "tutorial", mOnTutorialSkipListener);
						}
					}
			);
		} else {
			// Once an answer is stored, the dialog is skipped and the tutorial is started
			// directly.
			ActivityUtils.startTutorialActivity(HomeActivity.this, "tutorial", mOnTutorialSkipListener);
		}
	}

	private OnTutorialSkipListener mOnTutorialSkipListener = new OnTutorialSkipListener() {
		@Override
		public void onSkip(@NonNull boolean finish) {
			// Only a finishing skip triggers the popup request. onActivityResult below requests it
			// too, when the tutorial returns with RESULT_AFTER_TUTORIAL.
			if (finish) {
				mPresenter.getPopUpInfo();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are passed on to the presenter, which made the request.
		mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (getApplication() instanceof ZumoApplication) {
			// The visible page is refreshed only when the application reports a return from the
			// background. Ordinary starts do nothing here. The null checks guard the case where
			// the fields have not been set yet.
			if (((ZumoApplication) getApplication()).isReturnedForeground()) {
				if (mPresenter != null && mNonSwipeableViewpager != null) {
					if (mNonSwipeableViewpager.getCurrentItem() == 0) {
						mPresenter.refreshWeekend();
					} else if (mNonSwipeableViewpager.getCurrentItem() == 1) {
						mPresenter.refreshDiscover();
					}
				}
			}
		}
	}

	@Override
	public void setMenuInfo(@NonNull final HomeMenuInfoData homeMenuInfoData) {
		if (homeMenuInfoData != null) {
			// The banner is loaded only when checkEmpty accepts the image path, which is appended
			// to a fixed host prefix. A click listener is added only when the event number is also
			// accepted. Otherwise any listener set earlier stays attached.
			if (StringUtils.checkEmpty(homeMenuInfoData.getBann_event_image_url())) {
				GlideUtil.defaultLoadImage(getApplicationContext(), "http://image.cdn-host.example" + homeMenuInfoData.getBann_event_image_url(), mImageViewBanner);
				if (StringUtils.checkEmpty(homeMenuInfoData.getBann_event_no())) {
					mImageViewBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ZumoApplication.sendGA(getString(R.string.ga_event_banner_gnb));
							ActivityUtils.startDetailActivity(HomeActivity.this, homeMenuInfoData.getBann_event_no(), false, -1);
						}
					});
				}
			}
			// The notice "new" badge follows the server flag on every call.
			mImageViewNoticeNew.setVisibility(homeMenuInfoData.getNotc_new_yn() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 고정 애니메이션 설정
	 */
	private void calibrateTab() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageViewAnim.getLayoutParams();

		// A zero-duration animation moves the cursor onto the first tab at startup, without a
		// visible slide.
		ResizeAnimation anim = new ResizeAnimation(mImageViewAnim, 1);
		anim.setDuration(0);
		anim.setParams(params.width, mOffset1);
		mImageViewAnim.startAnimation(anim);
	}

	private void selectWeekend() {
		ZumoApplication.sendGA(getString(R.string.ga_home_this_weekend));

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageViewAnim.getLayoutParams();
		ResizeAnimation anim = new ResizeAnimation(mImageViewAnim, 1);
		anim.setDuration(300);

		// Tapping the weekend tab while already on it refreshes the page and scrolls it back to
		// position 0. A tab change alone does neither.
		if (mNonSwipeableViewpager.getCurrentItem() == 0) {
			mPresenter.refreshWeekend();
			mPresenter.scrollToPosition(0);
		}

		mNonSwipeableViewpager.setCurrentItem(0, true);

		anim.setParams(params.width, mOffset1);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Both tabs are disabled while the cursor moves, so a tap cannot start a second,
				// overlapping animation. The selected states are set only after the move ends.
				mImageViewWeekend.setEnabled(false);
				mImageViewDiscover.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImageViewWeekend.setEnabled(true);
				mImageViewDiscover.setEnabled(true);

				mImageViewWeekend.setSelected(true);
				mImageViewDiscover.setSelected(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mImageViewAnim.startAnimation(anim);
	}

	private void selectDiscover() {
		ZumoApplication.sendGA(getString(R.string.ga_home_discover));

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageViewAnim.getLayoutParams();
		ResizeAnimation anim = new ResizeAnimation(mImageViewAnim, 1);
		anim.setDuration(300);

		// Unlike selectWeekend, tapping this tab while already on page 1 does not refresh the
		// page. It only repeats the slide to mOffset2.
		mNonSwipeableViewpager.setCurrentItem(1, true);

		anim.setParams(params.width, mOffset2);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mImageViewWeekend.setEnabled(false);
				mImageViewDiscover.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImageViewWeekend.setEnabled(true);
				mImageViewDiscover.setEnabled(true);

				mImageViewWeekend.setSelected(false);
				mImageViewDiscover.setSelected(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mImageViewAnim.startAnimation(anim);
	}

	@Override
	public void forceFinish() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The event popup is requested when the tutorial returns with this request code. It is the
		// same request that the skip listener makes.
		if (requestCode == Constants.RESULT_AFTER_TUTORIAL) {
			mPresenter.getPopUpInfo();
		}
	}
}
