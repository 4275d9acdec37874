package com.alipay.mobile.common.transport.utils;

import android.util.Log;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class LogCatUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
