// Stand-in for the Facebook Android SDK's FacebookCallback, which can't be had here: the Facebook SDK is not part of
// this project. Same three methods as the real interface.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
