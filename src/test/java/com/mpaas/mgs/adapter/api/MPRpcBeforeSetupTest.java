/*
 * Checks that MPRpc refuses to build proxies until an RpcService is found, then that a service the
 * host registers with the launcher's micro-application context serves MPRpc's interceptors,
 * proxies and invoke contexts.
 */
package com.mpaas.mgs.adapter.api;

import static org.junit.Assert.*;

import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.impl.MpaasRpcServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs in a JVM of its own (surefire reuseForks false), where setup() has not run. */
@RunWith(RobolectricTestRunner.class)
public class MPRpcBeforeSetupTest {

	@Test
	public void callsGoToTheServiceTheHostRegistered() {
		// No service is registered yet, so getRpcProxy throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> MPRpc.getRpcProxy(MPRpcTest.Api.class));

		RpcService hostService = new MpaasRpcServiceImpl(RuntimeEnvironment.getApplication());
		// The key is the RpcService interface name, the name findServiceByInterface looks services
		// up by.
		LauncherApplicationAgent.getInstance().getMicroApplicationContext().registerService(RpcService.class.getName(), hostService);

		MPRpc.addRpcInterceptor(MPRpcTest.Audited.class, (proxy, method, args, annotation) -> false);
		MPRpcTest.Api api = MPRpc.getRpcProxy(MPRpcTest.Api.class);
		// Null means the Audited interceptor ran and returned false; otherwise the call would
		// throw IllegalStateException.
		assertNull(api.audited());
		// hostService finds contexts by proxy identity, so a non-null result shows hostService
		// built this proxy.
		RpcInvokeContext context = hostService.getRpcInvokeContext(api);
		assertNotNull(context);
		assertSame(context, MPRpc.getRpcInvokeContext(api));
	}
}
