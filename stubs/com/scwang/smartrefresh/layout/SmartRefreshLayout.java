// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (pull-to-refresh / load-more container):
// wraps one list; a downward drag at the list's top refreshes, scrolling the list to its end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Draws no header or footer and plays no animation, unlike SmartRefreshLayout; only the listener
 * calls and their busy flags remain.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshLoadMoreListener listener;
    private volatile boolean refreshing;
    private volatile boolean loading;
    private volatile boolean enableLoadMore = true;
    private float downY;
    private boolean dragHandled;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void finishRefresh() {
        // Clears the flag at once, while SmartRefreshLayout first closes its header with an
        // animation.
        refreshing = false;
    }

    @Override
    public void finishLoadMore() {
        loading = false;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** Fires onRefresh unless a refresh is still running; true when it fired. */
    @Override
    public boolean autoRefresh() {
        // Fires at once, whereas SmartRefreshLayout first animates the header open.
        if (refreshing || listener == null) {
            return false;
        }
        refreshing = true;
        listener.onRefresh(this);
        return true;
    }

    /** Fires onLoadMore when load-more is enabled and no load is still running; true when it fired. */
    @Override
    public boolean autoLoadMore() {
        if (loading || !enableLoadMore || listener == null) {
            return false;
        }
        loading = true;
        listener.onLoadMore(this);
        return true;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only a RecyclerView child triggers load-more here; SmartRefreshLayout detects the end of
        // any scrollable content.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        autoLoadMore();
                    }
                }
            });
        }
    }

    // Seen here rather than in onInterceptTouchEvent, because the list disallows interception once it drags.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View child = getChildCount() > 0 ? getChildAt(0) : null;
                if (!dragHandled
                        && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && (child == null || !child.canScrollVertically(-1))) {
                    dragHandled = true;
                    autoRefresh();
                }
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        // The gesture is kept, so the drag's later moves reach this layout even when no child took the down.
        return true;
    }
}
