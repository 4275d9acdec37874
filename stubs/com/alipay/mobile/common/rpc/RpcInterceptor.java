package com.alipay.mobile.common.rpc;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public interface RpcInterceptor {

	/** Runs before a proxy call of a method carrying the annotation; false ends the call. */
	boolean preHandle(Object proxy, Method method, Object[] args, Annotation annotation);
}
