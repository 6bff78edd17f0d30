/*
 * Stand-in for the WeChat SDK's response type (com.tencent.mm.sdk.openapi.BaseResp), which can't be
 * had here. The game switches on errCode against ErrCode.ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
