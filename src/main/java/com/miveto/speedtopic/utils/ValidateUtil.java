package com.miveto.speedtopic.utils;

import java.util.regex.Pattern;

public class ValidateUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19, e.g. "13812345678".
     */
    public static boolean isMobileNO(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }
}
