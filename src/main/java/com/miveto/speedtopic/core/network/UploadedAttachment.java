package com.miveto.speedtopic.core.network;

import android.text.TextUtils;

import org.json.JSONObject;

public class UploadedAttachment {
    public String metadata;
    public String ID;
    public String URLString;
    public String thumbURLString;
    public JSONObject originalJSON;

    /**
     * Returns null for null input, or when "id" or "file_path" is missing or empty. "thumb" and
     * "metadata" default to "".
     */
    public static UploadedAttachment parse(JSONObject jsonData){
        if(jsonData == null){
            return null;
        }

        UploadedAttachment uploadedAttachment = new UploadedAttachment();

        String idString = jsonData.optString("id");
        String urlString = jsonData.optString("file_path");
        if(TextUtils.isEmpty(idString) || TextUtils.isEmpty(urlString)){
            return null;
        }

        String thumbUrlString = jsonData.optString("thumb", "");
        String metaDataString = jsonData.optString("metadata", "");

        uploadedAttachment.ID = idString;
        uploadedAttachment.URLString = urlString;
        uploadedAttachment.thumbURLString = thumbUrlString;
        uploadedAttachment.metadata = metaDataString;
        // Keeps the whole server object for fields not copied above.
        uploadedAttachment.originalJSON = jsonData;

        return uploadedAttachment;
    }
}
