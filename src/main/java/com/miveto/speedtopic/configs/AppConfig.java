package com.miveto.speedtopic.configs;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;

/**
 * Every server URL of the app, built on the one setting R.string.server_url.
 */
public class AppConfig {

    private static String server() {
        return MfApplication.getInstance().getString(R.string.server_url);
    }

    public static String apiUrl() {
        return server();
    }

    public static String imUrl() {
        return server() + "/im";
    }

    public static String imHost() {
        return server() + "/faye";
    }

    public static String imageUrl() {
        return server() + "/files/";
    }

    public static String voiceUrl() {
        return server() + "/files/";
    }

    /**
     * Keys of the metadata JSON of an attachment.
     */
    public static class MetaData {
        public static final String imageWidth = "image_width";
        public static final String imageHeight = "image_height";
        public static final String audioDuration = "audio_duration";
    }

    /**
     * Sizes of an image in a chat cell.
     */
    public static class ChatCell {
        public static final float mediaPreferredWidth = 120;
        public static final float mediaPreferredHeight = 120;
        public static final float mediaMinWidth = 60;
        public static final float mediaMinHeight = 60;
    }
}
