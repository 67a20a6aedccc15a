package com.miveto.speedtopic.utils;

import java.util.Locale;

public class Utility {

    /**
     * By the file name's extension, in any case: jpg, jpeg, png, gif or bmp.
     */
    public static boolean isImage(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".bmp");
    }
}
