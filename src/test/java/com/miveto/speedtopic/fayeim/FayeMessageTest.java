/*
 * Checks FayeMessage.parse against an IM payload whose numbers arrive as strings and against one
 * holding only a mid, then checks FayeIMUtil's user-id and token helpers.
 */
package com.miveto.speedtopic.fayeim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FayeMessageTest {

	@Test
	public void parseReadsAnImPayloadWithStringNumbers() throws Exception {
		FayeMessage message = FayeMessage.parse(new JSONObject("{\"mid\":\"m1\",\"send_id\":\"speedtopic@2001\","
				+ "\"recv_id\":\"speedtopic@2002\",\"content\":{\"text\":\"hi\"},\"type\":\"4\",\"state\":\"2\","
				+ "\"deleted\":true,\"time\":\"1472821666\"}"));
		assertEquals("m1", message.mid);
		// sendUserID and recvUserID give the part of send_id and recv_id after the at sign.
		assertEquals("2001", message.sendUserID());
		assertEquals("2002", message.recvUserID());
		assertEquals("hi", message.content.getString("text"));
		assertEquals(4, message.type);
		// The string state "2" parses to the raw value of Sent.
		assertEquals(FayeMessage.FayeMessageState.Sent.rawValue(), message.state);
		assertTrue(message.deleted);
		assertEquals(1472821666L, message.time);
	}

	@Test
	public void parseGivesTheDefaultsOfAReceivedMessageForAbsentKeys() throws Exception {
		long before = System.currentTimeMillis() / 1000;
		FayeMessage message = FayeMessage.parse(new JSONObject("{\"mid\":\"m2\"}"));
		assertEquals(1, message.type);
		assertEquals(FayeMessage.FayeMessageState.Recv.rawValue(), message.state);
		assertFalse(message.deleted);
		assertNull(message.content);
		// An absent time is filled with the current time in seconds, so it is at least the value
		// taken before parsing.
		assertTrue(message.time >= before);
		assertTrue(message.toString().startsWith("mid: m2, "));
		// A message with null content must also pass through the handler without throwing.
		new ReceivedMessageHandler().handleRecievedNewMessage(message, false);
	}

	@Test
	public void anImUidWithoutAnAtSignIsItsOwnUserId() {
		assertEquals("2001", FayeIMUtil.convertToUserID("2001"));
		// The token is "speedtopic@" plus the uid, then "__*" and the given token.
		assertEquals("speedtopic@2001__*tok", FayeIMUtil.creatIMaccessToken("2001", "speedtopic", "tok"));
	}
}
