// Stand-in for the Baidu map SDK's MapView: a plain view holding a BaiduMap; it draws the markers' icons around the
// map centre on a plain ground, shows the info window's view as a child, and a tap on a marker clicks it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private boolean paused, destroyed;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) setBackgroundColor(0xFFEDEAE2);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * This only sets a flag, while the SDK's MapView pauses its map rendering here.
	 */
	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public void onDestroy() {
		destroyed = true;
		map.clear();
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	// 标记图标的位置：图标底边中点落在标记的经纬度上
	private Rect iconRect(Marker m, Drawable d) {
		// Latitude is scaled linearly like longitude, unlike the SDK's Mercator map. At zoom 12, k
		// = 256 × 4096 / 360 ≈ 2912.7 px per degree.
		double k = 256 * Math.pow(2, map.getZoom()) / 360;// 每度的像素数
		LatLng t = map.getTarget() == null ? m.getPosition() : map.getTarget();
		int x = (int) (getWidth() / 2 + (m.getPosition().longitude - t.longitude) * k);
		int y = (int) (getHeight() / 2 - (m.getPosition().latitude - t.latitude) * k);
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
		return new Rect(x - w / 2, y - h, x + w / 2, y);
	}

	private Drawable icon(Marker m) {
		return getContext().getDrawable(m.getIcon().getResId());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay o : map.getOverlays()) {
			if (!(o instanceof Marker) || ((Marker) o).getIcon() == null) continue;
			Drawable d = icon((Marker) o);
			d.setBounds(iconRect((Marker) o, d));
			d.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			for (int i = map.getOverlays().size() - 1; i >= 0; i--) {
				Overlay o = map.getOverlays().get(i);
				if (o instanceof Marker && ((Marker) o).getIcon() != null
						&& iconRect((Marker) o, icon((Marker) o)).contains((int) e.getX(), (int) e.getY())) {
					map.performMarkerClick((Marker) o);
					break;
				}
			}
		}
		return true;
	}
}
