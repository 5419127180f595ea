/*
 * Lazily builds one OkHttpClient and hands the same one to every caller; the synchronized getter
 * keeps concurrent first calls from creating two.
 */
package com.pelvador.datareport.Utils;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient mOkHttpClient;

    /**
     * 上报共用一个 client
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        return mOkHttpClient;
    }
}
