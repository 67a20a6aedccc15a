/*
 * Requests topic data from the server and turns the JSON into Topic objects. TopicsType names the
 * feed categories and converts between constants, the strings the server uses and Chinese titles.
 * topicsOfType and membersOfTopic share one paging pattern: the caller passes an offset, and the
 * callback gets the parsed page plus the offset the server returns for the next request.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import android.text.TextUtils;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;
import com.miveto.speedtopic.realms.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsAPI {

    /**
     * Each constant carries the exact string the server uses for that feed.
     */
    public enum TopicsType {
        Choicest("choicest"),// 精选推荐
        Hot("hot"),//热门话题
        Updated("updated"),//最近更新
        Guess("guess"),//猜你喜欢
        Distance("distance");//附近人参与

        private String value;

        TopicsType(String value) {
            this.value = value;
        }

        public String serverTypeString() {
            return value;
        }

        /**
         * Exact, case-sensitive match on the server strings. Null, empty or unknown input returns
         * null (for example, "Hot" gives null), so callers must check the result.
         */
        public static TopicsType parse(String value) {
            TopicsType type = null;
            if (!TextUtils.isEmpty(value)) {
                switch (value) {
                    case "choicest":
                        type = TopicsType.Choicest;
                        break;
                    case "hot":
                        type = TopicsType.Hot;
                        break;
                    case "updated":
                        type = TopicsType.Updated;
                        break;
                    case "guess":
                        type = TopicsType.Guess;
                        break;
                    case "distance":
                        type = TopicsType.Distance;
                        break;
                }
            }
            return type;
        }

        /**
         * Each constant has its own case, so the default title is returned only for a constant
         * without a case.
         */
        public String title() {
            String title = "推荐话题";
            switch (this) {
                case Choicest:
                    title = "精选推荐";
                    break;
                case Hot:
                    title = "热门话题";
                    break;
                case Updated:
                    title = "最近更新";
                    break;
                case Guess:
                    title = "猜你喜欢";
                    break;
                case Distance:
                    title = "附近人参与";
                    break;
            }
            return title;
        }
    }


    /**
     * Paged result: topics is the parsed page, and offset is the value to send to get the next
     * page.
     */
    public interface RequestTopicsCallBack{
        void onCompletion(List<Topic> topics, String offset);
        void onFailure(ApiRequest.RequestError error);
    }

    /**
     * Fetches a single topic, with its ID placed in the URL path; the response goes to callBack
     * unparsed.
     */
    public static void topicDetail(String topicId,
                                   final ApiRequest.RequestCallBack callBack){
        String url = "/v1/topics/" + topicId + "/detail";
        ApiRequest.request(ApiRequest.Method.GET, url, null, callBack);
    }

    /**
     * Requests one page of a feed. limit is sent only when it is positive, so 0 or a negative
     * value leaves the page size to the server; limit 20 sends "20".
     */
    public static void topicsOfType(TopicsAPI.TopicsType topicsType, String offset,int limit,
                                   final TopicsAPI.RequestTopicsCallBack callBack) {
        RequestParams params = new RequestParams();
        params.add("type", topicsType.serverTypeString());
        params.add("offset", offset);
        if (limit > 0){
            params.add("limit", limit + "");
        }

        ApiRequest.request(ApiRequest.Method.GET, "/v1/topics", params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONArray topicsData = data.optJSONArray("results");
                // optString yields an empty string when the server omits offset.
                String newOffset = data.optString("offset");
                if (callBack != null) {
                    callBack.onCompletion(parseTopicsFromDatas(topicsData),newOffset);
                }
            }
        });
    }




    /**
     * Never returns null: a null or empty array gives an empty list. Entries that Topic.parse
     * rejects are dropped, so the list can be shorter than the array.
     */
    public static ArrayList<Topic> parseTopicsFromDatas(JSONArray topicsData) {
        ArrayList<Topic> topics = new ArrayList<Topic>();

        if (topicsData != null && topicsData.length() > 0) {
            for (int i = 0; i < topicsData.length(); i++) {
                JSONObject jsonObject = topicsData.optJSONObject(i);
                Topic topic = Topic.parse(jsonObject);
                if (topic != null) {
                    topics.add(topic);
                }
            }
        }
        return topics;
    }



    /**
     * Lists the members of a topic one page at a time, reusing the user callback and parser from
     * UsersDiscoverAPI. Unlike topicsOfType, it sends no limit.
     */
    public static void membersOfTopic(String topicId,String offset,final UsersDiscoverAPI.RequestUsersCallBack callBack){
        RequestParams params = new RequestParams();
        params.add("offset", offset);

        String url = "/v1/topics/"+topicId+"/members";
        ApiRequest.request(ApiRequest.Method.GET, url, params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null){
                    callBack.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONArray usersData = data.optJSONArray("results");
                String newOffset = data.optString("offset");
                if (callBack != null){
                    callBack.onCompletion(UsersDiscoverAPI.parseUsersFromDatas(usersData), newOffset);
                }
            }
        });

    }




}
