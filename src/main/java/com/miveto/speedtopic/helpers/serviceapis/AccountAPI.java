/*
 * Wraps the account endpoints: email and mobile login, email and mobile registration, third-party
 * login and password change. Each method packs its arguments into RequestParams and posts them
 * through ApiRequest.request. The login and registration methods install an adapter callback that
 * turns the response's token and user objects into a LoginUser and hands it to a LoginCallback.
 * updatePassword passes the caller's RequestCallBack straight through. No state is kept between
 * calls, and each LoginCallback may be null, in which case the result is dropped.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;
import com.miveto.speedtopic.models.LoginUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountAPI {

    /**
     * Providers accepted by thirdPartyAuthLogin. The value, not the constant name, is what goes on
     * the wire as the type parameter, so Weibo is sent as "sina".
     */
    public enum ThirdPartyType {
        QQ("qq"),
        Weibo("sina");
        public String value;

        ThirdPartyType(String type) {
            this.value = type;
        }
    }

    /**
     * Shared by all login and registration flows. A success response that lacks usable token or
     * user data reaches onFailure (see onSuccess).
     */
    public interface LoginCallback {
        void onCompletion(LoginUser user);

        void onFailure(ApiRequest.RequestError error);
    }

    /**
     * Posts email and password to the login path. The adapter below forwards request errors
     * unchanged and builds a LoginUser only when both the token and user objects are present and
     * non-empty.
     */
    public static void loginByEmail(String email, String password, final LoginCallback loginCallback) {
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", password);

        ApiRequest.RequestCallBack requestCallBack = new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (loginCallback != null) {
                    loginCallback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                // optJSONObject yields null both when the key is absent and when its value is not
                // a JSON object, so the check below covers either case.
                JSONObject tokenJSON = data.optJSONObject("token");
                JSONObject userJSON = data.optJSONObject("user");
                // If either object is missing or empty, this is reported as a failure with code 0,
                // as for a body that is not JSON.
                if (tokenJSON == null || tokenJSON.length() < 1 || userJSON == null || userJSON.length() < 1) {
                    if (loginCallback != null) {
                        loginCallback.onFailure(new ApiRequest.RequestError(0, "!JSON", ""));
                    }
                    return;
                }

                // Keys missing inside the objects come back from optString as empty strings rather
                // than null, so a LoginUser can hold an empty uid, token or profile field without
                // any error being raised.
                String uid = tokenJSON.optString("uid");
                String token = tokenJSON.optString("token");
                String nickname = userJSON.optString("nickname");
                String username = userJSON.optString("username");
                String avatarURLString = userJSON.optString("avatar");
                String pusherID = userJSON.optString("pusher_id");
                // The constructor takes token, uid, username, nickname, avatar, pusher id, which
                // is not the order the values are read in; keep that order when editing any of the
                // five copies of this block.
                LoginUser loginUser = new LoginUser(token, uid, username, nickname, avatarURLString, pusherID);

                if (loginCallback != null) {
                    loginCallback.onCompletion(loginUser);
                }
            }
        };
        // Both outcomes of this request go through the adapter above, so loginCallback is never
        // handed the raw JSON.
        ApiRequest.request(ApiRequest.Method.POST, "/v1/account/login", params, requestCallBack);
    }

    /**
     * Uses the same login path as loginByEmail and differs only in the fields sent: mobile number,
     * area code and password. The response handling is the same, so a change to the token/user
     * parsing has to be repeated in each login and registration method to keep them in step.
     */
    public static void loginByMobile(String mobile, String areaCode, String password, final LoginCallback loginCallback) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("area_code", areaCode);
        params.add("password", password);

        ApiRequest.RequestCallBack requestCallBack = new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (loginCallback != null) {
                    loginCallback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONObject tokenJSON = data.optJSONObject("token");
                JSONObject userJSON = data.optJSONObject("user");
                if (tokenJSON == null || tokenJSON.length() < 1 || userJSON == null || userJSON.length() < 1) {
                    if (loginCallback != null) {
                        loginCallback.onFailure(new ApiRequest.RequestError(0, "!JSON", ""));
                    }
                    return;
                }
                String uid = tokenJSON.optString("uid");
                String token = tokenJSON.optString("token");
                String nickname = userJSON.optString("nickname");
                String username = userJSON.optString("username");
                String avatarURLString = userJSON.optString("avatar");
                String pusherID = userJSON.optString("pusher_id");

                LoginUser loginUser = new LoginUser(token, uid, username, nickname, avatarURLString, pusherID);
                if (loginCallback != null) {
                    loginCallback.onCompletion(loginUser);
                }
            }
        };
        ApiRequest.request(ApiRequest.Method.POST, "/v1/account/login", params, requestCallBack);
    }

    /**
     * Registers by mobile, sending the verify code with the credentials, and answers with a
     * LoginUser built from token and user exactly as the login methods do.
     */
    public static void registerByMobile(String mobile, String areaCode, String verifyCode, String password, HashMap<String, String> keyValueInfo, final LoginCallback loginCallback) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("area_code", areaCode);
        params.add("verify_code", verifyCode);
        params.add("password", password);

        // Extra entries are appended after the fixed fields in HashMap iteration order, which Java
        // leaves unspecified; a null map adds nothing.
        if (keyValueInfo != null) {
            for (Map.Entry<String, String> entry : keyValueInfo.entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }

        }

        ApiRequest.RequestCallBack requestCallBack = new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (loginCallback != null) {
                    loginCallback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONObject tokenJSON = data.optJSONObject("token");
                JSONObject userJSON = data.optJSONObject("user");
                if (tokenJSON == null || tokenJSON.length() < 1 || userJSON == null || userJSON.length() < 1) {
                    if (loginCallback != null) {
                        loginCallback.onFailure(new ApiRequest.RequestError(0, "!JSON", ""));
                    }
                    return;
                }
                String uid = tokenJSON.optString("uid");
                String token = tokenJSON.optString("token");
                String nickname = userJSON.optString("nickname");
                String username = userJSON.optString("username");
                String avatarURLString = userJSON.optString("avatar");
                String pusherID = userJSON.optString("pusher_id");
                LoginUser loginUser = new LoginUser(token, uid, username, nickname, avatarURLString, pusherID);

                if (loginCallback != null) {
                    loginCallback.onCompletion(loginUser);
                }
            }
        };
        ApiRequest.request(ApiRequest.Method.POST, "/v1/account/register", params, requestCallBack);
    }

    /**
     * Email counterpart of registerByMobile: no area code or verify code, the same optional extras
     * and the same response handling, posted to the same register path.
     */
    public static void registerByEmail(String email, String password, HashMap<String, String> keyValueInfo, final LoginCallback loginCallback) {
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", password);
        if (keyValueInfo != null) {
            for (Map.Entry<String, String> entry : keyValueInfo.entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
        }

        ApiRequest.RequestCallBack requestCallBack = new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (loginCallback != null) {
                    loginCallback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONObject tokenJSON = data.optJSONObject("token");
                JSONObject userJSON = data.optJSONObject("user");
                if (tokenJSON == null || tokenJSON.length() < 1 || userJSON == null || userJSON.length() < 1) {
                    if (loginCallback != null) {
                        loginCallback.onFailure(new ApiRequest.RequestError(0, "!JSON", ""));
                    }
                    return;
                }
                String uid = tokenJSON.optString("uid");
                String token = tokenJSON.optString("token");
                String nickname = userJSON.optString("nickname");
                String username = userJSON.optString("username");
                String avatarURLString = userJSON.optString("avatar");
                String pusherID = userJSON.optString("pusher_id");
                LoginUser loginUser = new LoginUser(token, uid, username, nickname, avatarURLString, pusherID);

                if (loginCallback != null) {
                    loginCallback.onCompletion(loginUser);
                }
            }

        };
        ApiRequest.request(ApiRequest.Method.POST, "/v1/account/register", params, requestCallBack);
    }

    /**
     * Sends the profile fields together with the provider's credentials. type must not be null,
     * because its value is read while building the params and a null would throw before any
     * request is made.
     */
    public static void thirdPartyAuthLogin(ThirdPartyType type, String nickname, String gender, String intro, String avatar,
                                           String keyid, String accessToken, String expiresIn, String refreshToken, final LoginCallback loginCallback) {
        RequestParams params = new RequestParams();
        params.add("nickname", nickname);
        params.add("gender", gender);
        params.add("intro", intro);
        params.add("avatar", avatar);
        params.add("type", type.value);

        // The provider's key id, access token, expiry and refresh token are passed through as the
        // given strings; nothing here checks or converts them.
        params.add("keyid", keyid);
        params.add("access_token", accessToken);
        params.add("expires_in", expiresIn);
        params.add("refresh_token", refreshToken);
        ApiRequest.RequestCallBack requestCallBack = new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (loginCallback != null) {
                    loginCallback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONObject tokenJSON = data.optJSONObject("token");
                JSONObject userJSON = data.optJSONObject("user");
                if (tokenJSON == null || tokenJSON.length() < 1 || userJSON == null || userJSON.length() < 1) {
                    if (loginCallback != null) {
                        loginCallback.onFailure(new ApiRequest.RequestError(0, "!JSON", ""));
                    }
                    return;
                }
                String uid = tokenJSON.optString("uid");
                String token = tokenJSON.optString("token");
                // This nickname is the server's value from the user object; inside the anonymous
                // class it shadows the nickname argument sent in the request, so the LoginUser
                // carries what the server returned.
                String nickname = userJSON.optString("nickname");
                String username = userJSON.optString("username");
                String avatarURLString = userJSON.optString("avatar");
                String pusherID = userJSON.optString("pusher_id");
                LoginUser loginUser = new LoginUser(token, uid, username, nickname, avatarURLString, pusherID);

                if (loginCallback != null) {
                    loginCallback.onCompletion(loginUser);
                }
            }

        };
        ApiRequest.request(ApiRequest.Method.POST, "/v1/account/auth_login", params, requestCallBack);
    }

    /**
     * Unlike the login helpers, the caller's RequestCallBack goes straight to ApiRequest, so the
     * caller parses the response itself and sees errors exactly as ApiRequest reports them.
     */
    public static void updatePassword(String oldPassword, String password, ApiRequest.RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        params.add("old_password", oldPassword);
        params.add("password", password);

        ApiRequest.request(ApiRequest.Method.POST, "/v1/account/update_password", params, callBack);
    }
}
