package com.alipay.mobile.common.rpc;

/** Stand-in for the outside SDK class of this name: just what MPRpc calls. */
public class RpcInvokeContext {
}
