package com.miveto.speedtopic.core.network;

import android.util.Log;

import com.miveto.speedtopic.helpers.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a local file. OkHttp runs both callbacks on its worker thread, so callers
 * must switch threads themselves before touching the UI.
 */
public class Downloader {
    private static final String TAG = Downloader.class.getSimpleName();

    public interface Callback{
        void onCompletion(final String path);
        void onFailure(final int code, final String description, final String responseString);
    }

    public static void downloadFile(String fileUrl, final String saveFilePath, final Callback callback) {
        final File file = new File(saveFilePath);

        final Request request = new Request.Builder().url(fileUrl).build();
        final Call call = ApiRequest.getInstance().okHttpClient.newCall(request);

        // The failure codes tell the cases apart: -1 means the request got no response, 0 means
        // reading the body or writing the file failed, and any other code is the HTTP error status.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtil.d(TAG, "downLoadFile onFailure, call: " + call.toString());

                if(callback != null) {
                    callback.onFailure(-1, "", "");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // An error status is a failure: its body is not written over the file.
                    if (!response.isSuccessful()) {
                        if(callback != null) {
                            callback.onFailure(response.code(), "", response.body().string());
                        }
                        return;
                    }
                    // contentLength() is -1 when the server sends no length. Here it is only
                    // logged.
                    long total = response.body().contentLength();
                    Log.e(TAG, "total------>" + total);
                    long current = 0;
                    is = response.body().byteStream();
                    // FileOutputStream truncates any existing file at saveFilePath.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);

                        Log.e(TAG, "current------>" + current);
                    }
                    // Flush before onCompletion so the written bytes have reached the file when
                    // the caller is told its path.
                    fos.flush();

                    if(callback != null) {
                        callback.onCompletion(saveFilePath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "downLoadFile onFailure, call: " + call.toString());

                    if(callback != null) {
                        callback.onFailure(0, "", "");
                    }
                } finally {
                    // Both streams are closed on success and on failure. A close error is only
                    // logged and does not change the callback already sent.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });
    }
}
