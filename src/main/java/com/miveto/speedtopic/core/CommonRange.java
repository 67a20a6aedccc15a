/*
 * Plain holder for a range: a start location and a length, both defaulting to 0.
 */
package com.miveto.speedtopic.core;

/**
 * 公共范围
 */
public class CommonRange {

    public int location = 0;
    public int length = 0;

    public CommonRange() { }
    public CommonRange(int location, int length) {
        this.location = location;
        this.length = length;
    }
}
