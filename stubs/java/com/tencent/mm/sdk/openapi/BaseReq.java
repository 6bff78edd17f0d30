/*
 * Stand-in for the WeChat SDK's request type (com.tencent.mm.sdk.openapi.BaseReq), which can't be
 * had here. The game only receives it in IWXAPIEventHandler.onReq and reads nothing from it.
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
}
