/*
 * Supplies one EditorsPickFragment page per DiscoverEditorsData entry through
 * FragmentStatePagerAdapter. getItem builds each page lazily, passing its entry, its index and the
 * total count as arguments, and caches it by position. The cache lets updateLike reach an already
 * built page and refresh one like state. The list comes from setItems, and the page count follows
 * it.
 */
package kr.co.velnozo.app.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.velnozo.app.adapter.contract.EditorsPickAdapterContract;
import kr.co.velnozo.app.callback.OnPagerChangeListener;
import kr.co.velnozo.app.data.jackson.DiscoverEditorsData;
import kr.co.velnozo.app.screen.editor.EditorsPickFragment;

public class EditorsPickPagerAdapter extends FragmentStatePagerAdapter implements EditorsPickAdapterContract.Model, EditorsPickAdapterContract.View {
    private List<DiscoverEditorsData> mDiscoverEditorsDataList;

    private OnPagerChangeListener mOnPagerChangeListener;

    /**
     * Position-to-fragment cache filled by getItem; setItems does not clear it, so a position that
     * is already built keeps the arguments it was created with.
     */
    private HashMap<Integer, EditorsPickFragment> mMapFragment;


    public EditorsPickPagerAdapter(FragmentManager fragmentManager, @NonNull OnPagerChangeListener onPagerChangeListener) {
        super(fragmentManager);
        mOnPagerChangeListener = onPagerChangeListener;
    }

    @Override
    public Fragment getItem(int position) {
        if (mMapFragment == null) {
            mMapFragment = new HashMap<>();
        }

        if (!mMapFragment.containsKey(position)) {
            EditorsPickFragment editorsPickFragment = new EditorsPickFragment();
            editorsPickFragment.setOnPagerChangeListener(mOnPagerChangeListener);

            Bundle bundle = new Bundle();
            // Reads the list, so setItems must have supplied it first; until then getCount is 0.
            bundle.putParcelable("intent_editors_data", mDiscoverEditorsDataList.get(position));
            bundle.putInt("intent_position", position);
            bundle.putInt("intent_total_count", mDiscoverEditorsDataList.size());
            editorsPickFragment.setArguments(bundle);

            mMapFragment.put(position, editorsPickFragment);
        }

        return mMapFragment.get(position);
    }

    @Override
    public void updateLike(@NonNull int pagerPosition, @NonNull int position, @NonNull boolean isLike) {
        // Pages that getItem has not built yet are skipped silently.
        if (mMapFragment != null && mMapFragment.containsKey(pagerPosition)) {
            mMapFragment.get(pagerPosition).updateLike(position, isLike);
        }
    }

    @Override
    public int getCount() {
        return mDiscoverEditorsDataList != null ? mDiscoverEditorsDataList.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class detaches the page, the fragment is also removed through its own
        // manager. commitAllowingStateLoss lets this commit even after the host has saved its
        // state. The instance stays in mMapFragment, so getItem returns the same fragment when
        // that page is requested again.
        super.destroyItem(container, position, object);
        if(object instanceof Fragment){
            FragmentManager manager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commitAllowingStateLoss();
      }
    }

    @Override
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public void setItems(@NonNull List<DiscoverEditorsData> discoverEditorsDataList) {
        // A null list is ignored and the previous one is kept; otherwise the entries are copied,
        // so later changes to the caller's list do not alter the page count.
        if (discoverEditorsDataList != null) {
            mDiscoverEditorsDataList = new ArrayList<>();
            mDiscoverEditorsDataList.addAll(discoverEditorsDataList);
        }
    }
}
