// Stand-in for the Baidu location SDK (com.baidu.location, a device's location service): the
// listener a LocationClient reports its fixes to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
