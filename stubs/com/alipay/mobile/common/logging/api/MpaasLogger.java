package com.alipay.mobile.common.logging.api;

import android.util.Log;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class MpaasLogger {

	public void behavior(String event, BizType type) {
		Log.i("MpaasLogger", event + " " + type);
	}
}
