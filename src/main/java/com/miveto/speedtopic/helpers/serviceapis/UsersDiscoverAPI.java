/*
 * Fetches the discover lists, users with moments and top users, and turns their "results" arrays
 * into User objects plus the next offset. The first page of the moments list is also saved to
 * Realm as an offline JSON snapshot.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import android.text.TextUtils;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;
import com.miveto.speedtopic.realms.OfflineJSON;
import com.miveto.speedtopic.realms.User;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersDiscoverAPI {

    /**
     * Saves the raw first page, then hands the parsed users and the server's next offset to the
     * callback, which may be null.
     */
    public static void discoverUsersMomentsWithOffset(final String offset, final RequestUsersCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("offset", offset);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/discover/users/moments", requestParams, new ApiRequest.RequestCallBack() {
            @Override
            public void onSuccess(JSONObject data) {

                // Only a request with a null or empty offset, the first page, overwrites the
                // snapshot, so later pages never replace it. copyToRealmOrUpdate replaces the
                // existing record stored under the same name.
                if (TextUtils.isEmpty(offset)) {
                    OfflineJSON offlineJSON = new OfflineJSON(OfflineJSON.OfflineJSONName.DiscoverUsersMoments.rawValue(), data.toString());
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(offlineJSON);
                    realm.commitTransaction();
                    realm.close();
                }

                JSONArray usersData = data.optJSONArray("results");
                // optString returns an empty string when the key is absent, so the callback then
                // gets "" as the next offset.
                final String newOffset = data.optString("offset");
                if (callBack != null)
                    callBack.onCompletion(parseUsersFromDatas(usersData), newOffset);
            }

            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) callBack.onFailure(error);
            }
        });
    }

    /**
     * Type 0 sends "day", 1 sends "week" and 2 sends "month"; any other value falls back to the
     * initial "day".
     */
    public static void topUsersOfType(int type, final RequestUsersCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        String value = "day";
        switch (type) {
            case 0: {
                value = "day";
                break;
            }
            case 1: {
                value = "week";
                break;
            }
            case 2: {
                value = "month";
                break;
            }
            default:
                break;
        }
        requestParams.add("type", value);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/discover/users/top", requestParams, new ApiRequest.RequestCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray usersData = data.optJSONArray("results");
                final String offset = data.optString("offset");
                if (callBack != null)
                    callBack.onCompletion(parseUsersFromDatas(usersData), offset);
            }

            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) callBack.onFailure(error);
            }
        });
    }

    /**
     * Returns an empty list for a null or empty array, and drops every entry User.parse returns
     * null for, so the result can be shorter than the input array.
     */
    public static ArrayList<User> parseUsersFromDatas(JSONArray datas) {
        ArrayList<User> users = new ArrayList<>();
        if (datas != null && datas.length() > 0) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject jsonObject = datas.optJSONObject(i);
                User user = User.parse(jsonObject);
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /**
     * Either onCompletion delivers the users with the next offset, or onFailure delivers the
     * request error.
     */
    public interface RequestUsersCallBack {
        void onCompletion(List<User> users, String offset);

        void onFailure(ApiRequest.RequestError error);
    }

}
