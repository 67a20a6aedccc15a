package com.miveto.speedtopic.models;

/**
 * Parsed media metadata of a message: image size in pixels or audio duration in seconds. Fields
 * not in the metadata stay 0.
 */
public class MediaMeta {
    public float width;
    public float height;
    public float duration;
}
