/*
 * Listens to its own scrolling. isLoading is the only state linking a load request to
 * loadComplete.
 */
package com.calrivan.aff.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calrivan.aff.R;

/**
 * A ListView that calls loadMore once when scrolled to its last row, showing the view_foot
 * footer until loadComplete.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    private View footView;
    private boolean isLoading;
    private ILoadMoreListener loadMoreListener;

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        footView = View.inflate(context, R.layout.view_foot, null);
        footView.findViewById(R.id.footView).setVisibility(View.GONE);
        // Not selectable, so taps on the footer are not reported as item clicks.
        addFooterView(footView, null, false);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && loadMoreListener != null
                && getLastVisiblePosition() == getCount() - 1) {
            // Set before loadMore, so a listener that completes at once still leaves the flag
            // cleared.
            isLoading = true;
            footView.findViewById(R.id.footView).setVisibility(View.VISIBLE);
            loadMoreListener.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setLoadMoreListener(ILoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Hides the footer and lets the next scroll to the end load again.
     */
    public void loadComplete() {
        isLoading = false;
        footView.findViewById(R.id.footView).setVisibility(View.GONE);
    }

    public interface ILoadMoreListener {
        void loadMore();
    }
}
