/*
 * Looks up users by ID and searches them by query, handing the raw response to the caller's
 * callback.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;

public class UsersAPI {

    /**
     * The userID is concatenated into the path as is, without encoding.
     */
    public static void userInfoOfUserWithUserID(String userID, ApiRequest.RequestCallBack callBack) {
        String path = "/v1/users/" + userID;
        ApiRequest.request(ApiRequest.Method.GET, path, null, callBack);
    }

    public static void userSimpleInfoWithUserID(String userID, ApiRequest.RequestCallBack callBack) {
        String path = "/v1/users/" + userID + "/simple_info";
        ApiRequest.request(ApiRequest.Method.GET, path, null, callBack);
    }

    public static void searchUsersByQ(String offset, String q, ApiRequest.RequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("offset", offset);
        requestParams.add("q", q);
        // Search goes through oldRequest, unlike every other call here, which uses request.
        ApiRequest.oldRequest(ApiRequest.Method.GET, "/v1/users/search", requestParams, callBack);
    }

}
