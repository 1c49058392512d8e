// Stand-in for the Baidu map SDK (com.baidu.mapapi, a device's map service): the listener of
// BMapManager's network and key errors; the stand-in reports none.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
