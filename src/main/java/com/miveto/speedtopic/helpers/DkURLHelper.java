package com.miveto.speedtopic.helpers;

import com.miveto.speedtopic.configs.AppConfig;

public class DkURLHelper {
    public static String imageURL(String url) {
        if (url == null || url.contains("http://") || url.contains("https://")) return url;
        return AppConfig.imageUrl() + url;
    }

    public static String audioURL(String url) {
        if (url == null || url.contains("http://") || url.contains("https://")) return url;
        return AppConfig.voiceUrl() + url;
    }
}
