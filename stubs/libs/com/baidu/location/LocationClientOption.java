// Stand-in for the Baidu location SDK (com.baidu.location, a device's location service): the
// options of a LocationClient, which the stand-in does not need.
package com.baidu.location;

public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}
}
