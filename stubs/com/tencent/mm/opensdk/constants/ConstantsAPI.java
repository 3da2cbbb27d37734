// Stand-in for the WeChat open SDK's ConstantsAPI, which can't be had here: the WeChat open SDK is not part of this
// project. Only the command type the project uses.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
}
