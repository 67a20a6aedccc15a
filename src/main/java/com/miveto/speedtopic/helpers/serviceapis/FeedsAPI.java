/*
 * Builds requests for creating and listing feeds and turns list responses into Feed objects.
 * FeedsType names the list kinds, each mapped to the raw string sent as type and to a display
 * label. The list methods share one adapter shape: errors go to RequestFeedsCallBack.onFailure,
 * and the parsed feeds plus the next offset go to onCompletion through parseFeedsFromDatas. Only
 * feedsOfType touches shared state: it reads the application's last known location and stores the
 * first page in Realm for offline use.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;
import com.miveto.speedtopic.realms.Coordinate;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.OfflineJSON;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsAPI {
    public enum FeedsType {
        Normal("normal"),
        Hot("hot"),
        Distance("distance"),
        Friend("friend"),
        Subscribed("subscribed");
        private String value;

        FeedsType(String type) {
            this.value = type;
        }

        /**
         * Inverse of rawValue. Any unknown string gives null, and a null argument throws, because
         * a switch on a String dereferences it.
         */
        public static FeedsType parse(String type) {
            FeedsType feedsType = null;
            switch (type) {
                case "normal":
                    feedsType = Normal;
                    break;
                case "hot":
                    feedsType = Hot;
                    break;
                case "distance":
                    feedsType = Distance;
                    break;
                case "friend":
                    feedsType = Friend;
                    break;
                case "subscribed":
                    feedsType = Subscribed;
                    break;
                default:
                    break;
            }
            return feedsType;
        }

        public String rawValue() {
            return value;
        }

        /**
         * Gives the fixed display label for each constant; the initial empty string is returned
         * only if no case matches.
         */
        public String typeName() {
            String name = "";
            switch (this) {
                case Normal:
                    name = "时间";
                    break;
                case Hot:
                    name = "热门";
                    break;
                case Distance:
                    name = "附近";
                    break;
                case Friend:
                    name = "好友";
                    break;
                case Subscribed:
                    name = "关注";
                    break;
                default:
                    break;
            }
            return name;
        }
    }

    public interface RequestFeedsCallBack {
        void onCompletion(List<Feed> results, String offset);

        void onFailure(ApiRequest.RequestError error);
    }

    /**
     * Only kind is always sent. Body, coordinates, attachments and topic id are added only when
     * present and non-empty, so the server sees those fields absent rather than empty.
     */
    public static void createFeedWithKind(Feed.FeedKind feedKind, String message, JSONArray attachmentsJSON, Coordinate coordinate, String feedTopicID, ApiRequest.RequestCallBack requestCallBack) {
        RequestParams params = new RequestParams();
        params.add("kind", feedKind.value);
        if (!TextUtils.isEmpty(message)) {
            params.add("body", message);
        }
        if (coordinate != null) {
            // String concatenation renders each double with Double.toString, so a latitude of 31.2
            // is sent as "31.2".
            params.add("latitude", "" + coordinate.realmGet$latitude());
            params.add("longitude", "" + coordinate.realmGet$longitude());
        }
        if (attachmentsJSON != null && attachmentsJSON.length() > 0) {
            params.add("attachments", attachmentsJSON.toString());
        }
        if (!TextUtils.isEmpty(feedTopicID)) {
            params.add("topic_id", feedTopicID);
        }
        ApiRequest.request(ApiRequest.Method.POST, "/v1/feeds", params, requestCallBack);
    }

    public static void feedsOfType(FeedsType feedsType, final String offset, final RequestFeedsCallBack callBack) {
        final RequestParams params = new RequestParams();
        params.add("type", feedsType.rawValue());
        params.add("offset", offset);

        //mylocation
        AMapLocation mapLocation = MfApplication.getApplication().locationClient.getLastKnownLocation();
        // Without a location fix the request goes out with no coordinates.
        if (mapLocation != null) {
            params.add("latitude", "" + mapLocation.getLatitude());
            params.add("longitude", "" + mapLocation.getLongitude());
        }
        ApiRequest.request(ApiRequest.Method.GET, "/v1/feeds", params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                // An empty offset marks a first page. Only that page is upserted into Realm as
                // OfflineJSON under the FeedsOfType name, so loading later pages leaves the cached
                // first page as it is. The transaction runs on whichever thread ApiRequest calls
                // onSuccess on.
                if (TextUtils.isEmpty(offset)) {
                    OfflineJSON offlineJSON = new OfflineJSON(OfflineJSON.OfflineJSONName.FeedsOfType.rawValue(), data.toString());
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(offlineJSON);
                    realm.commitTransaction();
                    realm.close();
                }
                JSONArray feedsData = data.optJSONArray("results");
                // optString gives an empty string when the server sends no offset; passed back
                // into feedsOfType, that would be taken as a first page and cached again.
                String newOffset = data.optString("offset");
                if (callBack != null) {
                    callBack.onCompletion(parseFeedsFromDatas(feedsData), newOffset);
                }
            }
        });
    }

    /**
     * Lists one user's feeds using the fixed type "user", which is not a FeedsType constant, and
     * caches nothing.
     */
    public static void feedsOfUser(String userID, final String offset, final RequestFeedsCallBack callBack) {
        RequestParams params = new RequestParams();
        params.add("user_id", userID);
        params.add("type", "user");
        params.add("offset", offset);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/feeds", params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONArray feedsData = data.optJSONArray("results");
                String newOffset = data.optString("offset");
                if (callBack != null) {
                    callBack.onCompletion(parseFeedsFromDatas(feedsData), newOffset);
                }
            }
        });
    }


    public static void feedsOfTopic(String topicID, String offset, FeedsType feedsType, final RequestFeedsCallBack callBack) {
        RequestParams params = new RequestParams();
        params.add("type", feedsType.rawValue());
        params.add("offset", offset);
        // topicID is joined into the path as given, so "42" gives /v1/topics/42/feeds; the
        // FeedsType goes along as the type parameter.
        String apiURL = "/v1/topics/" + topicID + "/feeds";
        ApiRequest.request(ApiRequest.Method.GET, apiURL, params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONArray feedsData = data.optJSONArray("results");
                String newOffset = data.optString("offset");
                if (callBack != null) {
                    callBack.onCompletion(parseFeedsFromDatas(feedsData), newOffset);
                }
            }
        });
    }

    /**
     * Never returns null: a null or empty array gives an empty list. Entries that are not JSON
     * objects reach Feed.parse as null from optJSONObject, and any entry for which Feed.parse
     * returns null is dropped, so the list can be shorter than the array.
     */
    public static ArrayList<Feed> parseFeedsFromDatas(JSONArray feedsData) {
        ArrayList<Feed> feeds = new ArrayList<>();
        if (feedsData != null && feedsData.length() > 0) {
            for (int i = 0; i < feedsData.length(); i++) {
                JSONObject object = feedsData.optJSONObject(i);
                Feed feed = Feed.parse(object);
                if (feed != null) {
                    feeds.add(feed);
                }
            }
        }
        return feeds;
    }


}
