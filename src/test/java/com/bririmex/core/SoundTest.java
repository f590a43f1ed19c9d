package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	MediaPlayer m_player;

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** Starts the app and loads music_theme.wav from the test assets; m_player is its player. */
	int startAndLoadMusic() {
		AppHost.start();
		// the device's part: the length of the track
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			if (m_player == null) {
				m_player = player;
				shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT); // an invalid call fails, as on a device
			}
		});
		return ASCore.loadMusic("music_theme");
	}

	/** Waits until the app's helper thread has run what is queued on it (the pool's record is not thread-safe). */
	static void drainHelperThread() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		ASActivity.postRunnableCore(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	// job 7: sounds load from the assets or the data dir (a missing one gives -1) and play once or looped at their volume
	@Test
	public void soundEffectsLoadAndPlay() throws Exception {
		ASActivity activity = AppHost.start();
		assertNotEquals(-1, ASCore.loadSound("sound_click"));
		assertEquals(-1, ASCore.loadSound("sound_missing"));

		File file = new File(activity.getDir("data", Context.MODE_PRIVATE), "sound_shot.wav");
		Files.write(file.toPath(), new byte[] {0});
		String path = file.getAbsolutePath();
		int id = ASCore.loadSound("sound_shot.wav");
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(ASCore.m_soundManager, "m_soundPool"));
		ASCore.playSound(id, false);
		drainHelperThread();
		ASCore.setSoundVolume(id, 40);
		ASCore.playSound(id, true);
		drainHelperThread();
		List<Playback> played = pool.getPathPlaybacks(path);
		assertEquals(2, played.size());
		assertEquals(0, played.get(0).loop);
		assertEquals(1f, played.get(0).leftVolume, 0f);
		assertEquals(-1, played.get(1).loop);
		assertEquals(0.4f, played.get(1).leftVolume, 0f);
	}

	// job 8: music plays looped at its volume, is paused with the app and plays again when it resumes
	@Test
	public void musicPlaysAndFollowsTheApp() {
		int id = startAndLoadMusic();
		assertEquals(-1, ASCore.loadMusic("music_missing"));
		ASCore.playMusic(id, true);
		AppHost.waitFor(() -> m_player.isPlaying());
		assertTrue(m_player.isLooping());
		ASCore.setMusicVolume(id, 40);
		AppHost.waitFor(() -> shadowOf(m_player).getLeftVolume() == 0.4f);

		AppHost.controller.pause();
		assertFalse(m_player.isPlaying());
		AppHost.controller.stop().restart().resume();
		AppHost.waitFor(() -> m_player.isPlaying());
	}

	// job 8: music the game paused stays paused over an app pause and resume; stopped music plays again
	@Test
	public void pausedMusicStaysPausedAndStoppedMusicPlaysAgain() {
		int id = startAndLoadMusic();
		ASCore.playMusic(id, false);
		AppHost.waitFor(() -> m_player.isPlaying());
		ASCore.pauseMusic(id);
		AppHost.waitFor(() -> !m_player.isPlaying());
		ShadowASNativeCore.calls.clear();
		AppHost.controller.pause().stop().restart().resume();
		AppHost.waitForCall("continueApp");
		assertEquals(State.PAUSED, shadowOf(m_player).getState());

		ASCore.stopMusic(id);
		AppHost.waitFor(() -> shadowOf(m_player).getState() == State.STOPPED);
		ASCore.playMusic(id, false);
		AppHost.waitFor(() -> m_player.isPlaying());
	}
}
