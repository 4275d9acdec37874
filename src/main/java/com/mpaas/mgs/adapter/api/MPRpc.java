/*
 * Gives out RPC proxies, registers interceptors, reads invocation contexts, and reads or writes
 * gateway transport switches. RPC calls go to a locally built MpaasRpcService once setup() has
 * run; before that they go to an RpcService found through the framework and cached in a static
 * field. Each switch setter compares the stored value with the requested one. Only on a change
 * does it set the value, persist the changed entry through updateConfig and call
 * notifySwitchUpdate. Many public methods first call mobileGwPv, which logs a usage behavior event
 * and then skips logging for 24 hours.
 */
package com.mpaas.mgs.adapter.api;

import android.app.Application;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.APRpcGlobalConfig;
import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.config.TransportConfigureManager;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transport.utils.NwSharedSwitchUtil;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.MpaasRpcService;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.impl.MpaasRpcServiceImpl;
import com.alipay.mobile.monitor.api.ClientMonitor;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

public class MPRpc {

	/**
	 * Log tag passed to LogCatUtil.debug by the switch setters.
	 */
	private static final String TAG = "MPRpc";

	/**
	 * Filled lazily by getRpcService from the framework service lookup, and stays null until a
	 * lookup returns a service.
	 */
	private static RpcService rpcService;

	/**
	 * Built by setup() and read only while useMpaasRpcService is true.
	 */
	private static MpaasRpcService mpaasRpcService;

	/**
	 * False until setup() runs and never set back, so after setup every proxy, interceptor and
	 * context call skips the framework RpcService.
	 */
	private static boolean useMpaasRpcService;

	/**
	 * <p>业务代码中使用此接口获取rpc代理类。
	 *                </p>
	 */
	public static <T> T getRpcProxy(Class<T> clazz) {
		mobileGwPv();

		// Set only by setup(), so calls made before setup() fall back to the framework RpcService;
		// getRpcService() throws IllegalStateException if the lookup finds none.
		if (useMpaasRpcService) {
			return mpaasRpcService.getRpcProxy(clazz);
		}
		return getRpcService().getRpcProxy(clazz);
	}


	/**
	 * 添加Rpc拦截器
	 * 
	 * @param interceptorClass
	 */
	public static void addRpcInterceptor(Class<? extends Annotation> interceptorClass, RpcInterceptor interceptor){
		mobileGwPv();

		if (useMpaasRpcService) {
			mpaasRpcService.addRpcInterceptor(interceptorClass, interceptor);
		} else {
			getRpcService().addRpcInterceptor(interceptorClass, interceptor);
		}
	}
	
	/*
	 * 获取rpc调用的整个生命周期的context对象
	 *@param: 参数是调用getRpcProxy方法返回时传入的那个服务的代理类
	 */
	public static RpcInvokeContext getRpcInvokeContext(Object rpcProxy){
		mobileGwPv();

		if (useMpaasRpcService) {
			return mpaasRpcService.getRpcInvokeContext(rpcProxy);
		}
		return getRpcService().getRpcInvokeContext(rpcProxy);
	}

	/**
	 * Caches the looked-up service. A failed or null lookup is not cached but throws
	 * IllegalStateException, and the lookup is retried on the next call.
	 */
	private static  RpcService getRpcService() {
		mobileGwPv();

		// Holds the lookup exception so it can become the cause of the IllegalStateException
		// thrown below.
		Throwable failure = null;
		try {
			// The framework lookup runs only while nothing is cached, so later calls reuse the
			// first service found.
			if (rpcService == null){
				rpcService = (RpcService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(RpcService.class.getName());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			failure = e;
		}
		if (rpcService == null) {
			throw new IllegalStateException("No RpcService found: call MPRpc.setup(application) first", failure);
		}
		return rpcService;
	}

	/**
	 * 设置网关调用的签名方式
	 * @param globalSignType  签名类型
	 */
	public static void setGlobalSignType(int globalSignType) {
		mobileGwPv();

		// Compared with the requested value so that an unchanged sign type leads to no write,
		// persist or notify.
		int oldSignType = TransportConfigureManager.getInstance().getIntValue(TransportConfigureItem.RPC_SIGN_TYPE);
		// Collects only the entries that changed, and its size decides whether anything is
		// persisted.
		Map<String, String> map = new HashMap<String, String>();
		if (oldSignType != globalSignType) {
			String globalStr = Integer.toString(globalSignType);
			TransportConfigureManager.getInstance().setValue(TransportConfigureItem.RPC_SIGN_TYPE, globalStr);
			map.put(TransportConfigureItem.RPC_SIGN_TYPE.getConfigName(), globalStr);
		}
		// The value is persisted under the "android_network_core" name first, and
		// notifySwitchUpdate is called only after that.
		if (map.size() > 0) {
			LogCatUtil.debug(TAG, "globalSignType 持久化并通知："+map.size());
			TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), map, "android_network_core");
			NwSharedSwitchUtil.notifySwitchUpdate();
		}
	}

	/**
	 * 设置全局网关调用的签名appSecret
	 * @param globalAppSecret  签名appSecret
	 */
	public static void setGlobalAppSecret(String globalAppSecret) {
		// Unlike the other setters this one does not call mobileGwPv; TextUtils.equals treats two
		// nulls as equal, so a null secret with none stored writes nothing.
		String oldAppSec = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.APP_SEC);
		Map<String, String> map = new HashMap<String, String>();

		if (!TextUtils.equals(oldAppSec, globalAppSecret)) {
			TransportConfigureManager.getInstance().setValue(TransportConfigureItem.APP_SEC, globalAppSecret);
			map.put(TransportConfigureItem.APP_SEC.getConfigName(), globalAppSecret);
		}
		if (map.size() > 0) {
			LogCatUtil.debug(TAG, "globalSignType 持久化并通知："+map.size());
			TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), map, "android_network_core");
			NwSharedSwitchUtil.notifySwitchUpdate();
		}
	}

	/**
	 * 获取网关调用的签名方式
	 */
	public static int getGlobalSignType() {
		// Reads the stored int directly; setGlobalSignType stores it as a decimal string.
		return TransportConfigureManager.getInstance().getIntValue(TransportConfigureItem.RPC_SIGN_TYPE);
	}

	/**
	 * Time of the last usage-event attempt, in epoch milliseconds; starting at 0 makes the first
	 * call log.
	 */
	private static long sLastTs = 0;
	private static void mobileGwPv() {
		// Example: with sLastTs at 0 the difference is far above 86,400,000 ms, so the event is
		// logged; a call one hour later sees about 3,600,000 ms and skips it.
		if (System.currentTimeMillis() - sLastTs > 1000L * 3600 * 24) {
			try {
				LoggerFactory.getMpaasLogger().behavior("mgs_client_pv", BizType.RPC);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The timestamp is reset in finally, so a failed log is not retried on every call
				// until the day has passed.
				sLastTs = System.currentTimeMillis();
			}
		}
	}

	/**
	 * <p>使用MobileGW能力， 在使用之前，需要在早期调用此方法。
	 *                
	 */
	public static void setup(Application application) {
		// Logging and the client monitor are initialised with the application before the
		// MpaasRpcService is built.
		LoggerFactory.initQuinoxless(application);
		ClientMonitor.createInstance(application);

		//构造新的 MpaasRpcService
		mpaasRpcService = new MpaasRpcServiceImpl(application);
		// A second setup replaces the instance, and interceptors added to the earlier one are not
		// carried over to the new one.
		useMpaasRpcService = true;
	}

	/**
	 * 设置IPV6开关
	 * @param openFlag true:设置为打开。 false:设置为关闭
	 *
	 */
	public static void openIPV6(boolean openFlag) {
		mobileGwPv();
		// isIPV6Open reads only "64" as on. Any other stored value is overwritten by either flag,
		// with "64" for true and "0" for false.
		String isEnableIPV6 = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_IPV6);
		Map<String, String> map = new HashMap<String,String>();
		if(openFlag) {
			if(!"64".equals(isEnableIPV6)) {
				TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_IPV6, "64");
				map.put(TransportConfigureItem.USE_IPV6.getConfigName(),"64");
			}
		}
		else if(!"0".equals(isEnableIPV6)) {
			TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_IPV6, "0");
			map.put(TransportConfigureItem.USE_IPV6.getConfigName(),"0");
		}
		if(map.size() > 0) {
			LogCatUtil.debug(TAG, "openIpv6 持久化并通知："+map.size());
			TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(),map,"android_network_core");
			NwSharedSwitchUtil.notifySwitchUpdate();
		}
	}

	/**
	 * 设置MDC开关
	 *
	 * @param openFlag true:设置为打开。 false:设置为关闭
	 *
	 */
	public static void openMDC(boolean openFlag) {
		mobileGwPv();
		// isMDCOpen reads only "T" as on. A stored value other than "T" or "F" is replaced by
		// whichever one the flag asks for.
		String isEnableMDC = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_MDC);
		Map<String, String> map = new HashMap<String,String>();
		if(openFlag) {
			if(!"T".equals(isEnableMDC)) {
				TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_MDC, "T");
				map.put(TransportConfigureItem.USE_MDC.getConfigName(),"T");
			}
		}
		else if(!"F".equals(isEnableMDC)) {
			TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_MDC, "F");
			map.put(TransportConfigureItem.USE_MDC.getConfigName(),"F");
		}
		if(map.size() > 0) {
			LogCatUtil.debug(TAG, "openmdc 持久化并通知："+map.size());
			TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(),map,"android_network_core");
			NwSharedSwitchUtil.notifySwitchUpdate();
		}
	}

    /**
     * 设置是否使用MDC端口
     *
     * @param openFlag true:设置为打开。 false:设置为关闭
     */
    public static void useMDCPort(boolean openFlag) {
        mobileGwPv();
        // The comparison uses the boolean reading, so any positive stored int counts as open. For
        // example, stored 2 with openFlag true writes nothing, while openFlag false writes "0".
        boolean isMdcPortOpen = isMDCPortOpen();
        Map<String, String> map = new HashMap<String,String>();
        if (openFlag != isMdcPortOpen) {
            String value = openFlag ? "1":"0";
            TransportConfigureManager.getInstance().setValue(TransportConfigureItem.MDC_PORT, value);
            map.put(TransportConfigureItem.MDC_PORT.getConfigName(),value);
        }
        if (map.size() > 0) {
            LogCatUtil.debug(TAG, "useMdcPort 持久化并通知："+map.size());
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(),map,"android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate();
        }
    }
	
    /**
     * 设置是否使用IP 栈检测
     *
     * @param openFlag true:设置为打开,false:设置为关闭
     */
    public static void useIPStackCheck(boolean openFlag) {
        mobileGwPv();
        // Any stored value except "0" counts as open, so useIPStackCheck(true) writes nothing
        // unless "0" is stored.
        boolean isIPStackOpen = isIPStackCheckOpen();
        Map<String, String> map = new HashMap<String,String>();
        if (openFlag != isIPStackOpen) {
            String value = openFlag ? "1":"0";
            TransportConfigureManager.getInstance().setValue(TransportConfigureItem.CHECK_IPSTACK, value);
            map.put(TransportConfigureItem.CHECK_IPSTACK.getConfigName(),value);
        }
        if (map.size() > 0) {
            LogCatUtil.debug(TAG, "useIPStackCheck 持久化并通知："+map.size());
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(),map,"android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate();
        }
    }
    
    /**
     * IP 栈检测是否打开，只有配置为"0"时视为关闭
     *
     */
    public static boolean isIPStackCheckOpen(){
        String isEnableIpStackCheck = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.CHECK_IPSTACK);
        return !TextUtils.equals(isEnableIpStackCheck, "0");
    }
    /**
     * 判断IPV6是否打开
     */
    public static boolean isIPV6Open(){
        String isEnableIpv6 = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_IPV6);
        // 0:关闭 64:打开
        return TextUtils.equals(isEnableIpv6, "64");
    }
    
    /**
     * 判断MDC是否打开
     */
    public static boolean isMDCOpen(){
        String isEnableMdc = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_MDC);
        // T:MDC开关打开 F:MDC开关关闭
        return TextUtils.equals(isEnableMdc, "T");
    }
    
    /**
     * 判断MDC端口是否打开
     */
    public static boolean isMDCPortOpen(){
        boolean isEnable = false;
        int isEnableMdcPort = TransportConfigureManager.getInstance().getIntValue(TransportConfigureItem.MDC_PORT);
        // Only a positive value counts as open; zero and negative values read as closed.
        if(isEnableMdcPort > 0){
            isEnable = true;
        }
        return isEnable;
    }

	/**
	 * Runs the one-argument setup first, then passes isEnableGM to APRpcGlobalConfig.setEnableDtn.
	 */
	public static void setup(Application application, boolean isEnableGM) {
		setup(application);
		//开启国密
		APRpcGlobalConfig.setEnableDtn(isEnableGM);
	}
}
