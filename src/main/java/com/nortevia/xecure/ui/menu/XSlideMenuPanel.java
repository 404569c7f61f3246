/*
 * A bottom panel, inflated from xslide_menu_panel, that slides up and down by its own height. It
 * reads unprefixed XML attributes: item_width and item_height as dp strings (defaults 76 and 70),
 * sliding_speed in milliseconds (default 300), and sliding_mode, either "normal" or "bounce".
 * setMenuItems places an XGridMenuView in menu_layout; it must run before the panel is opened,
 * because the end-of-open listener focuses the grid's first button. mIsOpen tracks the state:
 * toggle flips it with an animation, untoggle closes only an open panel, and hide closes it at
 * once.
 */
package com.nortevia.xecure.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nortevia.sample.R;

import java.util.ArrayList;

public class XSlideMenuPanel extends LinearLayout {

	private XGridMenuView mGridView;
	private int mSlideSpeed = 300;
	private boolean mIsOpen = false;

	private final String mMODE_BOUNCE = "bounce";
	private final String mMODE_NORMAL = "normal";
	
	private Context mContext;
	private String mSlidingMode;
	private int mMenuItemHeight;
	private int mMenuItemWidth;

	public XSlideMenuPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A trailing "dp" is stripped, so "80dp" becomes "80". Any other suffix makes
		// Integer.parseInt throw below.
		String aItemWidth = attrs.getAttributeValue(null, "item_width");
		String aItemHeight = attrs.getAttributeValue(null, "item_height");

		if(aItemWidth != null) { 
			if(aItemWidth.endsWith("dp")) {
				aItemWidth = aItemWidth.substring(0, aItemWidth.length() - 2);
			}
		} else {
			aItemWidth = "76";
		}

		if(aItemHeight != null) { 
			if(aItemHeight.endsWith("dp")) {
				aItemHeight = aItemHeight.substring(0, aItemHeight.length() - 2);
			}
		} else {
			aItemHeight = "70";
		}

		LayoutInflater aLayoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View aMainView = aLayoutInflater.inflate(R.layout.xslide_menu_panel, this, false);
		this.addView(aMainView);

		mContext = context;
		mSlideSpeed = attrs.getAttributeIntValue(null, "sliding_speed", 300);
		// A null mode falls back to "normal". An unknown mode string gets no interpolator in
		// toggle.
		mSlidingMode = attrs.getAttributeValue(null, "sliding_mode");
		
		if (mSlidingMode == null) {
			mSlidingMode = new String(mMODE_NORMAL);
		}
		
		// Converts dp to pixels; for example, 76dp at a density of 1.5 gives 114 pixels.
		mMenuItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(aItemWidth), getResources().getDisplayMetrics());
		mMenuItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(aItemHeight), getResources().getDisplayMetrics());
	}

	public void toggle() {
		TranslateAnimation anim;
		// The state is flipped first, so the branch below chooses the direction of the new state.
		mIsOpen = !mIsOpen;

		if (mIsOpen) {
			this.setVisibility(View.VISIBLE);
			// Opening makes the panel visible before animating, then slides it from one panel
			// height below up to its laid-out position.
			anim = new TranslateAnimation(0.0f, 0.0f, this.getHeight(), 0.0f);
			anim.setAnimationListener(mStartListener);
		} else {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getHeight());
			anim.setAnimationListener(mCollapseListener);
		}

		anim.setDuration(mSlideSpeed);
		
		if(mMODE_NORMAL.equals(mSlidingMode))
		{
			anim.setInterpolator(new AccelerateInterpolator(1.0f));			
		} else if(mMODE_BOUNCE.equals(mSlidingMode)) {
			anim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.bounce_interpolator));
		}

		this.startAnimation(anim);
	}

	public void hide() {
		mIsOpen = false;
		this.setVisibility(View.GONE);
	}
	
	public void untoggle() {
		if (mIsOpen) {
			// Closing here always takes 200 ms with an accelerate interpolator, whatever the speed
			// and mode settings. mIsOpen turns false at once, while the panel is hidden only when
			// the animation ends.
			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getHeight());
			anim.setAnimationListener(mCollapseListener);

			anim.setDuration(200);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			this.startAnimation(anim);
			
			mIsOpen = false;
		}
	}
	
	public void setMenuItems(ArrayList<ImageButton> aImageButtonList) {
		mGridView = new XGridMenuView(this.getContext(), mMenuItemWidth, mMenuItemHeight);
		mGridView.setMenuItems(aImageButtonList);

		LinearLayout aMenuLayout = (LinearLayout) this.findViewById(R.id.menu_layout);
		aMenuLayout.removeAllViews();
		aMenuLayout.addView(mGridView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the panel starts closing it, then default touch handling runs.
		untoggle();
		return super.onTouchEvent(event);
	}

	public boolean isHide() {
		return !mIsOpen;
	}

	Animation.AnimationListener mStartListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			// Needs mGridView, which setMenuItems creates.
			mGridView.getMenuItems().get(0).requestFocus();
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
	};

	Animation.AnimationListener mCollapseListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			// Hides the panel once the slide-out ends. A TranslateAnimation without fillAfter
			// would otherwise leave the view showing at its laid-out position.
			setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};
}
