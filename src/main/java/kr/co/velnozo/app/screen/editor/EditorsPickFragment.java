/*
 * Shows one page of editor's picks in a single RecyclerView whose adapter draws both the header
 * and the content rows. A presenter is built in onCreateView. It takes the adapter in two
 * constructor slots, loads the page from the fragment arguments and calls back into showLoading. A
 * downward scroll that reaches the last row asks the presenter for more. Prev/next taps from the
 * adapter are passed to the host's pager listener, and content taps open the detail screen.
 */
package kr.co.velnozo.app.screen.editor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.EditorsPickRecyclerAdapter;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnPagerChangeListener;
import kr.co.velnozo.app.common.ActivityUtils;

/**
 * 에디터스픽 한 페이지: 머리(표지, 제목, 순위, 이전/다음)와 그 추천의 컨텐츠 목록.
 * 목록 끝에 닿으면 다음 페이지를 읽는다. 컨텐츠를 누르면 상세 화면을 호스트 액티비티에서 연다 (결과 3010).
 */
public class EditorsPickFragment extends Fragment implements EditorsPickFragmentContract.View {

    private EditorsPickFragmentPresenter mPresenter;
    /**
     * Set by the host and may stay null. The adapter's callback reads it on every move instead of
     * capturing it, so the host can set it before or after the view is created.
     */
    private OnPagerChangeListener mOnPagerChangeListener;
    private View mProgressBar;

    public void setOnPagerChangeListener(OnPagerChangeListener onPagerChangeListener) {
        mOnPagerChangeListener = onPagerChangeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_editors_pick, container, false);
        mProgressBar = rootView.findViewById(R.id.progressBar);

        // The adapter gets a wrapper rather than mOnPagerChangeListener itself, so a listener set
        // or replaced later still receives the moves.
        EditorsPickRecyclerAdapter adapter = new EditorsPickRecyclerAdapter(getContext(), mOnContentsClickListener, new OnPagerChangeListener() {
            @Override
            public void onMove(boolean next) {
                if (mOnPagerChangeListener != null) {
                    mOnPagerChangeListener.onMove(next);
                }
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll (dy > 0) whose last visible position reaches the final
                // index triggers loading. For example, with 20 items and last visible 19, 19 >= 19
                // fires. Every such scroll event at the end calls loadMore again.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    mPresenter.loadMore();
                }
            }
        });

        // Assigned after the scroll listener that uses it; the listener reads mPresenter only when
        // a scroll event arrives.
        mPresenter = new EditorsPickFragmentPresenter(this, adapter, adapter);
        mPresenter.getEditorsInfo(getArguments());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference is kept after detaching, so a later updateLike still reaches the detached
        // presenter.
        mPresenter.detachView();
    }

    /**
     * 상세 화면에서 바뀐 좋아요 상태를 목록에 반영한다 (position 은 머리를 뺀 목록 위치).
     */
    public void updateLike(int position, boolean isLike) {
        // Null until onCreateView has run.
        if (mPresenter != null) {
            mPresenter.updateLike(position, isLike);
        }
    }

    private OnContentsClickListener mOnContentsClickListener = new OnContentsClickListener() {
        @Override
        public void onClick(String contentsNo, String contentImageUrl, View view, int position) {
            // The row position is forwarded unchanged to the detail launcher.
            ActivityUtils.startDetailActivity(getActivity(), contentsNo, contentImageUrl, view, false, position);
        }
    };

    @Override
    public void showLoading(@NonNull boolean isLoading) {
        // Needs onCreateView to have run, because mProgressBar is assigned there.
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
