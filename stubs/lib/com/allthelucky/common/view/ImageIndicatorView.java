// Stand-in for com.allthelucky.common.view.ImageIndicatorView: pages of images (drawables or URLs loaded with
// universal-image-loader), one page shown at a time with a row of spots under it; a swipe (or setCurrentItem) turns the
// page and calls onPosition, a click on the page calls OnItemClick(view, position).
package com.allthelucky.common.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageIndicatorView extends RelativeLayout {

	public interface OnItemChangeListener {
		void onPosition(int position, int total);
	}

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	private final List<Object> items = new ArrayList<Object>();// Integer 资源id 或 String 网址
	private final ImageView page;
	private final LinearLayout spots;
	private int position, indicateStyle;
	private OnItemChangeListener itemChangeListener;
	private OnItemClickListener itemClickListener;

	public ImageIndicatorView(Context context) {
		this(context, null);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		spots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		lp.bottomMargin = dp(12);
		addView(spots, lp);
		page.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (itemClickListener != null) itemClickListener.OnItemClick(v, position);
			}
		});
		final GestureDetector swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < dp(30)) return false;
				setCurrentItem(position + (e2.getX() < e1.getX() ? 1 : -1));
				return true;
			}
		});
		page.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return swipe.onTouchEvent(e);// 滑动时吃掉抬起，不算点击
			}
		});
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	public void setupLayoutByDrawable(Integer[] resArray) {
		items.clear();
		for (Integer res : resArray) items.add(res);
	}

	public void setZoomBitmap(List<String> urls) {
		items.clear();
		items.addAll(urls);
	}

	public void setIndicateStyle(int style) {
		indicateStyle = style;
	}

	public int getIndicateStyle() {
		return indicateStyle;
	}

	public void setGoneSpot(boolean gone) {
		spots.setVisibility(gone ? GONE : VISIBLE);
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		itemChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/** 建好圆点，显示第一页 */
	public void show() {
		spots.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = lp.rightMargin = dp(4);
			spots.addView(new View(getContext()), lp);
		}
		position = 0;
		showPage();
	}

	/** 翻到第 index 页（超出范围不动），并通知 onPosition */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= items.size() || index == position) return;
		position = index;
		showPage();
		if (itemChangeListener != null) itemChangeListener.onPosition(position, items.size());
	}

	public int getCurrentItem() {
		return position;
	}

	public int getTotalCount() {
		return items.size();
	}

	private void showPage() {
		if (items.isEmpty()) return;
		Object item = items.get(position);
		if (item instanceof Integer) page.setImageResource((Integer) item);
		else if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().displayImage((String) item, page);
		for (int i = 0; i < spots.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? 0xFF333333 : 0xFFCCCCCC);
			spots.getChildAt(i).setBackground(dot);
		}
	}
}
