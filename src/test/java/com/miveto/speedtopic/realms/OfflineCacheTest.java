/*
 * Exercises the Realm-backed cache classes against the default Realm. It covers OfflineJSON pages
 * keyed by name, quote lookups that create a row only for goodnight quotes, and
 * User.cascadeDeleteInRealm removing related rows. Every write happens between beginTransaction
 * and commitTransaction, and each test closes the Realm it opened.
 */
package com.miveto.speedtopic.realms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

	@Test
	public void aPageSavedAgainUnderItsNameReplacesTheEarlierOne() throws Exception {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		// copyToRealmOrUpdate replaces the row with the same primary key, so the second save of
		// FeedsOfType overwrites offset 1 with offset 2 and leaves a single row.
		realm.copyToRealmOrUpdate(new OfflineJSON(OfflineJSON.OfflineJSONName.FeedsOfType.rawValue(), "{\"offset\":1}"));
		realm.copyToRealmOrUpdate(new OfflineJSON(OfflineJSON.OfflineJSONName.FeedsOfType.rawValue(), "{\"offset\":2}"));
		realm.copyToRealmOrUpdate(new OfflineJSON(OfflineJSON.OfflineJSONName.PostTips.rawValue(), "{}"));
		realm.commitTransaction();

		OfflineJSON feeds = OfflineJSON.withName(OfflineJSON.OfflineJSONName.FeedsOfType, realm);
		assertEquals(2, feeds.JSON().getInt("offset"));
		// The count query uses the stored name string "feedsOfType", so exactly one row means the
		// second save replaced the first.
		assertEquals(1, realm.where(OfflineJSON.class).equalTo("name", "feedsOfType").count());
		// An empty object counts as nothing cached.
		assertNull(OfflineJSON.withName(OfflineJSON.OfflineJSONName.PostTips, realm).JSON());
		// A name never saved yields null from withName itself, while a saved empty page yields a
		// row whose JSON() is null.
		assertNull(OfflineJSON.withName(OfflineJSON.OfflineJSONName.DiscoverViewpagers, realm));
		realm.close();
	}

	@Test
	public void onlyAGoodnightQuoteIsCreatedWhenMissing() {
		Realm realm = Realm.getDefaultInstance();
		int goodnight = MessageQuoteObject.MessageQuoteObjectType.Goodnight.rawValue();
		realm.beginTransaction();
		// The helper runs inside the open transaction because it can write. A second call with the
		// same id and type returns the same object, and a non-goodnight type gives null instead of
		// a new row.
		MessageQuoteObject created = MessageQuoteObjectHelper.messageQuoteObjectWithQuoteIDOrSave("q1", goodnight, realm);
		MessageQuoteObject again = MessageQuoteObjectHelper.messageQuoteObjectWithQuoteIDOrSave("q1", goodnight, realm);
		MessageQuoteObject other = MessageQuoteObjectHelper.messageQuoteObjectWithQuoteIDOrSave("q1", goodnight + 1, realm);
		realm.commitTransaction();
		assertNotNull(created);
		assertSame(created, again);
		assertNull(other);
		realm.close();
	}

	@Test
	public void aUserDeletedWithItsRelationsTakesItsMessagesAndConversationAlong() {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		User user = new User();
		user.realmSet$userID("cascade");
		user = realm.copyToRealm(user);
		Conversation conversation = new Conversation();
		conversation.realmSet$withFriend(user);
		// The id comes from fakeID, which the query below expects to be oneToOne-cascade for this
		// friend.
		conversation.realmSet$ID(conversation.fakeID());
		conversation = realm.copyToRealm(conversation);
		Message message = new Message();
		message.realmSet$messageID("cascade-1");
		message.realmSet$fromFriend(user);
		message.realmSet$conversation(conversation);
		realm.copyToRealm(message);
		// Deleting the user inside the transaction must also remove the conversation and message
		// that point at it, as the three counts below check.
		user.cascadeDeleteInRealm(realm);
		realm.commitTransaction();
		assertEquals(0, realm.where(User.class).equalTo("userID", "cascade").count());
		assertEquals(0, realm.where(Conversation.class).equalTo("ID", "oneToOne-cascade").count());
		assertEquals(0, realm.where(Message.class).equalTo("messageID", "cascade-1").count());
		realm.close();
	}
}
