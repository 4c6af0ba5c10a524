// Stand-in for com.jcodecraeer.xrecyclerview.XRecyclerView (library not served here): a RecyclerView
// that calls onRefresh when pulled down at its top and onLoadMore when scrolled to its end.
// Only the members the app calls; no header/footer views are drawn.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    // 指示器样式与箭头图标：本替身不画指示器，接受后不用
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
    }

    /**
     * This only clears the flag; the library's refreshComplete also resets its refresh header,
     * which this stub never draws.
     */
    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            // 在顶部下拉超过 80dp 后松手即刷新
            float pulled = e.getY() - downY;
            if (pullRefreshEnabled && !refreshing && loadingListener != null && !canScrollVertically(-1)
                    && pulled > 80 * getResources().getDisplayMetrics().density) {
                refreshing = true;
                loadingListener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !loadingMoreEnabled || loadingListener == null || loadingMore || refreshing) {
            return;
        }
        // 停下时最后一项已可见即加载更多
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        // Load-more fires only under a LinearLayoutManager, a GridLayoutManager included since it
        // is a subclass; the library also finds the last item under a StaggeredGridLayoutManager.
        if (adapter == null || adapter.getItemCount() == 0 || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (last >= adapter.getItemCount() - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }
}
