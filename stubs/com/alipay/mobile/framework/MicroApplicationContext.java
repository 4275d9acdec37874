package com.alipay.mobile.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class MicroApplicationContext {

	private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

	/** Called by the host app to offer a service under its interface name. */
	public void registerService(String name, Object service) {
		services.put(name, service);
	}

	/** The service registered under name, or null. */
	public Object findServiceByInterface(String name) {
		return services.get(name);
	}
}
