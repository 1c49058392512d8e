// Stand-in for the Baidu map SDK (com.baidu.mapapi, a device's map service; no network here): the
// engine that must be initialised before locating; init always succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
