/*
 * Records through IRRecService with a scripted microphone and checks the .wav and .pos files it
 * leaves. feed installs an AudioRecord source that hands out the given reads in order. Once they
 * run out it opens the fed latch and blocks until service.recording turns false. startFromIRStart
 * starts the service from the Start dialog's intent. Reads are 5512 samples at 11025 Hz, and
 * frames are 441 samples, or 882 bytes. Further tests cover low battery, an unsupported microphone
 * format, the output folder setting and the level saved by LevelSetting.
 */
package com.GalsaLor.IntelligentRecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	/**
	 * The recording threshold, which the .pos header keeps as 1000 / 100 = 10; loud() uses three
	 * times it.
	 */
	static final int LEVEL = 1000;
	/** Reads the microphone gives: silence, silence, one loud read, then silence. */
	static final short[][] BURST = {new short[5512], new short[5512], loud(), new short[5512], new short[5512], new short[5512]};

	IRRecService service;
	final CountDownLatch fed = new CountDownLatch(1);
	/**
	 * Index of the next read, advanced from the recording thread.
	 */
	int count = 0;

	static short[] loud() {
		short[] samples = new short[5512];
		Arrays.fill(samples, (short) (LEVEL * 3));
		return samples;
	}

	/** Feeds the given reads, then silence once the service is told to stop. */
	void feed(final short[][] reads) {
		// The provider is asked for a source at every read
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				if (count < reads.length) {
					// Reads are handed out in order; after the last one the latch opens.
					System.arraycopy(reads[count++], 0, buffer, offset, size);
					return size;
				}
				fed.countDown();
				// Keeps the recording thread inside a read until the service stops, so the tests
				// can act on the service while no more sound arrives.
				while (service.recording) {
					sleep(2);
				}
				Arrays.fill(buffer, offset, offset + size, (short) 0);
				return size;
			}
		});
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the service the way IRStart's Start button does. */
	ServiceController<IRRecService> startFromIRStart() {
		IRStart start = Robolectric.setupActivity(IRStart.class);
		start.findViewById(R.id.button_rec).performClick();
		PlaybackTest.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(start.isFinishing());
		Intent intent = shadowOf(start.getApplication()).getNextStartedService();
		ServiceController<IRRecService> controller = Robolectric.buildService(IRRecService.class, intent);
		// service is assigned before create because feed's source reads service.recording from the
		// recording thread that the start begins.
		service = controller.get();
		return controller.create().startCommand(0, 1);
	}

	/** Records BURST from IRStart's Start until the service is destroyed. */
	void recordBurst() throws Exception {
		feed(BURST);
		ServiceController<IRRecService> controller = startFromIRStart();
		// The latch opens only after every read has been taken.
		assertTrue(fed.await(10, TimeUnit.SECONDS));
		controller.destroy();
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	/**
	 * A little-endian 32-bit value, as WAV header fields are stored: bytes 0x78, 0x60, 0, 0 give
	 * 24696.
	 */
	static int littleEndian(byte[] bytes, int at) {
		return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8 | (bytes[at + 2] & 0xff) << 16 | (bytes[at + 3] & 0xff) << 24;
	}

	@After
	public void forgetTheRecording() {
		// as when the process ends: the next test starts with no recording running
		IRStart.isRecording = false;
	}

	@Test
	public void recordingKeepsTheBurstWithItsPreAndPostFrames() throws Exception {
		feed(BURST);
		ServiceController<IRRecService> controller = startFromIRStart();
		assertTrue(fed.await(10, TimeUnit.SECONDS));

		// Reopened from the notification, the start screen offers Stop, which opens the playback screen
		IRStart start = Robolectric.setupActivity(IRStart.class);
		// isRecording is still set from the Start press, so the reopened screen offers Stop.
		Button stop = (Button) start.findViewById(R.id.button_rec);
		assertEquals(start.getString(R.string.start_stop), stop.getText().toString());
		stop.performClick();
		assertEquals(IRRecService.class.getName(), shadowOf(start.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(IRPlay.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		controller.destroy();

		assertTrue(service.fileBaseName.startsWith(IRStart.inFolder + "/SnoreRec/"));
		// The raw .pcm file is gone once the .wav exists.
		assertFalse(new File(service.pcmPath).exists());
		// 5 pre frames, the 14 frames the loud read touches, 9 post frames
		byte[] wav = read(service.wavPath);
		// Header bytes 40 to 43 hold the data size, 28 × 882 = 24696, and bytes 4 to 7 hold the
		// file size less 8.
		assertEquals(28 * 882, littleEndian(wav, 40));
		assertEquals(wav.length - 8, littleEndian(wav, 4));
		assertEquals(44 + 28 * 882, wav.length);
		// the first loud sample ends the sixth frame kept
		assertEquals(0, wav[42 + 6 * 882 - 2]);
		// 42 + 6 × 882 equals 44 + 5 × 882 + 880, the last sample of kept frame 24, and it reads
		// 3000; the sample before it is still silent.
		assertEquals(LEVEL * 3, wav[42 + 6 * 882] & 0xff | wav[43 + 6 * 882] << 8);

		byte[] pos = read(service.fileBaseName + ".pos");
		// Byte 14 keeps the level in hundreds, and bytes 16 and 17 keep the pre and post frame
		// counts.
		assertEquals(LEVEL / 100, pos[14]);
		assertEquals(5, pos[16]);
		assertEquals(10, pos[17]);
		// frames 19 to 46 of the 87 read
		assertArrayEquals(new byte[] {0, 0, (byte) 0xf8, -1, -1, 0x7f, 0, 0, 0, 0, 0}, Arrays.copyOfRange(pos, 18, pos.length));
		assertEquals(start.getString(R.string.notif_toast0), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLongSoundIsKeptWholeWhereTheBufferWraps() throws Exception {
		// 50 s of sound; at the 99th read the ring buffer's write position has wrapped and the read position not yet
		short[][] reads = new short[100][5512];
		byte[] expected = new byte[reads.length * 5512 * 2];
		for (int i = 0; i < reads.length * 5512; i++) {
			// Every sample is above LEVEL, the largest being 1000 + 1 + 19999 = 21000, so every
			// frame is loud and all 551200 samples are kept in order.
			short sample = (short) (LEVEL + 1 + i % 20000);
			reads[i / 5512][i % 5512] = sample;
			expected[i * 2] = (byte) sample;
			expected[i * 2 + 1] = (byte) (sample >> 8);
		}
		feed(reads);
		ServiceController<IRRecService> controller = startFromIRStart();
		assertTrue(fed.await(10, TimeUnit.SECONDS));
		controller.destroy();
		// The data after the 44-byte header must equal the fed samples byte for byte.
		assertArrayEquals(expected, Arrays.copyOfRange(read(service.wavPath), 44, 44 + expected.length));
	}

	@Test
	public void withPreAndPostOffOnlyTheLoudFramesAreKept() throws Exception {
		// Pre and post recording are switched off before the service starts and reads its
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(Robolectric.setupActivity(IRStart.class)).edit()
				.putBoolean("isPreRec", false).putBoolean("isPostRec", false).commit();
		recordBurst();

		byte[] pos = read(service.fileBaseName + ".pos");
		assertEquals(0, pos[16]);
		assertEquals(0, pos[17]);
		// Only frames 24 to 37 remain: all of byte 3, and 0x3f for frames 32 to 37, 14 frames.
		assertArrayEquals(new byte[] {0, 0, 0, -1, 0x3f, 0, 0, 0, 0, 0, 0}, Arrays.copyOfRange(pos, 18, pos.length));
		// 14 × 882 data bytes follow the header.
		assertEquals(44 + 14 * 882, read(service.wavPath).length);
	}

	@Test
	public void lowBatteryStopsTheRecording() throws Exception {
		// No reads are given, so the latch opens at the first read and only silence follows.
		feed(new short[0][]);
		ServiceController<IRRecService> controller = startFromIRStart();
		assertTrue(fed.await(10, TimeUnit.SECONDS));
		// A level of 9 on a scale of 100 is enough to end recording.
		service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.recording);
		controller.destroy();

		assertEquals(service.getString(R.string.notif_toast1), ShadowToast.getTextOfLatestToast());
		// Only silence was read, so the .wav is just its 44-byte header.
		assertEquals(44, read(service.wavPath).length);
	}

	/** A microphone that does not take the recorder's format: 11025 Hz, mono, 16 bits. */
	@Implements(AudioRecord.class)
	public static class MicrophoneWithoutTheFormat {
		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
			// AudioRecord.getMinBufferSize turns a native size of 0 into an error value, which the
			// service treats as an unsupported device.
			return 0;
		}
	}

	@Test
	@Config(shadows = MicrophoneWithoutTheFormat.class)
	public void aMicrophoneWithoutTheFormatShowsTheErrorAndTheServiceEnds() throws Exception {
		startFromIRStart();
		// The recording thread must end by itself; 30 s bounds the wait.
		service.recThread.join(30000);
		assertFalse(service.recThread.isAlive());
		// The thread posts the error toast to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("この端末は未対応です！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The battery receiver registered at start is removed when the service ends this way.
		assertFalse(shadowOf(service.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).contains(service.batteryReceiver));
	}

	@Test
	public void theFolderChosenInSettingsTakesTheNextRecordingAndTheList() throws Exception {
		IRStart start = Robolectric.setupActivity(IRStart.class);
		shadowOf(start).clickMenuItem(2);
		SettingsTop settings = Robolectric.buildActivity(SettingsTop.class, shadowOf(start).getNextStartedActivity()).setup().get();
		ListPreference folder = (ListPreference) settings.findPreference("selectOutputFolder");
		// Entry 1 of the folder list is the external storage path, which is saved as OUT.
		assertEquals(IRStart.outSdFolder, folder.getEntries()[1].toString());
		// the user taps the folder setting (the seventh row, after the categories) and picks the SD folder
		settings.getListView().performItemClick(null, 6, 6);
		AlertDialog chooser = (AlertDialog) folder.getDialog();
		chooser.getListView().performItemClick(null, 1, 1);
		// the choice closes the dialog from the window's next frame, which no window draws here
		chooser.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// IN is the default returned when nothing is saved.
		assertEquals("OUT", PreferenceManager.getDefaultSharedPreferences(settings).getString("selectOutputFolder", "IN"));

		recordBurst();
		assertTrue(service.fileBaseName.startsWith(IRStart.outSdFolder + "/SnoreRec/"));
		assertTrue(new File(service.wavPath).isFile());
		IRPlay play = PlaybackTest.openPlayback(Robolectric.setupActivity(IRStart.class));
		// The new recording is the newest, so it is the first row.
		assertEquals(new File(service.wavPath).getName(), PlaybackTest.row(play, 0));
	}

	@Test
	public void levelSettingSavesTheRoundedLevelThatTheNextRecordingUses() {
		short[] block = new short[5512];
		// Both peaks sit in the one block every read returns. The bar shows 1234, so the -3000
		// sample does not set the level.
		block[100] = 1234;
		block[200] = -3000;
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				sleep(5);
				System.arraycopy(block, 0, buffer, offset, size);
				return size;
			}
		});
		IRStart start = Robolectric.setupActivity(IRStart.class);
		((android.view.ViewGroup) start.findViewById(R.id.button_rec).getParent()).getChildAt(2).performClick();
		LevelSetting level = Robolectric.buildActivity(LevelSetting.class, shadowOf(start).getNextStartedActivity()).setup().get();

		long until = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s, idling the main looper so that the level posted from the reading
		// thread reaches the bar.
		while (level.levelBar.level != 1234 && System.currentTimeMillis() < until) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1234, level.levelBar.level);

		Button save = (Button) level.findViewById(R.id.Button21);
		// Save starts disabled; releasing the seek bar gives it a value to save.
		assertFalse(save.isEnabled());
		SeekBar seekBar = (SeekBar) level.findViewById(R.id.seekbar);
		seekBar.setProgress(1377);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		// 1377 is rounded down to the hundred below it, 1300.
		assertEquals("Current Value:1300", level.valueText.getText().toString());
		save.performClick();
		assertTrue(level.isFinishing());
		assertEquals(1300, level.getSharedPreferences("LevelSetting", 0).getInt("recLevel", 0));

		// A new service reads recLevel from the LevelSetting preferences when it is created.
		IRRecService next = Robolectric.buildService(IRRecService.class).create().get();
		assertEquals(1300, next.recLevel);
	}
}
