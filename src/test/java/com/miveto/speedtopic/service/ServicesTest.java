/*
 * Starts three services with Robolectric's service controller and checks their effects.
 * PlayerService must start and stop a MediaPlayer for a voice URL. DownloadAvatarService must
 * write the signed-in user's avatar files for each action, and BackgroundService must log once per
 * start command. The avatar test first signs a user in and uploads a small file through UserAPI,
 * so StandInServer has an avatar to serve.
 */
package com.miveto.speedtopic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.helpers.serviceapis.UserAPI;
import com.miveto.speedtopic.receiver.GetuiPushReceiverTest;
import com.miveto.speedtopic.util.SessionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void thePlayerPlaysAVoiceByUrlAndStops() {
		String voice = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getResourceUrl() + "voice.amr";
		// The shadow player only prepares sources it has media info for; here that is a 60000 ms
		// length with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The create listener captures the player the service makes, so the test can read its
		// shadow state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
				new Intent("playservice.action.play").putExtra("key_voice", voice)).create().startCommand(0, 1);
		Screens.idle(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

		// The same service instance gets a stop intent as start id 2, after which the player must
		// have left STARTED.
		service.withIntent(new Intent("playservice.action.stop")).startCommand(0, 2);
		assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	@Test
	public void theSignedInUsersAvatarIsDownloadedForEachAction() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
		GetuiPushReceiverTest.signIn("Lin");
		File picture = File.createTempFile("avatar", ".jpg");
		final byte[] bytes = "a small picture".getBytes("UTF-8");
		// These bytes are what the server serves back, so each downloaded file must equal them.
		Files.write(picture.toPath(), bytes);
		UserAPI.updateAvatar(picture.getPath(), new UserAPI.UpdateAvatarCallback() {
			@Override
			public void onSuccess(String avatarURLString) {
				UserSharedPreferencesUtil.getInstance().setAvatarUrl(avatarURLString);
			}

			@Override
			public void onFailure(String errorMessage) {
			}
		});
		// Waits until the upload callback has stored the avatar URL before any download starts.
		StandInServer.await(() -> UserSharedPreferencesUtil.getInstance().getAvatarUrl().length() > 0);

		final Application app = RuntimeEnvironment.getApplication();
		// Each row holds an action followed by the files it must produce; the all-avatar action
		// yields three files.
		String[][] actions = { { "action_download_hd_avatar", "avatar_hd.jpeg" }, { "action_download_big_avatar", "avatar_big.jpeg" },
				{ "action_download_avatar", "avatar.jpeg" }, { "action_download_all_avatar", "avatar.jpeg", "avatar_big.jpeg", "avatar_hd.jpeg" } };
		for (final String[] action : actions) {
			for (File file : app.getFilesDir().listFiles()) file.delete();
			Robolectric.buildService(DownloadAvatarService.class, new Intent(action[0])).create().startCommand(0, 1);
			// The files dir is emptied before each action, so a file count of action.length - 1
			// shows no other file was written.
			StandInServer.await(() -> app.getFilesDir().list().length == action.length - 1 && allHave(app.getFilesDir(), action, bytes));
		}
		// a restart of the sticky service: no intent, the small avatar
		for (File file : app.getFilesDir().listFiles()) file.delete();
		// onStartCommand is called directly with a null intent, as after a sticky restart. Only
		// avatar.jpeg is then expected, and the empty first entry fills the action slot that
		// allHave skips.
		Robolectric.buildService(DownloadAvatarService.class).create().get().onStartCommand(null, 0, 1);
		StandInServer.await(() -> allHave(app.getFilesDir(), new String[] { "", "avatar.jpeg" }, bytes));
	}

	private static boolean allHave(File dir, String[] action, byte[] bytes) throws Exception {
		// Index 0 holds the action, so checking starts at 1; any missing file or differing content
		// returns false.
		for (int i = 1; i < action.length; i++) {
			File file = new File(dir, action[i]);
			if (!file.exists() || !java.util.Arrays.equals(bytes, Files.readAllBytes(file.toPath()))) return false;
		}
		return true;
	}

	@Test
	public void theBackgroundServiceStartsItsWorkerOnEachStartCommand() throws Exception {
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
		service.startCommand(0, 1);
		service.startCommand(0, 2);
		// Two start commands must yield two log entries under the BackgroundService tag.
		StandInServer.await(() -> ShadowLog.getLogsForTag("BackgroundService").size() == 2);
	}
}
