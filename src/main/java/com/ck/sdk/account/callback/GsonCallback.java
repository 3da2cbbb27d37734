/*
 * Reads an OkHttp response body as text, logs it and parses it with Gson into a ResponseResult.
 * Subclasses supply the remaining callback methods.
 */
package com.ck.sdk.account.callback;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.http.okhttp.callback.Callback;
import com.ck.sdk.utils.LogUtil;
import com.google.gson.Gson;

import okhttp3.Response;

public abstract class GsonCallback extends Callback<ResponseResult>{

	@Override
	public ResponseResult parseNetworkResponse(Response response, int id) throws Exception {
		
		// The body stream can be consumed only once, so the text is kept here and reused for both
		// logging and parsing.
		String string = response.body().string();
		LogUtil.iT("GsonCallback", string);
		ResponseResult result = new Gson().fromJson(string,ResponseResult.class);
		return result;
	}

}
