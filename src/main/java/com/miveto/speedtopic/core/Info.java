/*
 * Holds the app's version string and update label as public fields.
 */
package com.miveto.speedtopic.core;

/**
 * App的基本信息
 */

public class Info {
    public String version = "1.0.1";
    public String updateAt = "2017.04.11";
}
