/*
 * Downloads the user's avatar images from the session's resource URL. The start action chooses
 * which sizes to fetch: all three, only the HD one, only the big one, or only the small one by
 * default. It starts one AvatarDownloadTask for each file.
 */
package com.miveto.speedtopic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.AvatarUrls;

public class DownloadAvatarService extends Service {
    private static final String TAG = DownloadAvatarService.class.getSimpleName();

    /**
     * Set to 3 when all three sizes are requested and to 1 when a single file is requested.
     */
    int avatarType = 0;
    private String baseUrl;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SessionManager session = SessionManager.getInstance(this);
        // The relative paths from AvatarUrls are appended to this base, so the base must end where
        // those paths can follow directly.
        baseUrl = session.getResourceUrl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AvatarUrls.getAvatarUrl(this);
        // A restart of the sticky service brings a null intent, which downloads the small avatar.
        String action = intent != null ? intent.getAction() : null;
        // The three tasks are started one after another without waiting, so the files may finish
        // in any order.
        if ("action_download_all_avatar".equals(action)) {
            avatarType = 3;
            //下载avatar.jpeg
            AvatarDownloadTask task = new AvatarDownloadTask(this, baseUrl + AvatarUrls.getAvatarUrl(this), "avatar.jpeg");
            task.execute();
            //下载avatar_big.jpeg
            AvatarDownloadTask bigTask = new AvatarDownloadTask(this, baseUrl + AvatarUrls.getBigAvatarUrl(this), "avatar_big.jpeg");
            bigTask.execute();
            //下载avatar_hd.jpeg
            AvatarDownloadTask hdTask = new AvatarDownloadTask(this, baseUrl + AvatarUrls.getHdAvatarUrl(this), "avatar_hd.jpeg");
            hdTask.execute();
        } else if ("action_download_hd_avatar".equals(action)) {//只要下载hd的头像
            avatarType = 1;
            //下载avatar_hd.jpeg
            AvatarDownloadTask task = new AvatarDownloadTask(this, baseUrl + AvatarUrls.getHdAvatarUrl(this), "avatar_hd.jpeg");
            task.execute();
        } else if ("action_download_big_avatar".equals(action)) {//只要下载big的头像
            avatarType = 1;
            //下载avatar_big.jpeg
            AvatarDownloadTask task = new AvatarDownloadTask(this, baseUrl + AvatarUrls.getBigAvatarUrl(this), "avatar_big.jpeg");
            task.execute();
        } else {//只要下载小的就可以了
            avatarType = 1;
            //下载avatar.jpeg
            AvatarDownloadTask task = new AvatarDownloadTask(this, baseUrl + AvatarUrls.getAvatarUrl(this), "avatar.jpeg");
            task.execute();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
