// Stand-in for the WeChat open SDK's BaseReq, which can't be had here: the WeChat open SDK is not part of this project.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
