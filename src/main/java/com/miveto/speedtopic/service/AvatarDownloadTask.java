/*
 * Copies a URL's content into a file in the app's private files directory on the AsyncTask
 * background thread. It then logs success or failure on the main thread.
 */
package com.miveto.speedtopic.service;

import android.content.Context;
import android.os.AsyncTask;

import com.miveto.speedtopic.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载头像到应用的文件目录，存为 fileName
 */
class AvatarDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = AvatarDownloadTask.class.getSimpleName();
    private final Context context;
    private final String url;
    private final String fileName;

    AvatarDownloadTask(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any exception, from a malformed URL to a network or disk error, is caught and becomes
        // false.
        try {
            InputStream in = new URL(url).openStream();
            // FileOutputStream on a File overwrites an existing file of this name rather than
            // appending.
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream, which ends the loop; each pass copies up to 4096
            // bytes.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // done is the doInBackground result, delivered here on the main thread.
        Logger.log(TAG, fileName + (done ? " 下载完成" : " 下载失败"));
    }
}
