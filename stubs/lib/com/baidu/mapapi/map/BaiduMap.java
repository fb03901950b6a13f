// Stand-in for the Baidu map SDK's BaiduMap: keeps the map type, zoom, centre, overlays, marker listener and info window;
// its MapView draws the markers and shows the info window's view.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private int mapType = MAP_TYPE_NORMAL;
	private float zoom = 12;
	private LatLng target;
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		mapView.invalidate();
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) zoom = update.zoom;
		if (update.target != null) target = update.target;
		mapView.invalidate();
	}

	public float getZoom() {
		return zoom;
	}

	public LatLng getTarget() {
		return target;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void clear() {
		overlays.clear();
		hideInfoWindow();
		mapView.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** 点击一个标记：交给 setOnMarkerClickListener 设置的监听 */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/**
	 * The window's LatLng and y offset are ignored here, and its view is centred in the MapView;
	 * the SDK instead places the window at that point, shifted by the offset.
	 */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		View v = window.getView();
		if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
		mapView.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) mapView.removeView(infoWindow.getView());
		infoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
}
