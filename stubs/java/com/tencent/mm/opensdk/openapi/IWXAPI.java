/*
 * Stand-in for the WeChat open SDK: the same handle on WeChat as the older SDK's.
 */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI extends com.tencent.mm.sdk.openapi.IWXAPI {
}
