/*
 * Wraps several unrelated server calls: account existence checks, auth-code requests,
 * unread-notice sync, abuse reports and feedback. Each method builds a RequestParams, calls
 * ApiRequest.request and adapts the JSON result to its own callback; a null callback simply means
 * no one is told. Only the notice sync has side effects: it writes notices, their operators and a
 * notices conversation into the default Realm in one transaction, sends broadcasts and shows a
 * notification. It then runs the caller's follow-up action after a successful response, and also
 * when the request fails.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import android.content.Intent;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.core.FurtherAction;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.NotificationUtils;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.Notice;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;
import com.miveto.speedtopic.utils.CommonUtil;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OthersAPI {
    private static final String TAG = OthersAPI.class.getSimpleName();

    /**
     * Receives the outcome of checkEmailExist and checkMobileExist: either the exist flag or the
     * request error.
     */
    public interface AccountExistCallback{
        /**
         * @param isExist 是否存在
         */
        void onSuccess(boolean isExist);
        void onFailure(ApiRequest.RequestError error);
    }

    /**
     * Asks the server whether an account uses this email; the email is sent as a GET parameter.
     */
    public static void checkEmailExist(final String email, final AccountExistCallback callback) {
        RequestParams params = new RequestParams();
        params.add("email", email);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/account/email_exist", params,
                new ApiRequest.RequestCallBack() {
                    @Override
                    public void onFailure(ApiRequest.RequestError error) {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        // optBoolean with a false default means a response without an exist field
                        // is reported as "not registered", not as a failure.
                        boolean isExist = data.optBoolean("exist", false);
                        if (callback != null) {
                            callback.onSuccess(isExist);
                        }
                    }
                });
    }

    /**
     * The same check, keyed by mobile number together with its area code; both parameters are
     * always added, whatever their values.
     */
    public static void checkMobileExist(final String mobile,final String areaCode, final AccountExistCallback callback) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("area_code", areaCode);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/account/mobile_exist", params,
                new ApiRequest.RequestCallBack() {
                    @Override
                    public void onFailure(ApiRequest.RequestError error) {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        boolean isExist = data.optBoolean("exist", false);
                        if (callback != null) {
                            callback.onSuccess(isExist);
                        }
                    }
                });
    }


    /**
     * Requests a verification code for the given action. The code goes to the mobile number when
     * one is given, otherwise to the email. Every non-empty identifier is still sent as a
     * parameter; only the token is derived from the chosen one.
     */
    public static void sendAuthCode(String email, String mobile, String action, ApiRequest.RequestCallBack callBack) {
        String sendTo = email;
        if (!CommonUtil.isEmpty(mobile)) {
            sendTo = mobile;
        }
        // Unix time in seconds; it feeds the second hash and is also appended in clear after "_t".
        long time = System.currentTimeMillis() / 1000;
        String md5String = CommonUtil.MD5(action + ":" + sendTo);
        // Worked through for action a, target s and seconds T: hash "a:s", drop the first three
        // and last three characters of that digest, append T, and hash again. Then append "_t" and
        // T. The substring call needs the first digest to be at least six characters long.
        String token = CommonUtil.MD5(md5String.substring(3, md5String.length() - 3) + time) + "_t" + time;

        RequestParams params = new RequestParams();
        params.add("act", action);
        if (!CommonUtil.isEmpty(email)) {
            params.add("email", email);
        }

        if (!CommonUtil.isEmpty(mobile)) {
            params.add("mobile", mobile);
        }
        params.add("token", token);

        // The wrapper only forwards each outcome to callBack and ignores a null callBack.
        ApiRequest.request(ApiRequest.Method.GET, "/v1/auth_code", params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) {
                    callBack.onFailure(error);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }
        });
    }

    /**
     * Fetches the unread notices and the single sender they come from. When both are usable, it
     * stores them and notifies the app, then calls furtherAction. On a request failure
     * furtherAction still runs, so callers can rely on it for either result.
     */
    public static void syncUnreadNoticesAndDoFurtherAction(final FurtherAction furtherAction) {
        RequestParams params = new RequestParams();
        params.add("type", "unread");

        ApiRequest.request(ApiRequest.Method.GET, "/v1/notices", params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (furtherAction != null) {
                    furtherAction.execute();
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                JSONArray unreadNoticeInfos = data.optJSONArray("results");
                JSONObject fromFriendInfo = data.optJSONObject("sender");
                User parsedFromFriend = User.parse(fromFriendInfo);
                // Nothing is written, broadcast or shown when results is missing or empty or the
                // sender does not parse; control falls straight through to furtherAction.
                if (unreadNoticeInfos != null && unreadNoticeInfos.length() > 0 && parsedFromFriend != null) {
                    // The notice, user and conversation writes below all share this one
                    // transaction, which is committed only after the notification call.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                        for (int i = 0; i < unreadNoticeInfos.length(); i++) {
                            JSONObject unreadNoticeInfo = unreadNoticeInfos.optJSONObject(i);
                            Notice notice = Notice.parse(unreadNoticeInfo);
                            // An entry that is not an object parses to null and is skipped.
                            if (notice == null) {
                                continue;
                            }
                            // Upsert by primary key, so a notice seen in an earlier sync is
                            // updated instead of duplicated. The operator link is set on the
                            // returned Realm copy, not on the parsed object.
                            Notice realmNotice  = realm.copyToRealmOrUpdate(notice);
                            if (notice.parsedfromOperator != null){
                                User realmUser = UserHelper.cacheUser(notice.parsedfromOperator, realm, false);
                                realmNotice.realmSet$fromOperator(realmUser);
                            }
                        }

                    // The sender becomes the conversation partner. If that user has no
                    // conversation yet, a Notices-type conversation with a locally generated ID is
                    // created and inserted.
                    User conversationWithUser = UserHelper.cacheUser(parsedFromFriend, realm, false);
                    boolean createdNewConversation = false;
                    Conversation realmConversation = conversationWithUser.conversation(realm);
                    if (realmConversation == null) {
                        Conversation newConversation = new Conversation();
                        newConversation.realmSet$type(Conversation.ConversationType.Notices.rawValue());
                        newConversation.realmSet$withFriend(conversationWithUser);
                        newConversation.realmSet$ID(newConversation.fakeID());
                        realmConversation = realm.copyToRealm(newConversation);
                        createdNewConversation = true;
                    }
                    // The conversation-changed broadcast goes out only when a conversation was
                    // just created. The new-notice broadcast and the notification go out on every
                    // sync that stored notices.
                    if (createdNewConversation){
                        Intent intent = new Intent("android.intent.action.BROADCAST_CHAT_CHANGED_CONVERSATION");
                        MfApplication.getContext().sendBroadcast(intent);
                        LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_CHAT_CHANGED_CONVERSATION");
                    }

                    Intent intent = new Intent("android.intent.action.BROADCAST_NOTICE_NEW");
                    MfApplication.getContext().sendBroadcast(intent);
                    LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_NOTICE_NEW");
                    NotificationUtils.showChatNotification(MfApplication.getContext(), realmConversation, realm);

                    // Commit, then close the instance opened above; each getDefaultInstance call
                    // needs its own close.
                    realm.commitTransaction();
                    realm.close();
                }
                if (furtherAction != null) {
                    furtherAction.execute();
                }
            }
        });
    }



    /**
     * Reasons a user can report content for. type() gives the code sent as reason_type, and
     * description() gives the Chinese label: pornography, advertising, fraud or other.
     */
    public enum ReportReason{
        Porno (0),
        Advertising (1),
        Scams(2),
        Other(3);

        private int value;
        private ReportReason (int value){
            this.value = value;
        }
        /**
         * Returns 0 to 3 through a switch that mirrors the constructor values; for example, Scams
         * gives 2.
         */
        public int type(){
            int type = 0;
            switch (this){
                case Porno:
                    type = 0;
                    break;
                case Advertising:
                    type = 1;
                    break;
                case Scams:
                    type = 2;
                    break;
                case Other:
                    type = 3;
                    break;
            }
            return type;
        }
        public String description(){
            String type = "其他";
            switch (this){
                case Porno:
                    type = "色情";
                    break;
                case Advertising:
                    type = "广告";
                    break;
                case Scams:
                    type = "诈骗";
                    break;
                case Other:
                    type = "其他";
                    break;
            }
            return type;
        }
    }

    /**
     * Reports one target whose kind is given by objectType. reason must be non-null, because its
     * code is read before the request is built; for example, Advertising posts reason_type "1".
     * The callback receives the raw response.
     */
    public static void report(String objectType, String targetID, ReportReason reason, ApiRequest.RequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.add("reason_type", "" + reason.type());
        params.add("type", objectType);
        params.add("target_id", targetID);

        ApiRequest.request(ApiRequest.Method.POST, "/v1/report", params,
                callBack);
    }

    /**
     * Posts each entry of info as its own parameter, in HashMap iteration order. A null map sends
     * a POST with no parameters. callBack is passed straight to ApiRequest.
     */
    public static void feedback(HashMap<String,String> info, ApiRequest.RequestCallBack callBack){
        RequestParams params = new RequestParams();
        if (info != null){
            for (Map.Entry<String, String> entry : info.entrySet()){
                params.add(entry.getKey(), entry.getValue());
            }
        }
        ApiRequest.request(ApiRequest.Method.POST, "/v1/feedback", params,
                callBack);
    }

}
