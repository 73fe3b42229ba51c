/*
 * Swipe-refresh container that adds load-more paging to its child ListView. It registers itself as
 * the refresh listener, resets paging, then forwards to the caller's listener. With load-more on,
 * it calls OnLoadListener when scrolling stops on the list's last item. isLoading and lastpage
 * block further loads: the caller clears isLoading with setLoading(false), and finishLoading stops
 * paging until the next refresh. initListView must run once the ListView child is attached.
 */
package com.garvelor.patient.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garvelor.patient.R;
import com.lidroid.xutils.util.LogUtils;

public class MyRefreshLayout extends SwipeRefreshLayout implements
		AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

	private ListView mListView;
	private View mListViewFooter;

	/**
	 * 当前最后可见的item的索引
	 */
	private int visibleLastIndex = 0;
	/**
	 * 数据是否正在加载
	 */
	private boolean isLoading = false;

	private static final int OFFSET = 1;

	/**
	 * 头部刷新
	 */

	Context mContext;
	SwipeRefreshLayout.OnRefreshListener listener;

	public MyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyRefreshLayout(Context context) {
		// Passes null attrs to the two-argument constructor, which already sets mContext.
		this(context, null);
		mContext = context;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private boolean isLoadMore = false;

	/**
	 * 设置头部刷新监听
	 * 
	 * @param listener
	 */
	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		// Registers this rather than listener, so onRefresh can reset paging before forwarding;
		// the caller's listener is kept for that call.
		super.setOnRefreshListener(this);
		setColorSchemeResources(R.color.holo_blue_light,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		this.listener = listener;
	}

	public ListView initListView() {
		return initListView(false, 0);
	}

	/**
	 * 初始化ListView，此方法必须调用
	 * 
	 * @param isLoadMore
	 *            是否加载更多
	 */
	public ListView initListView(boolean isLoadMore, int loadmoreLayoutid) {
		this.isLoadMore = isLoadMore;
		if (isLoadMore) {
			mListViewFooter = LayoutInflater.from(mContext).inflate(
					loadmoreLayoutid, null, false);
		}

		// Keeps the last ListView among the direct children, and adds the footer to each one
		// found.
		int childCount = this.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View childView = this.getChildAt(i);
				if (childView instanceof ListView) {
					mListView = (ListView) childView;
					if (isLoadMore) {
						mListView.addFooterView(mListViewFooter);
					}
				}
			}
		}
		if (isLoadMore) {
			mListView.setOnScrollListener(this);
			mListView.setFooterDividersEnabled(false);
			setLoading(false);
		}

		return mListView;

	}

	private void loadData() {
		if (mOnLoadListener != null) {
			mOnLoadListener.onLoad();

		}
	}

	/**
	 * 加载更多监听
	 */
	private OnLoadListener mOnLoadListener;

	public void setLoading(boolean isLoading) {
		if (isLoadMore) {
			this.isLoading = isLoading;
			if (this.isLoading) {
				mListViewFooter.setVisibility(View.VISIBLE);

			} else {
				mListViewFooter.setVisibility(View.GONE);

			}
		}
	}

	boolean lastpage;

	/**
	 * 重置加载状态
	 */
	public void resetLoading() {
		lastpage = false;
		setLoading(false);
	}

	/**
	 * 标记已到最后一页，不再加载更多
	 */
	public void finishLoading() {
		LogUtils.e("islastpage");
		lastpage = true;
		setLoading(false);
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.mOnLoadListener = loadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isLoadMore) {
			// getAdapter includes the footer row, and visibleLastIndex counts it too. For example,
			// 20 rows plus a footer give a count of 21 and a last index of 20, so loading starts
			// when the footer is the last visible item and scrolling stops.
			int itemsLastIndex = mListView.getAdapter().getCount() - 1;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex) {
				// lastpage blocks further loads until a refresh resets it; isLoading until the
				// page's reply comes back.
				if (!isLoading && !lastpage) {
					loadData();
					// Set after loadData, so another idle scroll at the bottom does not request
					// the same page again.
					this.isLoading = true;
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view , int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(isLoadMore){
			// For example, first item 10 with 6 visible gives a last index of 15.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
		

	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		resetLoading();

		// listener must have been set through setOnRefreshListener before any refresh.
		listener.onRefresh();
	}

	/**
	 * 加载下一页的回调接口
	 * 
	 */
	public interface OnLoadListener {
		public void onLoad();
	}

	public void firstStartRef() {
		// Posted so the spinner and the first load start after the view is attached.
		post(new Runnable() {

			@Override
			public void run() {
				setRefreshing(true);
				onRefresh();
			}
		});
	}

}
