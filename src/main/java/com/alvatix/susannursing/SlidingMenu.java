/*
 * Turns a horizontal scroll view into a slide-out menu: each measure pass sizes the menu and main
 * panes, and layout, a finger lift or toggle then scroll to the open or closed position kept in
 * isOpen.
 */
package com.alvatix.susannursing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.alvatix.susannursing.util.Tools;

/**
 * 侧滑菜单：唯一子控件为横向LinearLayout，第一个子控件是菜单，第二个是主界面
 */
public class SlidingMenu extends HorizontalScrollView {

	/**
	 * Menu pane width in pixels, recomputed on every measure; scrollX 0 shows the whole menu and
	 * scrollX mMenuWidth hides it.
	 */
	private int mMenuWidth;
	private boolean isOpen = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidth = Tools.getScreenWidth(getContext());
		mMenuWidth = screenWidth - Tools.dip2px(getContext(), 80);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(isOpen ? 0 : mMenuWidth, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 松手时按滑动距离打开或关闭
			isOpen = getScrollX() < mMenuWidth / 2;
			smoothScrollTo(isOpen ? 0 : mMenuWidth, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 打开/关闭菜单 */
	public void toggle() {
		isOpen = !isOpen;
		scrollTo(isOpen ? 0 : mMenuWidth, 0);
	}
}
