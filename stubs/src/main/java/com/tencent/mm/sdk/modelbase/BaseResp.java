/*
 * Stand-in for the WeChat SDK's response class, which no registry serves: only the member the
 * project's code reads. The share service itself is not rebuilt.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /** 0 for success; the service's own codes otherwise. */
    public int errCode;
}
