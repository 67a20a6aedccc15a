package com.miveto.speedtopic.models;

/**
 * Download state of a message attachment. The raw values are stored in Message.downloadState, so
 * existing numbers must not change.
 */
public enum DownloadState {
    NoDownload(0),
    Downloading(1),
    Downloaded(2);

    private int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int rawValue() {
        return value;
    }
}
