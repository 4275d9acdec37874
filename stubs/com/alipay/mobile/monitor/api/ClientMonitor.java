package com.alipay.mobile.monitor.api;

import android.content.Context;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class ClientMonitor {

	private static ClientMonitor instance;

	/** Creates the one instance on the first call and keeps it. */
	public static synchronized ClientMonitor createInstance(Context context) {
		if (instance == null) {
			instance = new ClientMonitor();
		}
		return instance;
	}
}
