/*
 * Exercises MPRpc against shared state: the transport configure manager, the
 * "android_network_core" preferences and the broadcasts sent through the Robolectric application.
 * Each test runs after setup. The helpers check that a change sets the manager's value, persists
 * it and sends one broadcast, and that running the same change again writes and broadcasts
 * nothing. Other tests cover proxy interceptors, per-proxy invoke contexts, the DTN flag and
 * page-view logging.
 */
package com.mpaas.mgs.adapter.api;

import static com.alipay.mobile.common.transport.config.TransportConfigureItem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.common.rpc.APRpcGlobalConfig;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.config.TransportConfigureManager;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MPRpcTest {

	/**
	 * Runtime retention lets the proxy find this annotation through method.getAnnotations(), and
	 * so find its interceptor.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface Audited {
	}

	interface Api {
		@Audited
		Object audited();

		Object plain();
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MPRpc.setup(app);
	}

	@Test
	public void setupWithGmSetsTheFlag() {
		// Both directions are checked, so a flag left true by an earlier call cannot pass the
		// second assertion.
		MPRpc.setup(app, true);
		assertTrue(APRpcGlobalConfig.isEnableDtn());
		MPRpc.setup(app, false);
		assertFalse(APRpcGlobalConfig.isEnableDtn());
	}

	@Test
	public void proxyRunsInterceptorsAndKeepsItsOwnContext() {
		Api api = MPRpc.getRpcProxy(Api.class);
		List<Annotation> seen = new ArrayList<Annotation>();
		boolean[] pass = {false};
		// ArrayList.add returns true, so every annotation is recorded before pass[0] decides
		// whether the call goes on.
		MPRpc.addRpcInterceptor(Audited.class, (proxy, method, args, annotation) -> seen.add(annotation) && pass[0]);
		assertNull(api.audited());
		assertTrue(seen.get(0) instanceof Audited);
		pass[0] = true;
		// With pass true the call gets past the interceptor and the proxy throws, since nothing
		// answers it.
		assertThrows(IllegalStateException.class, api::audited);
		// plain carries no annotation, so no interceptor runs; seen holds one entry for each
		// audited call, two in all.
		assertThrows(IllegalStateException.class, api::plain);
		assertEquals(2, seen.size());

		RpcInvokeContext context = MPRpc.getRpcInvokeContext(api);
		assertNotNull(context);
		assertSame(context, MPRpc.getRpcInvokeContext(api));
		// A second proxy gets a context of its own.
		assertNotSame(context, MPRpc.getRpcInvokeContext(MPRpc.getRpcProxy(Api.class)));
	}

	@Test
	public void signType() {
		assertChanged(() -> MPRpc.setGlobalSignType(3), RPC_SIGN_TYPE, "3");
		assertEquals(3, MPRpc.getGlobalSignType());
	}

	@Test
	public void appSecretNullOverNoneDoesNothing() {
		assertUnchanged(() -> MPRpc.setGlobalAppSecret(null), APP_SEC);
		assertChanged(() -> MPRpc.setGlobalAppSecret("secret"), APP_SEC, "secret");
	}

	@Test
	public void ipv6AndMdc() {
		// IPv6 is stored as "64" when on and "0" when off; MDC is stored as "T" and "F".
		assertChanged(() -> MPRpc.openIPV6(true), USE_IPV6, "64");
		assertTrue(MPRpc.isIPV6Open());
		assertChanged(() -> MPRpc.openIPV6(false), USE_IPV6, "0");
		assertFalse(MPRpc.isIPV6Open());
		assertChanged(() -> MPRpc.openMDC(true), USE_MDC, "T");
		assertTrue(MPRpc.isMDCOpen());
		assertChanged(() -> MPRpc.openMDC(false), USE_MDC, "F");
		assertFalse(MPRpc.isMDCOpen());
	}

	@Test
	public void mdcPortCountsOnlyPositiveValues() {
		// "-1" reads as closed, and "2" as open, so useMDCPort(true) on "2" changes nothing.
		TransportConfigureManager.getInstance().setValue(MDC_PORT, "-1");
		assertFalse(MPRpc.isMDCPortOpen());
		assertChanged(() -> MPRpc.useMDCPort(true), MDC_PORT, "1");
		TransportConfigureManager.getInstance().setValue(MDC_PORT, "2");
		assertTrue(MPRpc.isMDCPortOpen());
		assertUnchanged(() -> MPRpc.useMDCPort(true), MDC_PORT);
		assertChanged(() -> MPRpc.useMDCPort(false), MDC_PORT, "0");
		assertFalse(MPRpc.isMDCPortOpen());
	}

	@Test
	public void ipStackCheckIsOpenWhenNothingIsStored() {
		// With nothing stored the check reads as open, so enabling writes nothing and only
		// disabling stores "0".
		assertTrue(MPRpc.isIPStackCheckOpen());
		assertUnchanged(() -> MPRpc.useIPStackCheck(true), CHECK_IPSTACK);
		assertChanged(() -> MPRpc.useIPStackCheck(false), CHECK_IPSTACK, "0");
		assertFalse(MPRpc.isIPStackCheckOpen());
	}

	@Test
	public void pageViewIsLoggedOnceForManyCalls() throws Exception {
		// Zeroing sLastTs and clearing the log start the count fresh. Three MPRpc calls in a row
		// must then log mgs_client_pv once.
		Field lastTs = MPRpc.class.getDeclaredField("sLastTs");
		lastTs.setAccessible(true);
		lastTs.setLong(null, 0);
		ShadowLog.clear();
		Api api = MPRpc.getRpcProxy(Api.class);
		MPRpc.getRpcInvokeContext(api);
		// Setting MDC to its current value changes nothing but still counts as a call.
		MPRpc.openMDC(MPRpc.isMDCOpen());
		assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("mgs_client_pv")).count());
	}

	/** The change is stored, persisted and announced once; run again, it does nothing. */
	private void assertChanged(Runnable change, TransportConfigureItem item, String value) {
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		change.run();
		assertEquals(value, TransportConfigureManager.getInstance().getStringValue(item));
		assertEquals(value, prefs().getString(item.getConfigName(), null));
		assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());
		// Running the change a second time must neither persist nor broadcast.
		assertUnchanged(change, item);
	}

	private void assertUnchanged(Runnable change, TransportConfigureItem item) {
		// Clearing the file first means any key found afterwards was written by the change.
		prefs().edit().clear().commit();
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		change.run();
		assertFalse(prefs().contains(item.getConfigName()));
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
	}

	private SharedPreferences prefs() {
		// This is the preferences file the assertions read each persisted value from.
		return app.getSharedPreferences("android_network_core", Context.MODE_PRIVATE);
	}
}
