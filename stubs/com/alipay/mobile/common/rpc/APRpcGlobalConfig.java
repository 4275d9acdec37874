package com.alipay.mobile.common.rpc;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class APRpcGlobalConfig {

	private static volatile boolean enableDtn;

	public static void setEnableDtn(boolean enable) {
		enableDtn = enable;
	}

	public static boolean isEnableDtn() {
		return enableDtn;
	}
}
