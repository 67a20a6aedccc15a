/*
 * A second IM client for the tests. It connects a FayeClient under another user's IM id and token,
 * subscribes to that user's message channel, records every incoming message, and publishes texts
 * or receipts. The constructor blocks until the client is connected. Tests then poll received
 * through awaitReceived and call close when done.
 */
package com.miveto.speedtopic.ui.chat;

import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.configs.AppConfig;
import com.miveto.speedtopic.fayeim.FayeIMUtil;
import com.miveto.speedtopic.fayeim.fayeclient.FayeClient;
import com.miveto.speedtopic.fayeim.fayeclient.FayeClientListener;
import com.miveto.speedtopic.fayeim.fayeclient.MetaMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The other user's device while the app is signed in here: the app's FayeClient with that user's
 * IM token, subscribed to its channel, publishing in the form IMCore publishes.
 */
final class ChatPeer implements FayeClientListener {

	/**
	 * Written on the client's callback thread and read by the test thread in awaitReceived, so a
	 * copy-on-write list lets both use it at once.
	 */
	final List<JSONObject> received = new CopyOnWriteArrayList<>();
	private final FayeClient client;
	private final String channel;
	private final String ext;
	/**
	 * Set on the client's thread in onConnectedServer and polled by the constructor, hence
	 * volatile.
	 */
	private volatile boolean connected;

	ChatPeer(String userID, String token) throws Exception {
		channel = "/v1/users/" + FayeIMUtil.convertToIMUID(userID, "speedtopic") + "/messages";
		// The same ext, carrying the version and the IM access token, goes into the meta message
		// and into every publish.
		ext = new JSONObject().put("version", "v1")
				.put("access_token", FayeIMUtil.creatIMaccessToken(userID, "speedtopic", token)).toString();
		MetaMessage meta = new MetaMessage();
		meta.setAllExt(ext);
		client = new FayeClient(AppConfig.imHost(), meta);
		client.setListener(this);
		client.connectServer();
		// connected turns true right after subscribeChannel is called, before the server answers,
		// so a further pause follows.
		StandInServer.await(() -> connected);
		// the subscription's reply
		Thread.sleep(300);
	}

	/** Publishes to the user; returns the mid the server gave it. */
	String publish(String toUserID, int type, JSONObject content) throws Exception {
		// Both the channel and recv_id use the recipient's IM id, not the plain user id.
		String to = FayeIMUtil.convertToIMUID(toUserID, "speedtopic");
		JSONObject data = new JSONObject().put("api_version", "v1").put("message_type", type)
				.put("message", new JSONObject().put("content", content).put("recv_id", to));
		// A one-slot array lets the callback hand its result to this thread; null means no answer
		// yet.
		final String[] mid = new String[1];
		client.publish("/v1/users/" + to + "/messages", data.toString(), ext, new FayeClient.RequestCallBack() {
			@Override
			public void onSuccess(String reply) {
				// A null reply, like a failure, still fills the slot with an empty object so the
				// wait ends and publish returns an empty string.
				mid[0] = reply == null ? "{}" : reply;
			}

			@Override
			public void onFailure() {
				mid[0] = "{}";
			}
		});
		StandInServer.await(() -> mid[0] != null);
		// The reply's message field is itself a JSON string; for example,
		// {"message":"{\"mid\":\"5\"}"} yields 5, and a reply without it yields an empty string.
		String message = new JSONObject(mid[0]).optString("message");
		return message.isEmpty() ? "" : new JSONObject(message).optString("mid");
	}

	String sendText(String toUserID, String text) throws Exception {
		// Type 1 carries a text, addressed to the plain user id as a User with media type text.
		return publish(toUserID, 1, new JSONObject().put("text_content", text).put("recipient_id", toUserID)
				.put("recipient_type", "User").put("media_type", "text"));
	}

	/** The first received message of the type whose content has the value under the key. */
	JSONObject awaitReceived(final int type, final String key, final Object value) throws Exception {
		final JSONObject[] found = new JSONObject[1];
		// Each poll rescans the whole list, since messages may arrive between polls.
		StandInServer.await(() -> {
			for (JSONObject m : received) {
				// Values are compared as strings, so value may be a String or a number such as a
				// last_state.
				if (m.optInt("message_type") == type && String.valueOf(value).equals(
						m.getJSONObject("message").getJSONObject("content").optString(key))) found[0] = m;
			}
			return found[0] != null;
		});
		return found[0].getJSONObject("message");
	}

	void close() {
		client.disconnectServer();
	}

	@Override
	public void onConnectedServer(FayeClient fc) {
		// The subscription is requested as soon as the connection is up, and only then is
		// connected raised.
		client.subscribeChannel(channel);
		connected = true;
	}

	@Override
	public void onConnectStart() {
	}

	@Override
	public void onDisconnectedServer(FayeClient fc) {
	}

	@Override
	public void onReceivedMessage(FayeClient fc, String msg) {
		try {
			received.add(new JSONObject(msg));
		} catch (Exception e) {
			// A reply that is not JSON surfaces as an AssertionError on the client's thread.
			throw new AssertionError(e);
		}
	}
}
