package com.alipay.mobile.common.logging.api;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public enum BizType {
	RPC
}
