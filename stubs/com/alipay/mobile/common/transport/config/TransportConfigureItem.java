package com.alipay.mobile.common.transport.config;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public enum TransportConfigureItem {
	RPC_SIGN_TYPE, APP_SEC, USE_IPV6, USE_MDC, MDC_PORT, CHECK_IPSTACK;

	public String getConfigName() {
		return name();
	}
}
