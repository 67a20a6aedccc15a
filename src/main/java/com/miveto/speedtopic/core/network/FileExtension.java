package com.miveto.speedtopic.core.network;

/**
 * Each upload file type, with its file suffix (rawValue) and its MIME type.
 */
public enum FileExtension {
    JPEG("jpg"),
    MP4("mp4"),
    M4A("m4a"),
    AMR("amr"),
    WAV("wav"),
    MP3("mp3");


    private String value;

    private FileExtension(String value){
        this.value = value;
    }

    public String rawValue(){
        return this.value;
    }

    public String mimeType(){
        switch (this) {
            case JPEG:
                return "image/jpeg";
            case MP4:
                return "video/mp4";
            case M4A:
                return "audio/m4a";
            case AMR:
                return "audio/amr";
            case WAV:
                return "audio/wav";
            case MP3:
                return "audio/mp3";
        }
        // Only reached if a constant is added without a matching case.
        return "";
    }
}
