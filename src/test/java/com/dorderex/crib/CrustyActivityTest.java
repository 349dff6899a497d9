/*
 * Robolectric tests of CrustyActivity's static entry points. Each test drives the single activity
 * that Start.launch builds, sets up and focuses, and checks results through Robolectric shadows or
 * a mocked SoundPool. Sound-effect calls reach the mock, while music and stream calls use
 * Robolectric's shadowed MediaPlayer. Pause and resume go through the controller, so they reach
 * the activity's own lifecycle handlers.
 */
package com.dorderex.crib;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import java.io.File;
import java.io.FileDescriptor;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class CrustyActivityTest {

	ActivityController<CrustyActivity> controller;
	CrustyActivity activity;
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh mock and verify counts
	 * never carry over between tests.
	 */
	SoundPool soundPool = mock(SoundPool.class);

	@Before
	public void launch() {
		controller = Start.launch();
		activity = controller.get();
		// The field is replaced only after launch, so only calls made by the test itself reach the
		// mock.
		activity.soundPool = soundPool;
	}

	@Test
	public void startsWithTheDisplaysDensityAndItsLabel() {
		assertSame(activity, CrustyActivity.app);
		// 160 is the mdpi density of Robolectric's default display, so PPI() is expected to return
		// the display density unscaled.
		assertEquals(160f, CrustyActivity.PPI(), 0f);
		assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()), activity.getString(R.string.app_name));
	}

	@Test
	public void pauseStopsTheStreamAndResumeRestartsOnlyTheMusic() {
		CrustyActivity.PlayMusic("beep.wav", true);
		CrustyActivity.PlayStream("beep.wav");
		controller.pause();
		verify(soundPool).autoPause();
		// Pause must pause the music but stop the stream, and resume must restart only the music,
		// so the stream is still STOPPED afterwards.
		assertEquals(State.PAUSED, shadowOf(activity.mediaPlayer).getState());
		assertEquals(State.STOPPED, shadowOf(activity.streamPlayer).getState());
		controller.resume();
		verify(soundPool).autoResume();
		assertEquals(State.STARTED, shadowOf(activity.mediaPlayer).getState());
		assertEquals(State.STOPPED, shadowOf(activity.streamPlayer).getState());
	}

	@Test
	public void playMusicLoopsAsAskedAtTheStoredVolumeAndReleasesTheOldPlayer() {
		// An asset that does not exist must leave mediaPlayer null and log under the tag Crusty
		// instead of throwing.
		CrustyActivity.PlayMusic("missing.wav", true);
		assertNull(activity.mediaPlayer);
		assertTrue(ShadowLog.getLogsForTag("Crusty").stream().anyMatch(log -> log.msg.equals("Error playing music")));

		// A volume set while no music is playing must be kept and applied to the next player, here
		// 0.5 on both channels.
		CrustyActivity.SetMusicVolume(0.5f);
		CrustyActivity.PlayMusic("beep.wav", true);
		ShadowMediaPlayer music = shadowOf(activity.mediaPlayer);
		assertEquals(State.STARTED, music.getState());
		assertTrue(activity.mediaPlayer.isLooping());
		assertEquals(0.5f, music.getLeftVolume(), 0f);
		assertEquals(0.5f, music.getRightVolume(), 0f);
		// Each PlayMusic call makes a new player. The old one, still held in music, must reach
		// END, while the new one takes the looping flag false.
		CrustyActivity.PlayMusic("beep.wav", false);
		assertFalse(activity.mediaPlayer.isLooping());
		assertEquals(State.END, music.getState());
	}

	@Test
	public void setMusicVolumeReachesThePlayingMusic() {
		CrustyActivity.PlayMusic("beep.wav", false);
		CrustyActivity.SetMusicVolume(0.3f);
		assertEquals(0.3f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);
		assertEquals(0.3f, shadowOf(activity.mediaPlayer).getRightVolume(), 0f);
	}

	@Test
	public void stopMusicStaysStoppedAcrossPauseAndResume() {
		CrustyActivity.PlayMusic("beep.wav", true);
		// Kept in a local so the check below still reaches this player after StopMusic.
		MediaPlayer music = activity.mediaPlayer;
		CrustyActivity.StopMusic();
		// END after pause and resume means StopMusic released the player and resume did not bring
		// it back.
		controller.pause().resume();
		assertEquals(State.END, shadowOf(music).getState());
	}

	@Test
	public void playStreamPlaysOnceAtTheMusicVolumeAndReleasesTheOldPlayer() {
		// Streams are expected to use the same stored volume as music.
		CrustyActivity.SetMusicVolume(0.4f);
		CrustyActivity.PlayStream("beep.wav");
		assertEquals(State.STARTED, shadowOf(activity.streamPlayer).getState());
		assertFalse(activity.streamPlayer.isLooping());
		assertEquals(0.4f, shadowOf(activity.streamPlayer).getLeftVolume(), 0f);
		MediaPlayer stream = activity.streamPlayer;
		CrustyActivity.PlayStream("beep.wav");
		assertEquals(State.END, shadowOf(stream).getState());
	}

	@Test
	public void loadSoundGivesTheSoundIdOrMinusOne() throws Exception {
		AssetFileDescriptor fd = activity.getAssets().openFd("beep.wav");
		// The mock answers 7 only for this asset's own offset and length with priority 1, so
		// LoadSound must load through the asset's file descriptor.
		when(soundPool.load(any(FileDescriptor.class), eq(fd.getStartOffset()), eq(fd.getLength()), eq(1))).thenReturn(7);
		assertEquals(7, CrustyActivity.LoadSound("beep.wav"));
		assertEquals(-1, CrustyActivity.LoadSound("missing.wav"));
	}

	@Test
	public void soundAndChannelCallsReachTheirStreamOnAHundredScale() {
		// 50 and 25 on a 0 to 100 scale must arrive as 0.5 and 0.25. Priority, loop -1 and rate
		// 1.5 pass through unchanged, and the returned id 9 is the handle the Channel calls use.
		when(soundPool.play(3, 0.5f, 0.25f, 2, -1, 1.5f)).thenReturn(9);
		assertEquals(9, CrustyActivity.PlaySound(3, 50, 25, 2, -1, 1.5f));
		// The same division by 100 turns 100 and 50 into 1.0 and 0.5.
		CrustyActivity.ChannelSetVolume(9, 100, 50);
		verify(soundPool).setVolume(9, 1f, 0.5f);
		CrustyActivity.ChannelSetPitch(9, 0.75f);
		verify(soundPool).setRate(9, 0.75f);
		CrustyActivity.ChannelPause(9);
		verify(soundPool).pause(9);
		CrustyActivity.ChannelResume(9);
		verify(soundPool).resume(9);
		CrustyActivity.ChannelStop(9);
		verify(soundPool).stop(9);
	}

	@Test
	public void shareScreenshotOffersGrandpaPngInAChooser() {
		CrustyActivity.ShareScreenshot();
		// The next started activity is the chooser, so the send intent has to be read from inside
		// its EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Grandpa", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(new File(activity.getExternalFilesDir(null), "grandpa.png")),
				send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
	}

	@Test
	public void getMinuteCountsFromLocalMidnight() {
		Calendar now = Calendar.getInstance();
		// Minutes since local midnight: at 13:05 the expected value is 13 * 60 + 5 = 785.
		assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), CrustyActivity.GetMinute());
	}

	@Test
	public void keyboardToggleFlipsTheSoftKeyboard() {
		// Toggling relies on the window focus that Start.launch grants. Two calls with the same
		// argument first show the keyboard and then hide it.
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
		CrustyActivity.KeyboardToggle(1);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		CrustyActivity.KeyboardToggle(1);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
