// Stand-in for the Baidu location SDK's LocationClient: start() reports the platform LocationManager's last known
// location (GPS first, then network) to the registered listeners, on the main thread; with no known location it reports nothing.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void start() {
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (loc == null) loc = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {// 没有定位权限：没有位置
			}
		}
		if (loc == null) return;
		final BDLocation location = new BDLocation(loc.getLatitude(), loc.getLongitude());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started) for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
