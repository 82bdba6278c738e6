/*
 * RecyclerView that measures to the full height of its content, for use inside a scrolling parent,
 * and swaps visibility with an optional empty view. emptyObserver, registered on each adapter
 * passed to setAdapter, shows emptyView and hides the list when the adapter has no items, and does
 * the reverse otherwise.
 */
package com.prisavan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义嵌入scrollview里面的recycleView
 */
public class MyRecycleView extends RecyclerView {

	public View emptyView;

	public MyRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}

	/**
	 * 空布局的观察者
	 */
	public AdapterDataObserver emptyObserver = new AdapterDataObserver() {
		@SuppressLint("LongLogTag")
		@Override
		public void onChanged() {
			// Without an adapter or an empty view, visibility is left as it is.
			if (getAdapter() == null)
				return;
			if (emptyView == null)
				return;
			if (getAdapter().getItemCount() == 0) {
				emptyView.setVisibility(VISIBLE);
				setVisibility(GONE);
			} else {
				emptyView.setVisibility(GONE);
				setVisibility(VISIBLE);
			}
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			onChanged();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			onChanged();
		}
	};

	/**
	 * The observer is unregistered from the old adapter and registered on every adapter passed
	 * in. onChanged runs immediately so visibility reflects the current item count, including a
	 * null adapter, which is ignored.
	 */
	@Override
	@SuppressLint("LongLogTag")
	public void setAdapter(Adapter adapter) {
		Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(emptyObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null){
			adapter.registerAdapterDataObserver(emptyObserver);
		}
		emptyObserver.onChanged();
	}

	/**
	 * Setting the view does not re-check visibility; that waits for the next adapter change or
	 * setAdapter, so call this before setAdapter for the first state to show.
	 */
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}
}
