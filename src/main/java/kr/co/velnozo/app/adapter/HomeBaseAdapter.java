/*
 * Pages two home tabs and forwards home-screen calls to the tab fragment it last saw. It records
 * the fragments in instantiateItem rather than getItem, because the pager can return a fragment
 * restored by the FragmentManager without calling getItem. Every forwarding method checks for
 * null, so a call made before its tab is instantiated is dropped.
 */
package kr.co.velnozo.app.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import kr.co.velnozo.app.adapter.contract.HomeBaseContract;
import kr.co.velnozo.app.screen.home.contents.DiscoverFragment;
import kr.co.velnozo.app.screen.home.contents.WeekendFragment;

/**
 * 홈의 두 탭: 0 = 이번 주말 (WeekendFragment), 1 = 발견 (DiscoverFragment).
 * 홈 화면의 새로고침, 스크롤, 권한 결과를 해당 탭에 전달한다.
 */
public class HomeBaseAdapter extends FragmentPagerAdapter implements HomeBaseContract.Model, HomeBaseContract.View {

    private WeekendFragment mWeekendFragment;
    private DiscoverFragment mDiscoverFragment;

    public HomeBaseAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields a DiscoverFragment; getCount limits positions to 0 and
        // 1.
        return position == 0 ? new WeekendFragment() : new DiscoverFragment();
    }

    /**
     * 다시 만들어진(복원된) 프래그먼트도 잡아 두기 위해 instantiateItem 에서 기억한다.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // May return an existing or restored fragment instead of calling getItem, which is why the
        // references are taken here.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof WeekendFragment) {
            mWeekendFragment = (WeekendFragment) fragment;
        } else if (fragment instanceof DiscoverFragment) {
            mDiscoverFragment = (DiscoverFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the weekend tab receives permission results; the discover tab never sees them.
        if (mWeekendFragment != null) {
            mWeekendFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (mWeekendFragment != null) {
            mWeekendFragment.scrollToPosition(position);
        }
    }

    @Override
    public void refreshDiscover() {
        // isAdded skips a remembered fragment that is not currently attached, so refresh runs only
        // on an attached tab.
        if (mDiscoverFragment != null && mDiscoverFragment.isAdded()) {
            mDiscoverFragment.refresh();
        }
    }

    @Override
    public void refreshWeekend() {
        if (mWeekendFragment != null && mWeekendFragment.isAdded()) {
            mWeekendFragment.refresh();
        }
    }
}
