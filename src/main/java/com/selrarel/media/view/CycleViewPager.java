/*
 * Wraps any adapter with one extra page at each end, so that swiping past an edge jumps back to
 * the matching real page and the pages loop without end. setAdapter installs the LoopAdapter and
 * starts on position 1. Every listener, including none, is wrapped in LoopPageListener, which
 * performs the jump and forwards events. Loop positions run from 0 to n+1, where 0 shows the last
 * real page and n+1 shows the first.
 */
package com.selrarel.media.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager {

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The looping listener is installed even if no outside listener is ever set, because the
		// jump at the edges depends on it.
		this.setOnPageChangeListener(null);
	}

	public CycleViewPager(Context context) {
		super(context);
		this.setOnPageChangeListener(null);
	}

	private LoopAdapter loopAdapter;

	@Override
	public void setAdapter(PagerAdapter adapter) {
		loopAdapter = new LoopAdapter(adapter);
		super.setAdapter(loopAdapter);
		// Position 1 is the first real page, and 0 is the copy of the last.
		setCurrentItem(1);
	}

	// 设置滑动监听器，处理实现循环效果
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new LoopPageListener(listener));
	}

	private class LoopPageListener implements OnPageChangeListener {
		private OnPageChangeListener delegate;
		private int position;

		public LoopPageListener(OnPageChangeListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegate != null) {
				delegate.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (delegate != null) {
				delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int page) {
			// With 3 real pages the count is 5, so selecting 4 jumps to 1 and selecting 0 jumps to
			// 3, both without animation. The delegate receives the remapped loop position, so real
			// page k arrives as k+1.
			position = page;
			if (position == loopAdapter.getCount() - 1) {
				position = 1;
			} else if (position == 0) {
				position = loopAdapter.getCount() - 2;
			}

			setCurrentItem(position, false);
			if (delegate != null) {
				delegate.onPageSelected(position);
			}
		}
	};

	private class LoopAdapter extends PagerAdapter {

		private PagerAdapter wrapped;

		public LoopAdapter(PagerAdapter wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public int getCount() {
			return wrapped.getCount() + 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return wrapped.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			int virtualPosition = position;

			// Position 0 shows the last real page and n+1 shows the first; the others shift down
			// by one, so with 3 pages 1→0 and 3→2.
			if (position == 0) {
				virtualPosition = wrapped.getCount() - 1;
			} else if (position == wrapped.getCount() + 1) {
				virtualPosition = 0;
			} else {
				virtualPosition = position - 1;
			}

			return wrapped.instantiateItem(container, virtualPosition);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Maps the loop position as instantiateItem does; with 3 pages, 0→2, 4→0, 2→1.
			int count = wrapped.getCount();
			wrapped.destroyItem(container, (position + count - 1) % count, object);
		}
	}

}
