package com.miveto.speedtopic.ui.setting;

import static com.miveto.speedtopic.ui.setting.SettingTest.account;
import static com.miveto.speedtopic.ui.setting.SettingTest.signedIn;
import static com.miveto.speedtopic.ui.setting.SettingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.helpers.serviceapis.UserMoreAPI;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingAccountTest {

	/**
	 * Uid of the user signed in by setUp; later used to find that user's server record and to
	 * match the uid on sent feedback.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		// The server must be running before signedIn registers and logs in through it.
		StandInServer.ensureStarted();
		Screens.newUser();
		uid = signedIn();
	}

	/**
	 * account is already a form pair such as "mobile=..." or "email=...". Success means the
	 * response contains "token"; an IOException from the post counts as a failed sign-in rather
	 * than a test error.
	 */
	private static boolean signsIn(String account, String password) throws Exception {
		try {
			return StandInServer.post("/v1/account/login", account + "&area_code=86&password=" + password).contains("token");
		} catch (java.io.IOException refused) {
			return false;
		}
	}

	/**
	 * Scrolls to the last row and idles so the selection takes effect, then feeds a down, move and
	 * up gesture at one timestamp that drags upward from y=600 to y=50 (550 pixels) to trigger
	 * loading the next page.
	 */
	private static void pullUp(BlacklistActivity blacklist) {
		ListView list = blacklist.listView;
		list.setSelection(list.getCount() - 1);
		Screens.idle(0);
		long t = SystemClock.uptimeMillis();
		blacklist.pullRefreshList.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		blacklist.pullRefreshList.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0));
		blacklist.pullRefreshList.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	@Test
	public void theBlacklistListsBlockedUsersAndPullingUpPagesOn() throws Exception {
		// Written by the block callback and polled by the await lambda.
		final AtomicInteger blocked = new AtomicInteger();
		// 21 users is one more than the 20-row first page, so the second page should hold exactly
		// one user.
		for (int i = 0; i < 21; i++) {
			String other = Screens.registered("email=b" + i + Screens.uniqueMobile() + "@example.com&password=secret1&nickname=黑" + i)
					.getJSONObject("token").getString("uid");
			UserMoreAPI.blockUserWithUserID(other, new ApiRequest.RequestCallBack() {
				@Override
				public void onSuccess(JSONObject data) {
					blocked.incrementAndGet();
				}

				@Override
				public void onFailure(ApiRequest.RequestError error) {
				}
			});
			// Waiting for each block before the next keeps them in order 0 to 20, which the
			// ordering assertions below depend on.
			final int count = i + 1;
			StandInServer.await(() -> blocked.get() == count);
		}

		final BlacklistActivity blacklist = Screens.start(BlacklistActivity.class, new Intent());
		StandInServer.await(() -> blacklist.adapter != null);
		// The first page holds 20 rows, newest block first, so row 0 is "黑20".
		assertEquals(20, blacklist.adapter.getCount());
		assertEquals("黑20", blacklist.adapter.getItem(0).nickname);

		pullUp(blacklist);
		StandInServer.await(() -> blacklist.adapter.getCount() == 21);
		// The extra row is the oldest block, "黑0", at index 20.
		assertEquals("黑0", blacklist.adapter.getItem(20).nickname);
		pullUp(blacklist);
		// A second pull finds nothing more; the toast appears and the count stays at 21.
		Screens.awaitToast("没有更多了");
		assertEquals(21, blacklist.adapter.getCount());
	}

	@Test
	public void feedbackIsSentWithItsContact() throws Exception {
		FeedbackActivity feedback = Screens.start(FeedbackActivity.class, new Intent());
		type(feedback, R.id.edt_content, "希望能加夜间模式");
		type(feedback, R.id.edt_contact, "lin@example.com");
		feedback.findViewById(R.id.btnTopRightBtn).performClick();
		Screens.awaitToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		JSONArray all = new JSONObject(StandInServer.get("/_store")).getJSONArray("feedbacks");
		// The last stored feedback is the one just sent.
		JSONObject sent = all.getJSONObject(all.length() - 1);
		assertEquals(uid, sent.getString("uid"));
		assertEquals("希望能加夜间模式", sent.getString("content"));
		assertEquals("lin@example.com", sent.getString("contact"));
		assertEquals("1.0", sent.getString("version"));
	}

	@Test
	public void thePasswordIsChangedAndATooShortOneOrAWrongOldOneRefused() throws Exception {
		String mobile = "mobile=" + account(uid).getString("mobile");
		ResetPasswordActivity reset = Screens.start(ResetPasswordActivity.class, new Intent());
		type(reset, R.id.edt_old_password, "secret1");
		// "abcd" has 4 characters, below the minimum of 5. The toast is read at once with no
		// await, so the refusal happens before any request.
		type(reset, R.id.edt_password, "abcd");
		reset.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码长度5~15位", ShadowToast.getTextOfLatestToast());

		// A wrong old password is refused by the server: the screen stays open and "secret1" still
		// signs in.
		type(reset, R.id.edt_old_password, "wrong1");
		type(reset, R.id.edt_password, "newpass1");
		reset.findViewById(R.id.btn_submit).performClick();
		Screens.awaitToast("修改失败，请重试");
		assertFalse(reset.isFinishing());
		assertTrue(signsIn(mobile, "secret1"));

		// The new-password field still holds "newpass1" from the step above, so only the old
		// password is retyped.
		type(reset, R.id.edt_old_password, "secret1");
		reset.findViewById(R.id.btn_submit).performClick();
		Screens.awaitToast("修改成功");
		assertTrue(reset.isFinishing());
		assertTrue(signsIn(mobile, "newpass1"));
		assertFalse(signsIn(mobile, "secret1"));
	}

	@Test
	public void anAccountIsBoundToAnEmailAndPasswordAndAnInvalidEmailRefused() throws Exception {
		TouristsBindActivity bind = Screens.start(TouristsBindActivity.class, new Intent());
		// "lin@" fails the local format check, so the toast is read at once.
		type(bind, R.id.edt_email, "lin@");
		type(bind, R.id.edt_password, "bound1");
		bind.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确邮箱地址", ShadowToast.getTextOfLatestToast());

		String email = "lin" + Screens.uniqueMobile() + "@example.com";
		// The password field still holds "bound1".
		type(bind, R.id.edt_email, email);
		bind.findViewById(R.id.btn_submit).performClick();
		Screens.awaitToast("绑定成功");
		assertTrue(bind.isFinishing());
		// Binding is checked three ways: the server record, the locally stored email, and a
		// sign-in by email.
		assertEquals(email, account(uid).getString("email"));
		assertEquals(email, UserSharedPreferencesUtil.getInstance().getEmail());
		assertTrue(signsIn("email=" + email, "bound1"));
	}
}
