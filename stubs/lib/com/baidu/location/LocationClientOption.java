// Stand-in for the Baidu location SDK's LocationClientOption: the settings given to a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	/**
	 * This stub has only Hight_Accuracy, unlike Baidu's enum, which also has Battery_Saving and
	 * Device_Sensors.
	 */
	public enum LocationMode { Hight_Accuracy }

	public LocationMode locationMode = LocationMode.Hight_Accuracy;
	public String coorType;
	public int scanSpan;
	public boolean isNeedAddress, needDeviceDirect;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}
