/*
 * Pages through its children by scrolling its own content. onMeasure sizes every child to the full
 * view, onLayout places child i at i times the width, and the scroll x decides which child shows.
 * Once a drag passes the touch slop, the drag moves the content live. On release, snapToScreen
 * picks a page and animates there with the Scroller, whose steps computeScroll applies on each
 * redraw. mCurScreen is the one page index that layout, the release rule and the listener all
 * read.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one page each as wide as itself, and turns the page when
 * dragged sideways by more than a quarter of its width.
 */
public class ScrollLayout extends ViewGroup
{
	public interface PageListener
	{
		void page(int page);
	}

	private Scroller mScroller;
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mDownX;
	private float mLastMotionX;
	private PageListener pageListener = null;

	public ScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener listener)
	{
		pageListener = listener;
	}

	public int getCurScreen()
	{
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Reapplies the page's offset after every layout, so a width change such as a rotation
		// keeps the same page in view.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// A sideways drag past the touch slop belongs to the pages; taps reach the children.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			mDownX = mLastMotionX = ev.getX();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		float x = ev.getX();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Content follows the finger: a finger moving right by 10 px scrolls the content left
			// by 10.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int page = mCurScreen;
			// Example with width 480: a quarter is 120. A release 150 px left of the down point on
			// page 0 goes to page 1, while 100 px snaps back to page 0.
			if (mDownX - x > getWidth() / 4 && page < getChildCount() - 1)
				page++;
			else if (x - mDownX > getWidth() / 4 && page > 0)
				page--;
			snapToScreen(page);
			break;
		}
		return true;
	}

	private void snapToScreen(int page)
	{
		boolean changed = page != mCurScreen;
		mCurScreen = page;
		int dx = page * getWidth() - getScrollX();
		// The duration equals the distance in milliseconds, so 330 px left to go takes 330 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (changed && pageListener != null)
			pageListener.page(page);
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
