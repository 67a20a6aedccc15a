package com.miveto.speedtopic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiPushReceiver extends BroadcastReceiver {
    private static final String TAG = GetuiPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the key is absent, so a missing action falls through to the
        // default branch.
        LogUtil.d(TAG, "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {
            case 10001:
                // Pass-through message data
                byte[] payload = bundle.getByteArray("payload");

                bundle.getString("taskid");
                bundle.getString("messageid");

                if (payload != null) {
                    // Decodes with the platform default charset.
                    String data = new String(payload);

                    handleTransmission(data);
                }
                break;
            case 10002:
                // Client ID received
                String cid = bundle.getString("clientid");
                LogUtil.d(TAG,"CID===>"+cid);

                MfApplication myApplication = MfApplication.getApplication();

                // Register with the push service once the pusher ID is known
                if (myApplication.notRegisteredPush) {
                    String pushID = UserSharedPreferencesUtil.getInstance().getPusherID();
                    if (null != pushID) {
                        myApplication.notRegisteredPush = false;

                        myApplication.registerThirdPartyPush(pushID);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Parses a pass-through message and syncs the data named by its type.
     */
    private void handleTransmission(String json) {
        LogUtil.d(TAG, "\u6536\u5230\u900f\u4f20\u6d88\u606f" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing "type" throws JSONException; it is caught below and the message is
            // dropped.
            String typeString = jsonObject.getString("type");
            GetuiPushReceiver.RemoteNotificationType remoteNotificationType = GetuiPushReceiver.RemoteNotificationType.parseOf(typeString);
            LogUtil.d(TAG, "remoteNotificationType: " + remoteNotificationType);

            // parseOf returns null for unknown type strings, which are ignored.
            if (null != remoteNotificationType) {
                switch (remoteNotificationType) {
                    case Message:
                        LogUtil.d(TAG, "\u540c\u6b65\u672a\u8bfb\u6d88\u606f");
                        MfApplication.getApplication().syncUnreadMessages(null);
                        break;
                    case FeedComment:
                        LogUtil.d(TAG, "\u540c\u6b65\u8bdd\u9898\u65b0\u8bc4\u8bba\u6d88\u606f");
                        MfApplication.getApplication().syncUnreadFeedConversation(null);
                        break;
                    case Notice:
                        LogUtil.d(TAG, "\u540c\u6b65\u672a\u8bfb\u65b0\u901a\u77e5");
                        MfApplication.getApplication().syncUnreadNotices(null);
                        break;
                    // FriendRequest and MessageDeleted are parsed but trigger no sync.
                    default:
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each raw value must match its case string in parseOf, or that type will never be recognised.
     */
    public enum RemoteNotificationType {
        Message("message"),
        FriendRequest("friend_request"),
        MessageDeleted("message_deleted"),
        FeedComment("topic_comment"),
        Notice("notice");

        private String value;

        RemoteNotificationType(String value) {
            this.value = value;
        }

        public String rawValue() {
            return value;
        }

        /**
         * Maps a raw type string to its notification type.
         *
         * @param value
         * @return the matching type, or null if unknown
         */
        public static RemoteNotificationType parseOf(String value) {
            RemoteNotificationType remoteNotificationType = null;

            switch (value) {
                case "message":
                    remoteNotificationType = Message;
                    break;
                case "friend_request":
                    remoteNotificationType = FriendRequest;
                    break;
                case "message_deleted":
                    remoteNotificationType = MessageDeleted;
                    break;
                case "topic_comment":
                    remoteNotificationType = FeedComment;
                    break;
                case "notice":
                    remoteNotificationType = Notice;
                    break;
                default:
                    break;
            }

            return remoteNotificationType;
        }
    }
}
