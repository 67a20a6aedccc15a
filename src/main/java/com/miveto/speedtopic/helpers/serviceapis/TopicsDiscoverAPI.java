/*
 * Fetches the viewpager items and the grouped recommended topics for discover, and turns each
 * response into list models. Before parsing, each successful response is saved whole as an
 * OfflineJSON record under a fixed name, in its own Realm transaction. Only the results array is
 * then parsed for the callback. The parse methods take just that array, independent of the network
 * call.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;
import com.miveto.speedtopic.realms.OfflineJSON;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.topics.models.DiscoverViewpagerInfo;
import com.miveto.speedtopic.ui.topics.models.RecommendTopic;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// discover 更多里面的相关接口
public class TopicsDiscoverAPI {

    /**
     * Receives the parsed viewpager list or the request error.
     */
    public interface RequestViewpagersCallBack{
        void onCompletion(List<DiscoverViewpagerInfo> viewpagers);
        void onFailure(ApiRequest.RequestError error);
    }
    public static void discoverViewpagers(final TopicsDiscoverAPI.RequestViewpagersCallBack callBack) {
        RequestParams params = new RequestParams();
        ApiRequest.request(ApiRequest.Method.GET, "/v1/discover/viewpagers", params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                 // Stores the full response text, not just results, under the DiscoverViewpagers
                 // name. copyToRealmOrUpdate overwrites a record with the same primary key instead
                 // of throwing.
                 OfflineJSON offlineJSON = new OfflineJSON(OfflineJSON.OfflineJSONName.DiscoverViewpagers.rawValue(),
                         data.toString());
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(offlineJSON);
                        realm.commitTransaction();
                        realm.close();

                // The cache write above finishes and the Realm is closed before parsing and the
                // callback begin.
                JSONArray viewpagersData = data.optJSONArray("results");
                if (callBack != null) {
                    callBack.onCompletion(parseDiscoverViewpagersFromDatas(viewpagersData));
                }
            }
        });
    }

    /**
     * Skips entries that are not objects, empty objects and any that DiscoverViewpagerInfo.parse
     * rejects. Null or empty input gives an empty list.
     */
    public static  ArrayList<DiscoverViewpagerInfo> parseDiscoverViewpagersFromDatas(JSONArray viewpagersData) {
        ArrayList<DiscoverViewpagerInfo> discoverViewpagerInfos = new ArrayList<DiscoverViewpagerInfo>();

        if (viewpagersData != null && viewpagersData.length() > 0) {
            for (int i = 0; i < viewpagersData.length(); i++) {
                JSONObject jsonObject = viewpagersData.optJSONObject(i);
                if (jsonObject != null && jsonObject.length() > 0 ){
                    DiscoverViewpagerInfo discoverViewpagerInfo = DiscoverViewpagerInfo.parse(jsonObject);
                    if (discoverViewpagerInfo != null) {
                        discoverViewpagerInfos.add(discoverViewpagerInfo);
                    }
                }
            }
        }
        return discoverViewpagerInfos;
    }




    /**
     * Receives the flat list of title and topic rows, or the request error.
     */
    public interface RequestRecommendsCallBack{
        void onCompletion(List<RecommendTopic> recommendTopics);
        void onFailure(ApiRequest.RequestError error);
    }

    public static void discoverRecommends(final  TopicsDiscoverAPI.RequestRecommendsCallBack callBack) {
        RequestParams params = new RequestParams();
        ApiRequest.request(ApiRequest.Method.GET, "/v1/discover/topics/recommends", params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Same caching as the viewpagers call, under the DiscoverRecommendTopic name.
                OfflineJSON offlineJSON = new OfflineJSON(OfflineJSON.OfflineJSONName.DiscoverRecommendTopic.rawValue(),
                        data.toString());
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(offlineJSON);
                realm.commitTransaction();
                realm.close();

                JSONArray datas = data.optJSONArray("results");
                if (callBack != null) {
                    callBack.onCompletion(parseRecommendTopicsFromDatas(datas));
                }
            }
        });
    }



    /**
     * Flattens the grouped recommendations into one list. Each group with a known type adds a
     * title row (isTitle true, topicsType set), followed by one row per topic that parses.
     * Example: [{type:"hot",topics:[t1,t2]},{type:"x",topics:[t3]}] gives [title Hot, t1, t2]; the
     * unknown "x" group and its topics are dropped.
     */
    public static ArrayList<RecommendTopic> parseRecommendTopicsFromDatas(JSONArray datas) {
        ArrayList<RecommendTopic> recommendTopics = new ArrayList<RecommendTopic>();
        if (datas != null && datas.length() > 0) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject jsonObject = datas.optJSONObject(i);
                RecommendTopic recommendTitle = new RecommendTopic();
                recommendTitle.isTitle = true;

                TopicsAPI.TopicsType topicsType = TopicsAPI.TopicsType.parse(jsonObject.optString("type"));
                if (topicsType != null) {

                    recommendTitle.topicsType = topicsType;
                    recommendTopics.add(recommendTitle);
                    JSONArray topicsData = jsonObject.optJSONArray("topics");
                    // A known group with no topics array, or an empty one, still adds its title
                    // row.
                    if (topicsData != null && topicsData.length() > 0) {
                        for (int j = 0; j < topicsData.length(); j++) {
                            JSONObject topicJSON = topicsData.optJSONObject(j);
                            RecommendTopic recommendItem = new RecommendTopic();
                            recommendItem.isTitle = false;
                            recommendItem.topic = Topic.parse(topicJSON);
                            // Rows whose topic fails to parse are left out, so a title may be
                            // followed by fewer rows than the server sent.
                            if (recommendItem.topic != null) {
                                recommendTopics.add(recommendItem);
                            }
                        }
                    }
                }
            }
        }
        return recommendTopics;
    }



}
