package com.miveto.speedtopic.core.network;

/**
 * Describes one file to upload. The fields are public and set as given, with no checks.
 */
public class UploadAttachment {
    public String module;
    public String filePath;
    public FileExtension fileExtension;
    public String metaDataString;

    public UploadAttachment(String aModule, String aFilePath, FileExtension aFileExtension, String aMetaDataString){
        module = aModule;
        filePath = aFilePath;
        fileExtension = aFileExtension;
        metaDataString = aMetaDataString;
    }
}
