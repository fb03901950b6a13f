// Stand-in for the Baidu map SDK's OverlayOptions: describes an overlay BaiduMap.addOverlay creates.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay build();
}
