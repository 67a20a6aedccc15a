package com.miveto.speedtopic.fayeim;

import android.util.Base64;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.configs.AppConfig;
import com.miveto.speedtopic.core.FurtherAction;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.utils.CommonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls messages the IM server has not yet delivered and feeds them to ReceivedMessageHandler.
 */
public class FayeIMAPI {
    private static final String TAG = FayeIMAPI.class.getSimpleName();

    /**
     * If the user id or access token is null, nothing is sent and furtherAction never runs.
     * Otherwise furtherAction runs once after a network failure, a parse failure or success.
     */
    public static void getAllNewMessageFromServer(final FurtherAction furtherAction) {
        LogUtil.d(TAG, "getAllNewMessageFromServer");

        // 获取用户id、accessToken
        UserSharedPreferencesUtil userSharedPreferencesUtil = UserSharedPreferencesUtil.getInstance();
        String userId = userSharedPreferencesUtil.getUserID();
        String v1AccessToken = userSharedPreferencesUtil.getAccessToken();

        if (userId != null && v1AccessToken != null) {
            String appId = "speedtopic";
            // For example, user id "2001" becomes "speedtopic@2001", the same "app@id" form as
            // send_id and recv_id in the response.
            String fayeIMUid = FayeIMUtil.convertToIMUID(userId, appId);
            // JSON token
            JSONObject tokenJSON = new JSONObject();
            try {
                tokenJSON.put("uid", fayeIMUid);
                tokenJSON.put("psw", v1AccessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonString = tokenJSON.toString();
            // token base64
            String base64Token = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT);
            // params
            String params = "";
            params += "?sys_im_version=" + CommonUtil.getVersionCode(MfApplication.getContext());
            params += "&sys_os=android";
            params += "&uid=" + fayeIMUid;
            params += "&token=" + base64Token;
            // rt is the current Unix time in seconds, for example 1472821666.
            params += "&rt=" + System.currentTimeMillis() / 1000;
            String urlString = AppConfig.imUrl() + "/get_all_my_new_msg";
            urlString += params;
            LogUtil.d(TAG, "同步未读新消息(即批量请求未接收新消息)");

            // This call builds its own client instead of using ApiRequest's shared one.
            final OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            final Request request = builder.url(urlString).get().build();
            // the token query parameter is kept out of the log
            LogUtil.d(TAG, "apiRequest: " + request.method() + " "
                    + request.url().newBuilder().removeAllQueryParameters("token").build());

            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "apiRequest onFailure, call: " + call.toString());

                    if (furtherAction != null) {
                        furtherAction.execute();
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    LogUtil.d(TAG, "apiRequest onResponse, response code: " + response.code());
                    // string() reads the whole body into memory and closes it.
                    String responseData = response.body().string();
                    LogUtil.d(TAG, "responseData: " + responseData);

                    try {
                        JSONObject resultJSON = new JSONObject(responseData);
                        // Only status 1 is processed. Any other status, or a missing one (optInt
                        // gives 0), handles no messages but still runs furtherAction.
                        int status = resultJSON.optInt("status");
                        switch (status) {
                            case 1: {
                                ReceivedMessageHandler messageHandler = new ReceivedMessageHandler();
                                // This throws if "data" or "results" is missing. A throw inside
                                // the loop skips the remaining messages, but those before it are
                                // already handled.
                                JSONArray results = resultJSON.getJSONObject("data").getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject messageData = results.getJSONObject(i);
                                    LogUtil.d(TAG, "messageData: " + messageData.toString());
                                    // 解析消息
                                    FayeMessage fayeMessage = FayeMessage.parse(messageData);
                                    // 处理消息
                                    messageHandler.handleRecievedNewMessage(fayeMessage, false);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs whether the messages were parsed or the JSON failed.
                    if (furtherAction != null) {
                        furtherAction.execute();
                    }
                }
            });
        }
    }

    /**
     * Runs a fixed two-message response through the same parse-and-handle steps as
     * getAllNewMessageFromServer, with no network call.
     */
    private static void testAPI() {
        LogUtil.d(TAG, "IN testAPI");

        try {
            String responseData = "{\"status\":1,\"msg\":\"\",\"data\":{\"results\":[{\"time\":\"1472821666\",\"state\":\"2\",\"mid\":\"18229\",\"send_id\":\"goodnight@2541\",\"recv_id\":\"goodnight@2001\",\"content\":{\"text_content\":\"你好美女你好\",\"recipient_id\":\"2001\",\"recipient_type\":\"User\",\"media_type\":\"text\"},\"deleted\":\"0\",\"type\":\"1\"},{\"time\":\"1472821677\",\"state\":\"2\",\"mid\":\"18230\",\"send_id\":\"goodnight@2541\",\"recv_id\":\"goodnight@2001\",\"content\":{\"text_content\":\"在吗(第二条)\",\"recipient_id\":\"2001\",\"recipient_type\":\"User\",\"media_type\":\"text\"},\"deleted\":\"0\",\"type\":\"1\"}]}}";

            JSONObject resultJSON = new JSONObject(responseData);
            int status = resultJSON.optInt("status");
            switch (status) {
                case 1: {
                    ReceivedMessageHandler messageHandler = new ReceivedMessageHandler();
                    JSONArray results = resultJSON.getJSONObject("data").getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject messageData = results.getJSONObject(i);
                        LogUtil.d(TAG, "messageData: " + messageData.toString());
                        // 解析消息
                        FayeMessage fayeMessage = FayeMessage.parse(messageData);
                        // 处理消息
                        messageHandler.handleRecievedNewMessage(fayeMessage, false);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
