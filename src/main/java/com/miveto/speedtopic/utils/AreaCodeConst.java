package com.miveto.speedtopic.utils;

/**
 * International dialling codes offered at registration. areas() and codes() are parallel: the
 * area at index i has the code at index i.
 */
public class AreaCodeConst {

    private static final String[][] AREAS = {
            {"中国大陆", "+86"},
            {"香港", "+852"},
            {"澳门", "+853"},
            {"台湾", "+886"},
            {"新加坡", "+65"},
            {"马来西亚", "+60"},
            {"日本", "+81"},
            {"韩国", "+82"},
            {"美国", "+1"},
            {"加拿大", "+1"},
            {"英国", "+44"},
            {"澳大利亚", "+61"},
    };

    public static String[] areas() {
        String[] areas = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) {
            areas[i] = AREAS[i][0] + " " + AREAS[i][1];
        }
        return areas;
    }

    public static String[] codes() {
        String[] codes = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) {
            codes[i] = AREAS[i][1];
        }
        return codes;
    }
}
