package com.alipay.mobile.framework.service.common.impl;

import android.app.Application;

import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;
import com.alipay.mobile.framework.service.common.MpaasRpcService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside SDK class of this name: just what MPRpc calls. Proxies run the
 * interceptors; there is no gateway behind them, so a call that gets past them throws.
 */
public class MpaasRpcServiceImpl implements MpaasRpcService {

	private final Map<Class<? extends Annotation>, RpcInterceptor> interceptors = new ConcurrentHashMap<Class<? extends Annotation>, RpcInterceptor>();

	// Keyed by identity: a proxy's own equals and hashCode would go to the gateway.
	private final Map<Object, RpcInvokeContext> contexts = Collections.synchronizedMap(new IdentityHashMap<Object, RpcInvokeContext>());

	public MpaasRpcServiceImpl(Application application) {
		TransportEnvUtil.setContext(application);
	}

	@Override
	public <T> T getRpcProxy(Class<T> clazz) {
		Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] {clazz}, (self, method, args) -> {
			for (Annotation annotation : method.getAnnotations()) {
				RpcInterceptor interceptor = interceptors.get(annotation.annotationType());
				if (interceptor != null && !interceptor.preHandle(self, method, args, annotation)) {
					return null;
				}
			}
			throw new IllegalStateException("No gateway to call " + method);
		});
		contexts.put(proxy, new RpcInvokeContext());
		return clazz.cast(proxy);
	}

	@Override
	public void addRpcInterceptor(Class<? extends Annotation> interceptorClass, RpcInterceptor interceptor) {
		interceptors.put(interceptorClass, interceptor);
	}

	@Override
	public RpcInvokeContext getRpcInvokeContext(Object rpcProxy) {
		return contexts.get(rpcProxy);
	}
}
