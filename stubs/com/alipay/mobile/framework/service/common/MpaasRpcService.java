package com.alipay.mobile.framework.service.common;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public interface MpaasRpcService extends RpcService {
}
