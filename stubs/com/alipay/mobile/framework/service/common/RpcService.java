package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.lang.annotation.Annotation;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public interface RpcService {

	<T> T getRpcProxy(Class<T> clazz);

	void addRpcInterceptor(Class<? extends Annotation> interceptorClass, RpcInterceptor interceptor);

	RpcInvokeContext getRpcInvokeContext(Object rpcProxy);
}
