/*
 * Static file helpers for the class SDK: read a file as UTF-8 text, take the last path segment of
 * a URL, get a cache directory, and download a URL to a file in the background. The download
 * reports its outcome through an Android Handler message rather than a return value.
 */
package com.pelvador.classsdk.utils;

import android.os.Handler;

import com.pelvador.classsdk.VHAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class FileUtil {

    /**
     * 读取文件内容,文件不存在或读取失败时返回 null
     */
    public static String readFile2String(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * url 路径的最后一段,没有时返回 ""
     */
    public static String getFileName(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return "";
        }
        return httpUrl.pathSegments().get(httpUrl.pathSize() - 1);
    }

    /**
     * 缓存目录(Android 上 java.io.tmpdir 即应用的 cache 目录)
     */
    public static File getCacheDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        dir.mkdirs();
        return dir;
    }

    /**
     * 后台下载 url 到 path,完成后 handler 收到 what=1,失败收到 what=0
     */
    public static void downloadFile(final String path, String url, final Handler handler) {
        Request request = new Request.Builder().url(url).get().build();
        // enqueue runs these callbacks on an OkHttp worker thread, and the handler delivers what=0
        // or what=1 on its own looper. The whole body is read into memory before it is written to
        // path.
        VHAPI.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    handler.sendEmptyMessage(0);
                    return;
                }
                try (OutputStream out = new FileOutputStream(path)) {
                    out.write(response.body().bytes());
                }
                handler.sendEmptyMessage(1);
            }
        });
    }
}
