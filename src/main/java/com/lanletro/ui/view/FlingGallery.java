/*
 * Frame whose children are pages shown one at a time. Nothing here receives touches on its own, so
 * the owner must pass events to onGalleryTouchEvent. A fling that is mostly horizontal then moves
 * one page.
 */
package com.lanletro.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 多个页面并排，一次显示一页；横向滑动切换到下一页或上一页
 */
public class FlingGallery extends FrameLayout {
	private int current = 0;
	private GestureDetector detector;

	public FlingGallery(Context context) {
		super(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A mostly vertical fling is left unhandled; a leftward swipe, with negative
				// velocity, goes to the next page.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				showPage(velocityX < 0 ? current + 1 : current - 1);
				return true;
			}
		});
	}

	public void showPage(int page) {
		// Out-of-range pages are ignored, so flinging past either end does nothing.
		if (page < 0 || page >= getChildCount()) {
			return;
		}
		current = page;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
		}
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
