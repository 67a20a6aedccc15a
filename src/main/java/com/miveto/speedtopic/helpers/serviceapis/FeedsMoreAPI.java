/*
 * Thin wrappers for per-feed actions: listing and posting comments, liking and unliking, and
 * deleting. Each one passes the caller's callback straight to ApiRequest.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import android.text.TextUtils;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;

public class FeedsMoreAPI {
    public static void feedCommentsWithFeedID(String feedID, String offset, ApiRequest.RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        params.add("offset", offset);
        String apiURL = "/v1/feeds/" + feedID + "/comments";

        ApiRequest.request(ApiRequest.Method.GET, apiURL, params, callBack);
    }

    public static void sendFeedCommentText(String content, String feedID, String replyID, ApiRequest.RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        params.add("content", content);
        // reply_id is sent only for a non-empty id; otherwise the comment is posted without it.
        if (!TextUtils.isEmpty(replyID)) {
            params.add("reply_id", replyID);
        }
        String apiURL = "/v1/feeds/" + feedID + "/comments";
        ApiRequest.request(ApiRequest.Method.POST, apiURL, params, callBack);
    }

    public static void likeOne(String feedID, boolean like, ApiRequest.RequestCallBack callBack) {
        String apiURL = "/v1/feeds/" + feedID + "/likes";
        // The same likes path serves both directions: POST adds a like and DELETE removes it,
        // neither with parameters.
        if (like) {
            ApiRequest.request(ApiRequest.Method.POST, apiURL, null, callBack);
        } else {
            ApiRequest.request(ApiRequest.Method.DELETE, apiURL, null, callBack);
        }
    }

    public static void delete(String feedID, ApiRequest.RequestCallBack callBack) {
        String apiURL = "/v1/feeds/" + feedID;
        ApiRequest.request(ApiRequest.Method.DELETE, apiURL, null, callBack);
    }
}
