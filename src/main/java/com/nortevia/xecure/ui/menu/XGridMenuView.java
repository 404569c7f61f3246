/*
 * Lays out a given list of ImageButtons as grid cells, each sized to the item width and height in
 * pixels, with 2dp spacing. onMeasure derives the column count from the available width, caps it
 * at the number of items, and narrows the width spec to exactly fit those columns. setMenuItems
 * must be called before the view is measured, because onMeasure reads the list size.
 */
package com.nortevia.xecure.ui.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.ArrayList;

public class XGridMenuView extends GridView {

	private int mMenuItemWidth;
	private int mMenuItemHeight;
	/**
	 * 2dp converted to pixels for both the row gap and the column gap; at a density of 2.0 this is
	 * 4 pixels.
	 */
	private final int mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

	private ArrayList<ImageButton> mMenuItems = null;

	private XGridMenuView(Context context) {
		super(context);
	}

	public XGridMenuView(Context context, int menuItemWidth, int menuItemHeight) {
		this(context);
		this.mMenuItemWidth = menuItemWidth;
		this.mMenuItemHeight = menuItemHeight;
	}

	public XGridMenuView(Context context, int menuItemWidth, int menuItemHeight, ArrayList<ImageButton> menuItems) {
		this(context, menuItemWidth, menuItemHeight);
		setMenuItems(menuItems);
	}

	public ArrayList<ImageButton> getMenuItems() {
		return mMenuItems;
	}

	public void setMenuItems(ArrayList<ImageButton> mMenuItems) {
		this.mMenuItems = mMenuItems;
		// Makes the first button focusable in touch mode so that XSlideMenuPanel can request focus
		// on it after opening.
		this.mMenuItems.get(0).setFocusableInTouchMode(true);
		initLayout();
	}

	private void initLayout() {
		this.setVerticalSpacing(mSpacing);
		this.setHorizontalSpacing(mSpacing);
		this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		this.setGravity(Gravity.CENTER);
		// A new adapter is installed on each call. It reads the mMenuItems field when the grid
		// asks for views, so a zero count appears only while the list is null.
		this.setAdapter(new BaseAdapter() {

			public int getCount() {
				return mMenuItems == null ? 0 : mMenuItems.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View view;

				// The buttons themselves are the cell views, so a recycled view is returned as it
				// is only when it is the button for this position.
				if (convertView == null || convertView != mMenuItems.get(position)) {
					view = mMenuItems.get(position);
					view.setLayoutParams(new AbsListView.LayoutParams(mMenuItemWidth, mMenuItemHeight));
				} else {
					view = convertView;
				}

				return view;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a width of 320 pixels with 76-pixel items gives 4 columns. With only 3 items
		// this is capped at 3, and the spec becomes 3*76 + 2*4 = 236 pixels, AT_MOST.
		int mNumColumns = widthSpecSize / mMenuItemWidth;

		/* 전체 메뉴의 개수만큼 NumColumns를 변경해준다 */
		if (mNumColumns >= mMenuItems.size()) {
			mNumColumns = mMenuItems.size();
		}

		this.setNumColumns(mNumColumns);

		widthMeasureSpec =
			MeasureSpec.makeMeasureSpec((mMenuItemWidth * mNumColumns) + ((mNumColumns - 1) * mSpacing), MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
