package com.alipay.mobile.common.transport.utils;

import android.content.Intent;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class NwSharedSwitchUtil {

	public static final String ACTION_SWITCH_UPDATE = "com.alipay.mobile.common.transport.SWITCH_UPDATE";

	/** Tells other components that the network switches changed. */
	public static void notifySwitchUpdate() {
		TransportEnvUtil.getContext().sendBroadcast(new Intent(ACTION_SWITCH_UPDATE));
	}
}
