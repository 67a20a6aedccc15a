/*
 * Receives broadcasts from the Getui push SDK and takes two paths, chosen by the action code.
 * Pass-through payloads are acknowledged to the SDK, decoded as JSON and routed by their code.
 * Offline messages (code 100) become a user lookup or a notification plus a stored notice. Pushed
 * messages (code 110) are acknowledged to the server and, for goodnight messages, stored. A new
 * client id is saved and uploaded as the device token. Every entry point first refreshes the
 * context, session, application and base URL fields that the helpers read.
 */
package com.miveto.speedtopic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.web.http.HttpClient;
import com.web.http.client.request.HttpMethod;
import com.web.http.client.HttpParams;
import com.igexin.sdk.PushManager;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.util.Logger;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.NotificationHelper;
import com.miveto.speedtopic.models.Goodnight;
import com.miveto.speedtopic.models.Notice;
import com.miveto.speedtopic.ui.chat.ChatMessageManager;
import com.miveto.speedtopic.ui.chat.ChatMessage;
import com.miveto.speedtopic.ui.chat.PendingMessage;
import com.miveto.speedtopic.ui.chat.RecentChat;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推推送消息的广播
 */
public class GetuiPushReceiver extends BroadcastReceiver {
    private static final String TAG = GetuiPushReceiver.class.getSimpleName();
    Context context;
    private SessionManager session;
    private MfApplication application;
    private String baseUrl;

    private List<String> blacklist;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        session = SessionManager.getInstance(context);
        application = MfApplication.getInstance();
        baseUrl = session.getApiUrl();

        Bundle bundle = intent.getExtras();
        Logger.log(TAG,"onReceive() action=" + bundle.getInt("action"));
        // A missing action reads as 0 and falls through to default. 10001 carries the pass-through
        // payload and 10002 carries the client id.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");

                // The feedback is sent before the payload is examined, so it goes out even when
                // the payload is null or later fails to parse.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                Logger.log(TAG, "第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    handlePassThrough(new String(payload));
                }

                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Logger.log(TAG, "CID===>" + cid);

                updatePushToken(cid);

                break;
            default:
                break;
        }
    }

    /**
     * Sends a GET to push_ack with code 110 and the message id, and passes no callback, so the
     * response is not examined.
     */
    private void sendPushAck(int recvId, int messageId) {
        Logger.log(TAG, "确认已经接收到message消息");
        String url = baseUrl + "push_ack";
        RequestParams params = new RequestParams();
        params.addParam("code", "110");
        params.addParam("message_id", messageId + "");
        params.addCommonParams(context);
        HttpClient client = new HttpClient();
        client.send(HttpMethod.GET, url, params, null);
    }

    /**
     * 显示离线通知过来的消息
     */
    private void showOfflineNotice(int sendId, int recvId, String content, long time) {
        ChatMessage message = new ChatMessage();
        message.setSendId(sendId);
        message.setRecvId(recvId);
        // Status 3 and type 2 are the same values that handleGoodnight (type 3) and
        // fetchUserAndNotify (type 1) use for their stored messages.
        message.setStatus(3);
        message.setContent(content);
        message.setType(2);
        message.setTime(time);

        // The content is the notice JSON; the notification text is the sender's nickname, a space,
        // then the notice text, e.g. "Amy hello".
        Notice notice = Notice.parse(message.getContent());

        String alert = new StringBuilder()
                .append(notice.user.nickname)
                .append(" ")
                .append(notice.content).toString();

        NotificationHelper.showNotification(context, alert, 1);

        // Kept in the notice conversation, which ui.activity.NoticeActivity lists.
        ChatMessageManager manager = new ChatMessageManager(context, Integer.parseInt(session.getUid()));
        message.setId(manager.saveMessage(message, "", ""));
    }

    /**
     * 显示离线消息通知
     */
    private void fetchUserAndNotify(int sendId, int recvId, String content, long time, int count) {
        // Pending messages of type 1000 are dropped here, before any request is made.
        final PendingMessage pendingMessage = new PendingMessage(content);

        if (pendingMessage == null || pendingMessage.getType() == 1000) {
            return;
        }

        ChatMessage message = new ChatMessage();
        message.setSendId(sendId);
        message.setRecvId(recvId);
        message.setStatus(3);
        message.setContent(content);
        message.setType(1);
        message.setTime(time);

        // Describes the sender's conversation with one unread message, the message text as its
        // preview and the message time.
        RecentChat chat = new RecentChat();
        chat.setUserId(message.getSendId());
        chat.setUnreadCount(1);
        chat.setLastMessage(message.getContent());
        chat.setTime(message.getTime());

        RequestParams params = new RequestParams();
        params.addParam("user_id", new StringBuilder().append(chat.getUserId()).toString());
        params.addCommonParams(context);
        HttpClient client = new HttpClient();
        // The lookup is asynchronous: UserInfoCallback receives the chat and the offline count, so
        // anything that follows happens in the callback, not here.
        client.send(HttpMethod.GET, baseUrl + "get_simple_user", params, new UserInfoCallback(this, chat, count));

    }

    /**
     * 设备推送标识变化时保存并上传到服务器
     */
    private void updatePushToken(String deviceToken) {
        String oldDeviceToken = session.getDeviceToken();
        // A repeated client id changes nothing and sends nothing. A new id is saved locally even
        // when no user is signed in, and is uploaded only when both uid and token exist.
        if (!oldDeviceToken.equals(deviceToken)) {
            session.setDeviceToken(deviceToken);

            String uid = session.getUid();
            String token = session.getToken();

            if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(token)) {
                return;
            }

            String url = baseUrl + "update_push_device_token";
            HttpParams params = new HttpParams();
            params.addParam("uid", uid);
            params.addParam("token", token);
            params.addParam("device_token", deviceToken);
            params.addParam("service_provider", "1");
            HttpClient client = new HttpClient();
            client.send(HttpMethod.GET, url, params, null);
        }
    }

    /**
     * 处理晚安消息
     */
    private void handleGoodnight(int sendId, int recvId, String content, long time) {
        Logger.log(TAG, "处理晚安消息" + content);
        Goodnight.parse(content);
        // Assumes a signed-in uid; handlePush returns before this point when the uid is empty.
        int uid = Integer.parseInt(session.getUid());

        ChatMessage message = new ChatMessage();
        message.setSendId(sendId);
        message.setRecvId(recvId);
        message.setStatus(3);
        message.setContent(content);
        message.setType(3);
        message.setTime(time);

        ChatMessageManager manager = new ChatMessageManager(context, uid);
        message.setId(manager.saveMessage(message, "", ""));
    }

    private void handlePassThrough(String json) {
        Logger.log(TAG, "收到透传消息" + json);
        try {
            JSONObject data = new JSONObject(json);
            // A payload without a code reads as 0 and is ignored by the switch below.
            int code = data.optInt("code", 0);
            String messageData = data.optString("data");

            // The blacklist is reloaded here on every payload because handleOffline and handlePush
            // read this field; calling them without this step would leave it null or stale.
            blacklist = StringUtils.split(session.getBlacklist(), ",");

            switch (code) {
                case 100:
                    handleOffline(messageData);
                    break;
                case 110:
                    handlePush(messageData);
                    break;
                // Code -1 only reads activity_name and data, with "MainActivity" and "" as
                // defaults; no page is opened here.
                case -1:
                    //跳转页面
                    data.optString("activity_name", "MainActivity");
                    data.optString("data", "");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleOffline(String json) throws JSONException {
        Logger.log(TAG, "处理离线Message消息" + json);
        // Requires both a stored uid and the application's logged-in flag before anything is
        // parsed.
        if (StringUtils.isEmpty(session.getUid())) {
            return;
        }
        // Offline notifications are shown only while a user is signed in.
        if (!application.isLoggedIn()) {
            return;
        }

        JSONObject data = new JSONObject(json);
        data.getInt("id");
        int sendId = data.getInt("send_id");
        int recvId = data.getInt("recv_id");
        String content = data.getString("content");
        int type = data.getInt("type");
        long time = data.getLong("time");
        // The id is read only so that a payload lacking it throws JSONException, which
        // handlePassThrough catches. A missing count defaults to 1.
        int count = data.optInt("count", 1);

        // 黑名单
        if (blacklist.contains(new StringBuilder().append(sendId).toString())) {
            Logger.log(TAG, "收到黑名单人信息,发送人：" + sendId);
            return;
        }

        // Type 1 starts a sender lookup and type 2 shows a notice; any other type is ignored.
        switch (type) {
            case 1:
                fetchUserAndNotify(sendId, recvId, content, time, count);
                break;
            case 2:
                showOfflineNotice(sendId, recvId, content, time);
                break;
        }
    }

    private void handlePush(String json) throws JSONException {
        Logger.log(TAG, "处理推送的Message消息" + json);
        if (StringUtils.isEmpty(session.getUid())) {
            return;
        }

        JSONObject data = new JSONObject(json);
        int id = data.getInt("id");
        int sendId = data.getInt("send_id");
        int recvId = data.getInt("recv_id");
        String content = data.getString("content");
        int type = data.getInt("type");
        long time = data.getLong("time");

        // The ack is sent before the blacklist check, so messages from blacklisted senders are
        // still acknowledged to the server.
        sendPushAck(recvId, id);


        // 黑名单
        if (blacklist.contains(new StringBuilder().append(sendId).toString())) {
            Logger.log(TAG, "收到黑名单人信息,发送人：" + sendId);
            return;
        }

        // Only type 3 (goodnight) is handled; other pushed types are acknowledged and then
        // dropped.
        switch (type) {
            case 3:
                handleGoodnight(sendId, recvId, content, time);
                break;
            default:
                break;
        }
    }
}
