package com.miveto.speedtopic.configs;

public class Consts {

    /**
     * Keys of the SMS verification service.
     */
    public static class Mob {
        public static final String APPKEY = "YOUR_MOB_APPKEY";
        public static final String APPSECRET = "YOUR_MOB_APPSECRET";
    }
}
