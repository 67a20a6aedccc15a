/*
 * Starts WXEntryActivity once for each share result code, passing the code and an empty message as
 * intent extras, and checks that the newest toast carries the matching text and that the activity
 * is finishing.
 */
package com.miveto.speedtopic.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void theShareResultWeChatHandsOverIsShownAndTheScreenCloses() {
		// Codes pair with texts by index, so both -4 and -1 expect the same failure text; a code
		// added here needs a text at the same index.
		int[] codes = { 0, -2, -4, -1 };
		String[] texts = { "分享成功", "取消分享", "分享失败", "分享失败" };
		for (int i = 0; i < codes.length; i++) {
			Intent intent = new Intent().putExtra("_wxapi_baseresp_errcode", codes[i]).putExtra("_wxapi_baseresp_errstr", "");
			WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}
}
