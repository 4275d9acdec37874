package com.alipay.mobile.framework;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class LauncherApplicationAgent {

	private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

	private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

	public static LauncherApplicationAgent getInstance() {
		return INSTANCE;
	}

	public MicroApplicationContext getMicroApplicationContext() {
		return microApplicationContext;
	}
}
