/*
 * Wraps server calls for blocking, liking, per-user settings and the visitor list. Each method
 * builds RequestParams from its arguments, picks an HTTP method and path, and passes the caller's
 * callback to ApiRequest.request unchanged.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;

public class UserMoreAPI {

    /**
     * The offset is sent as given, so the caller pages by passing back whatever offset the server
     * returned.
     */
    public static void blockList(String offset, ApiRequest.RequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("offset", offset);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/blocked_users", requestParams, callBack);
    }

    /**
     * Block and unblock share the blocked_users path with the list call; only the HTTP method
     * separates list, add and remove.
     */
    public static void blockUserWithUserID(String userID, ApiRequest.RequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", userID);
        ApiRequest.request(ApiRequest.Method.POST, "/v1/blocked_users", requestParams, callBack);
    }

    public static void unBlockUserWithUserID(String userID, ApiRequest.RequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", userID);
        ApiRequest.request(ApiRequest.Method.DELETE, "/v1/blocked_users", requestParams, callBack);
    }

    /**
     * isLiked chooses the verb on the same path: true sends POST to add the like, false sends
     * DELETE to remove it.
     */
    public static void likeOne(String userID, boolean isLiked, ApiRequest.RequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", userID);
        if (isLiked) {
            ApiRequest.request(ApiRequest.Method.POST, "/v1/user/likes", requestParams, callBack);
        } else {
            ApiRequest.request(ApiRequest.Method.DELETE, "/v1/user/likes", requestParams, callBack);
        }
    }

    /**
     * Fetches the current user's settings toward the given user, keyed by user_id.
     */
    public static void settingsForUser(String userID, ApiRequest.RequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("user_id", userID);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/users/settings_with_current_user", requestParams, callBack);
    }

    public static void visiters(String offset,  ApiRequest.RequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("offset", offset);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/user/visiters", requestParams, callBack);
    }

}
