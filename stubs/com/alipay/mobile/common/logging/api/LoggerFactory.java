package com.alipay.mobile.common.logging.api;

import android.app.Application;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class LoggerFactory {

	private static MpaasLogger mpaasLogger;

	public static void initQuinoxless(Application application) {
		mpaasLogger = new MpaasLogger();
	}

	/** Null until initQuinoxless has run. */
	public static MpaasLogger getMpaasLogger() {
		return mpaasLogger;
	}
}
