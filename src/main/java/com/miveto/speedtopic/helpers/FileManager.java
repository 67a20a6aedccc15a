/*
 * Builds paths under a speedtopic folder on external storage and writes bitmaps there as JPEG
 * files. The message and goodnight cache helpers create their folders whenever they are called,
 * then append a random UUID and a FileExtension value, so each returned path is new.
 * saveMessageImage and saveTempImage write into these paths and recycle the bitmap passed to them.
 * appImagePath and appAudioPath only build strings and create no folders.
 */
package com.miveto.speedtopic.helpers;

import android.graphics.Bitmap;
import android.os.Environment;

import com.miveto.speedtopic.core.network.FileExtension;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileManager {

    /**
     * @return external storage root + /speedtopic/
     */
    public static String appRootPath() {
        // The trailing slash lets callers append subfolder names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/speedtopic/";
    }

    public static String appImagePath() {
        return appRootPath() + "image/";
    }

    public static String appAudioPath() {
        return appRootPath() + "audio/";
    }

    public static String appTempPath() {
        // Creates the folder when it is missing; the result of mkdirs is not checked.
        String path = appRootPath() + "_temp/";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    // 缓存位置
    public static String CachesPath = appRootPath() + "caches/";

    /*
     * 聊天消息相关的缓存 聊天图片、视频等存放路径
     */
    public static String messageCachesPath() {
        String path = CachesPath + "message_caches/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String createUniqueMessageImageFilePath() {
        // Produces the cache folder, a random UUID, a dot and FileExtension.JPEG's raw value.
        return messageCachesPath() + UUID.randomUUID().toString() + "." + FileExtension.JPEG.rawValue();
    }

    public static String createUniqueMessageAudioFilePath() {
        return messageCachesPath() + UUID.randomUUID().toString() + "." + FileExtension.AMR.rawValue();
    }

    public static String createUniqueMessageVideoFilePath() {
        return messageCachesPath() + UUID.randomUUID().toString() + "." + FileExtension.MP4.rawValue();
    }

    /**
     * Compresses at JPEG quality 80. The path is returned even when the file could not be opened.
     * The bitmap is recycled in finally, so callers must not draw it afterward.
     */
    public static String saveMessageImage(Bitmap bitmapImage) {
        String fullFilePath = createUniqueMessageImageFilePath();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(fullFilePath);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null)
                    fOut.close();
                if (bitmapImage != null && !bitmapImage.isRecycled()) {
                    bitmapImage.recycle();
                    System.gc();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fullFilePath;
    }

    public static String goodnightCachesPath() {
        String path = CachesPath + "goodnight_caches/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String createUniqueGoodnightImageFilePath() {
        return goodnightCachesPath() + UUID.randomUUID().toString() + "." + FileExtension.JPEG.rawValue();
    }

    public static String createUniqueGoodnightAudioFilePath() {
        return goodnightCachesPath() + UUID.randomUUID().toString() + "." + FileExtension.AMR.rawValue();
    }

    public static String createUniqueGoodnightVideoFilePath() {
        return goodnightCachesPath() + UUID.randomUUID().toString() + "." + FileExtension.MP4.rawValue();
    }

    /**
     * Writes to a caller-chosen name in the temp folder, deleting any old file first. For example,
     * "avatar.jpg" is written to appTempPath() + "avatar.jpg" and replaces the previous file of
     * that name.
     */
    public static String saveTempImage(Bitmap bitmapImage, String fileName) {
        String fullFilePath = appTempPath() + fileName;
        File tempFile = new File(fullFilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(fullFilePath);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null)
                    fOut.close();
                if (bitmapImage != null && !bitmapImage.isRecycled()) {
                    bitmapImage.recycle();
                    System.gc();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fullFilePath;
    }

    public static void cleanCaches() {

    }

}
