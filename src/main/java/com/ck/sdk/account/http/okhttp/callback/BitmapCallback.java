/*
 * Callback whose parser decodes the response stream into a Bitmap; a null decode is thrown as
 * IOException, so unreadable image bytes reach onError instead of onResponse.
 */
package com.ck.sdk.account.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;

/**
 * 把返回内容解码成图片（验证码图片）
 */
public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IOException("decode bitmap failed");
        }
        return bitmap;
    }
}
