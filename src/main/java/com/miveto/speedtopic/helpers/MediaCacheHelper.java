/*
 * Supplies a message's attachment from local storage or downloads it, tracking progress in the
 * message's Realm downloadState. While the state is Downloading, a call does nothing. An existing
 * local file is reported at once. Otherwise the message is marked Downloading, a unique cache path
 * is chosen by media type, and Downloader starts. Its callbacks look the message up again by ID in
 * a fresh Realm, then record either the path with Downloaded or a reset to NoDownload before
 * notifying the caller.
 */
package com.miveto.speedtopic.helpers;

import android.text.TextUtils;

import com.miveto.speedtopic.core.network.Downloader;
import com.miveto.speedtopic.models.DownloadState;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageHelper;

import io.realm.Realm;

import java.io.File;

public class MediaCacheHelper {
    public static interface Callback {
        void onFailure(int statusCode, String errcode, String message);

        void onCompletion(String saveFilePath);
    }

    public static void cachedAttachmentOfMessageOrCache(final Message message, final MediaCacheHelper.Callback callback) {
        // A second caller during a download returns here without receiving any callback.
        if (message.realmGet$downloadState() == DownloadState.Downloading.rawValue()) // in progress
            return;
        // has cached?
        if (!TextUtils.isEmpty(message.realmGet$localAttachmentName())) {
            // The stored name is a full path; if that file has been deleted, the code falls
            // through and downloads again.
            File file = new File(message.realmGet$localAttachmentName());
            if (file.exists()) {
                if (callback != null)
                    callback.onCompletion(message.realmGet$localAttachmentName());
                return;
            }
        }

        // mark in progress & start download
        final String url = message.realmGet$attachmentURLString();
        // An empty URL returns without a callback and leaves the state unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The Downloading state is committed before the download starts, so calls made meanwhile
        // stop at the first check.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        message.realmSet$downloadState(DownloadState.Downloading.rawValue());
        realm.commitTransaction();
        realm.close();

        // The callbacks open their own Realm and look the message up by this ID instead of using
        // the object passed in.
        final String messageID = message.realmGet$messageID();

        String cacheFilePath = "";
        // The media type chooses the file extension; any other type leaves cacheFilePath empty.
        Message.MessageMediaType mediaType = Message.MessageMediaType.valueOf(message.realmGet$mediaType());
        if (mediaType != null) {
            switch (mediaType) {
                case Audio:
                    cacheFilePath = FileManager.createUniqueMessageAudioFilePath();
                    break;
                case Image:
                    cacheFilePath = FileManager.createUniqueMessageImageFilePath();
                    break;
                case Video:
                    cacheFilePath = FileManager.createUniqueMessageVideoFilePath();
                    break;
            }
        }
        // Audio uses the voice base URL, and every other type uses the image base.
        Downloader.downloadFile(mediaType == Message.MessageMediaType.Audio ? DkURLHelper.audioURL(url) : DkURLHelper.imageURL(url), cacheFilePath, new Downloader.Callback() {
            @Override
            public void onCompletion(String saveFilePath) {
                Realm realm = Realm.getDefaultInstance();
                Message message = MessageHelper.messageWithMessageID(messageID, realm);
                if (message != null) {
                    realm.beginTransaction();
                    message.realmSet$localAttachmentName(saveFilePath);
                    message.realmSet$downloadState(DownloadState.Downloaded.rawValue());
                    realm.commitTransaction();
                }
                realm.close();
                // callback
                if (callback != null)
                    callback.onCompletion(saveFilePath);
            }

            @Override
            public void onFailure(int statusCode, String errcode, String message) {
                // The state goes back to NoDownload, so a later call can try again.
                Realm realm = Realm.getDefaultInstance();
                Message realmMessage = MessageHelper.messageWithMessageID(messageID, realm);
                if (realmMessage != null) {
                    realm.beginTransaction();
                    realmMessage.realmSet$downloadState(DownloadState.NoDownload.rawValue());
                    realm.commitTransaction();
                }
                realm.close();
                if (callback != null)
                    callback.onFailure(statusCode, errcode, message);
            }
        });
    }
}
