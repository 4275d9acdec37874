package com.alipay.mobile.common.transport.utils;

import android.content.Context;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class TransportEnvUtil {

	private static volatile Context context;

	/** The context the transport was started with, null before that. */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
