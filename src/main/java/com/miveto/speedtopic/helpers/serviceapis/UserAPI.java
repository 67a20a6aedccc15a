/*
 * Fetches the signed-in user's profile and friend list from the server and stores them in Realm
 * and shared preferences. It also uploads a new avatar and sends profile edits. Both sync methods
 * do their Realm work on a new background thread and then run the caller's FurtherAction.
 * syncMyInfoAndDoFurtherAction also runs it when the request fails;
 * syncFriendshipsAndDoFurtherAction runs it only after a successful commit. friendships collects
 * every page of the friend list before handing over one combined list. The avatar upload bypasses
 * ApiRequest.request and drives the shared OkHttpClient directly.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import android.support.annotation.NonNull;

import com.miveto.speedtopic.configs.AppConfig;
import com.miveto.speedtopic.core.FurtherAction;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI {

    /**
     * GETs /v1/user. The profile is cached only when a user ID is already stored and the response
     * parses into a User. In that case the Realm row is marked as Me and its fields are copied
     * into shared preferences.
     */
    public static void syncMyInfoAndDoFurtherAction(final FurtherAction furtherAction) {
        ApiRequest.request(ApiRequest.Method.GET, "/v1/user", null, new ApiRequest.RequestCallBack() {
            @Override
            public void onSuccess(final JSONObject data) {
                // Parsing, the Realm writes and the preference writes all happen on this new
                // thread, so furtherAction also runs here rather than on the request callback's
                // thread.
                new Thread() {
                    @Override
                    public void run() {

                        User parsedUser = User.parse(data);
                        String myUserID = UserSharedPreferencesUtil.getInstance().getUserID();

                        // With no stored user ID, or a response User.parse rejects, nothing is
                        // cached, but furtherAction still runs below.
                        if (myUserID != null && parsedUser != null) {
                            Realm realm = Realm.getDefaultInstance();
                            User user = UserHelper.cacheUser(parsedUser, realm, true);
                            // The friend state is written in its own transaction after cacheUser
                            // returns the row, because Realm only allows changes to a managed
                            // object inside a transaction.
                            realm.beginTransaction();
                            user.realmSet$friendState(User.UserFriendState.Me.rawValue());
                            realm.commitTransaction();

                            UserSharedPreferencesUtil sharedPreferencesUtil = UserSharedPreferencesUtil.getInstance();
                            sharedPreferencesUtil.setNickname(user.realmGet$nickname());
                            sharedPreferencesUtil.setIntroduction(user.realmGet$introduction());
                            sharedPreferencesUtil.setAvatarUrl(user.hdAvatarURLString());
                            // The admin and mute flags default to false when the keys are absent,
                            // so a response without them clears any stored true value.
                            sharedPreferencesUtil.setIsAdmin(data.optBoolean("admin", false));
                            sharedPreferencesUtil.setMute(data.optBoolean("mute", false));
                            // Area code, mobile and email are written only when non-empty, so an
                            // absent or empty field leaves the previously stored value in place.
                            String areaCode = data.optString("phone_code", "");
                            if (!areaCode.isEmpty()) sharedPreferencesUtil.setAreaCode(areaCode);
                            String mobile = data.optString("mobile", "");
                            if (!mobile.isEmpty()) sharedPreferencesUtil.setMobile(mobile);
                            String email = data.optString("email", "");
                            if (!email.isEmpty()) sharedPreferencesUtil.setEmail(email);

                            // The Realm is closed only after every field has been read from the
                            // managed user, since its getters cannot be used once the instance is
                            // closed.
                            realm.close();
                        }
                        if (furtherAction != null) furtherAction.execute();
                    }
                }.start();
            }

            @Override
            public void onFailure(ApiRequest.RequestError error) {

                // A failed request still lets the caller continue, just without fresh profile
                // data.
                if (furtherAction != null) furtherAction.execute();
            }
        });
    }

    /**
     * Upserts every friend from all friendship pages in one Realm transaction, then runs
     * furtherAction. If any request fails, nothing is written and furtherAction is not called.
     */
    public static void syncFriendshipsAndDoFurtherAction(final FurtherAction furtherAction) {
        friendships(new FriendshipsCallback() {
            @Override
            public void onSuccess(final List<JSONObject> friendships) {
                new Thread() {
                    @Override
                    public void run() {
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        for (JSONObject friendshipInfo : friendships) {
                            JSONObject friendInfo = friendshipInfo.optJSONObject("friend");
                            // Entries whose friend object is missing or empty are skipped, as are
                            // friends User.parse rejects.
                            if (friendInfo != null && friendInfo.length() > 0) {
                                User parsedUser = User.parse(friendInfo);
                                if (parsedUser != null) {
                                    User user = UserHelper.cacheUser(parsedUser, realm, false);
                                    String friendshipID = friendshipInfo.optString("id", "");
                                    // An absent or empty friendship id keeps whatever id the
                                    // cached row already had.
                                    if (!friendshipID.isEmpty())
                                        user.realmSet$friendshipID(friendshipID);
                                    // The row already marked as Me keeps that state, so the
                                    // current user appearing in the list is not downgraded to
                                    // Normal.
                                    if (user.realmGet$friendState() != User.UserFriendState.Me.rawValue())
                                        user.realmSet$friendState(User.UserFriendState.Normal.rawValue());

                                    // The default matches neither 1 nor 0, so a missing or other
                                    // value leaves isBestfriend unchanged; only 1 and 0 change it.
                                    int favored = friendInfo.optInt("favored", -123456);
                                    if (favored == 1) {
                                        user.realmSet$isBestfriend(true);
                                    } else if (favored == 0) {
                                        user.realmSet$isBestfriend(false);
                                    }
                                }
                            }
                        }
                        // All entries commit together, and the Realm is closed before
                        // furtherAction runs.
                        realm.commitTransaction();
                        realm.close();
                        if (furtherAction != null) furtherAction.execute();
                    }
                }.start();
            }

            @Override
            public void onFailure(ApiRequest.RequestError error) {

            }
        });
    }

    /**
     * Requests page 1 first and reads count and page_size from it. If everything fits on that
     * page, its items go straight to the callback. Otherwise the remaining pages are requested all
     * at once, and onSuccess gets the merged list once the last one answers.
     */
    private static void friendships(@NonNull final FriendshipsCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("page", "1");
        ApiRequest.request(ApiRequest.Method.GET, "/v1/friendships", requestParams, new ApiRequest.RequestCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                int page = 1;
                int count = data.optInt("count");
                int pageSize = data.optInt("page_size");
                // Example: count 20 with page_size 20 gives 20 <= 1 * 20, so page 1 is the only
                // page; count 45 takes the else branch.
                if (count <= page * pageSize) {
                    List<JSONObject> friendships = new ArrayList<>();
                    JSONArray array = data.optJSONArray("friendships");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null && object.length() > 0) {
                                friendships.add(object);
                            }
                        }
                    }
                    callback.onSuccess(friendships);
                } else {
                    // The pages answer on OkHttp threads, possibly at once.
                    final List<JSONObject> friendships = Collections.synchronizedList(new ArrayList<JSONObject>());
                    JSONArray array = data.optJSONArray("friendships");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null && object.length() > 0) {
                                friendships.add(object);
                            }
                        }
                    }
                    // pageEnd is an exclusive bound. For count 45 and pageSize 20: 45 / 20 = 2 and
                    // the remainder 5 > 0 adds 2, giving 4, so pages 2 and 3 are requested. For
                    // count 40: 2 + 1 = 3, so only page 2 is requested.
                    int pageEnd = count / pageSize + (count % pageSize > 0 ? 2 : 1);
                    // The counter starts at the number of extra pages: 4 - 2 = 2 in the 45/20
                    // example.
                    final AtomicInteger pendingPages = new AtomicInteger(pageEnd - 2);
                    for (int i = 2; i < pageEnd; i++) {
                        RequestParams requestParams = new RequestParams();
                        requestParams.add("page", "" + i);

                        ApiRequest.request(ApiRequest.Method.GET, "/v1/friendships", requestParams, new ApiRequest.RequestCallBack() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                JSONArray array = data.optJSONArray("friendships");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null && object.length() > 0) {
                                            // Page order is not kept, so the merged list reflects
                                            // arrival order rather than page order.
                                            friendships.add(object);
                                        }
                                    }
                                }
                                // The callback fires when the last of the pages answers, in
                                // whatever order they arrive. Each page forwards its own failure,
                                // so onFailure can be called once per failed page.
                                if (pendingPages.decrementAndGet() == 0) {
                                    callback.onSuccess(friendships);
                                }
                            }

                            @Override
                            public void onFailure(ApiRequest.RequestError error) {
                                // A failed page never decrements pendingPages, so once any page
                                // fails, onSuccess is not called.
                                callback.onFailure(error);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(ApiRequest.RequestError error) {
                // When page 1 fails, no further pages are requested.
                callback.onFailure(error);
            }
        });
    }

    /**
     * POSTs the file at path as the multipart part "avatar", always named avatar.jpg with type
     * image/jpeg, to the API's set_avatar endpoint. The callback runs on OkHttp's callback thread
     * with the new avatar URL or a short error string; it may be null.
     */
    public static void updateAvatar(String path, final UpdateAvatarCallback callback) {
        File file = new File(path);

        String formName = "avatar";
        String fileName = "avatar.jpg";
        String mimeType = "image/jpeg";

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart(formName, fileName, RequestBody.create(MediaType.parse(mimeType), file));
        MultipartBody body = builder.build();

        String url = AppConfig.apiUrl() + "/v1/user/set_avatar";
        // Reuses the client held by the ApiRequest singleton, so the upload shares its
        // configuration.
        OkHttpClient client = ApiRequest.getInstance().okHttpClient;

        Request.Builder okHttpBuilder = new Request.Builder();
        String accessToken = UserSharedPreferencesUtil.getInstance().getAccessToken();
        // With no stored token, the request goes out without an Authorization header.
        if (accessToken != null) {
            okHttpBuilder.addHeader("Authorization", "Token " + accessToken);
        }

        Request request = okHttpBuilder.url(url).post(body).build();


        LogUtil.d("updateAvatar", "tryUploadAttachment: " + request.toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtil.d("updateAvatar", "apiRequest onFailure, call: " + call.toString());
                // A network failure is reported with an empty message.
                if (callback != null) callback.onFailure("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("updateAvatar", "apiRequest onResponse, response: " + response.toString());
                // The HTTP status is not examined, so success depends only on the body holding
                // avatar.url. The body is read once as a string, and an OkHttp response body can
                // be consumed only once.
                String responseData = response.body().string();
                LogUtil.d("updateAvatar", "responseData: " + responseData);
                try {
                    JSONObject responseJSON = new JSONObject(responseData);
                    JSONObject dataJSON = responseJSON.optJSONObject("avatar");

                    // A missing or empty avatar object and an empty url both yield
                    // "CouldNotParseJSON"; a body that is not JSON yields "NO JSON" below.
                    if (dataJSON == null || dataJSON.length() < 1) {
                        if (callback != null) callback.onFailure("CouldNotParseJSON");
                    } else {
                        String urlString = dataJSON.optString("url", "");
                        if (urlString.isEmpty()) {
                            if (callback != null) callback.onFailure("CouldNotParseJSON");
                        } else {
                            if (callback != null) callback.onSuccess(urlString);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onFailure("NO JSON");
                }
            }
        });
    }

    /**
     * Copies each map entry into the request parameters and PUTs /v1/user. A null map sends the
     * PUT with no parameters. HashMap iteration order is unspecified, so parameter order can vary.
     */
    public static void updateMyselfWithInfo(HashMap<String, String> infoDic, ApiRequest.RequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        if (infoDic != null) {
            for (Map.Entry<String, String> entry : infoDic.entrySet()) {
                requestParams.add(entry.getKey(), entry.getValue());
            }
        }
        ApiRequest.request(ApiRequest.Method.PUT, "/v1/user", requestParams, callBack);
    }

    /**
     * Lets updateAvatar report either the uploaded avatar's URL or an error string.
     */
    public interface UpdateAvatarCallback {
        void onSuccess(String avatarURLString);

        void onFailure(String errorMessage);
    }

    /**
     * Package-private; friendships calls onSuccess at most once with the merged list.
     */
    interface FriendshipsCallback {
        void onSuccess(List<JSONObject> friendships);

        void onFailure(ApiRequest.RequestError error);
    }

}
