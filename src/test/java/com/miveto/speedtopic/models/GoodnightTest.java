/*
 * Checks that Goodnight.parse maps the server's JSON keys onto fields, fills defaults when keys
 * are missing and returns null for a body that is not JSON.
 */
package com.miveto.speedtopic.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodnightTest {

	@Test
	public void parseReadsTheFieldsTheScreenShows() {
		Goodnight g = Goodnight.parse("{\"id\":7,\"uid\":\"12\",\"audio\":\"a.amr\",\"content\":\"晚安\","
				+ "\"type\":3,\"praises\":4,\"time\":1500,\"goodnight_status\":0,\"nickname\":\"Lin\","
				+ "\"is_liked\":true}");
		assertEquals(7, g.id);
		assertEquals("12", g.uid);
		assertEquals("a.amr", g.audio);
		assertEquals("晚安", g.content);
		// Type 3 equals TYPE_RANDOM; goodnight_status is read into gStatus and is_liked into
		// isLiked.
		assertEquals(Goodnight.TYPE_RANDOM, g.type);
		assertEquals(4, g.praises);
		assertEquals(1500, g.time);
		assertEquals(0, g.gStatus);
		assertEquals("Lin", g.nickname);
		assertTrue(g.isLiked);
	}

	@Test
	public void parseGivesDefaultsForAbsentKeys() {
		Goodnight g = Goodnight.parse("{}");
		assertEquals("", g.audio);
		assertEquals(0, g.type);
		// Absent keys give -1 for time, 1 for both gStatus and status, and "unknown" for the
		// nickname.
		assertEquals(-1, g.time);
		assertEquals(1, g.gStatus);
		assertEquals(1, g.status);
		assertEquals("unknown", g.nickname);
		assertFalse(g.isLiked);
	}

	@Test
	public void parseGivesNullForABodyThatIsNotJson() {
		assertNull(Goodnight.parse("<html>502</html>"));
	}
}
