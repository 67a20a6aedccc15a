/*
 * Changes the current user's membership of a topic through that topic's members endpoint.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import com.miveto.speedtopic.core.network.ApiRequest;

public class TopicsMoreAPI {

    /**
     * Subscribing POSTs and unsubscribing DELETEs the same /v1/topics/{id}/members URL, with no
     * parameters; the response goes unparsed to callBack.
     */
    public static void subscribeTopic(String topicId,
                                      boolean subscribe,
                                      final ApiRequest.RequestCallBack callBack) {

        String url = "/v1/topics/" + topicId + "/members";
        if (subscribe)
            ApiRequest.request(ApiRequest.Method.POST, url, null, callBack);
        else
            ApiRequest.request(ApiRequest.Method.DELETE, url, null, callBack);
    }

    public static void closeTopic(String topicId,
                                      boolean close,
                                      final ApiRequest.RequestCallBack callBack){}

}
