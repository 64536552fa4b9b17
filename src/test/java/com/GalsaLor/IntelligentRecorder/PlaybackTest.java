/*
 * Robolectric tests of the playback screen over two recordings written in the file layout
 * IRRecService produces. twoRecordings sets up the start screen, which creates the folders, then
 * writes each .wav and .pos pair. Each test opens playback through the start screen's button and
 * drives a row's menu with choose, whose items are 0 visual play, 1 select, 2 rename, 3 delete and
 * 4 share. Dialog clicks, menu picks and the play thread's progress all reach the screen through
 * the main looper, so the helpers idle it after acting.
 */
package com.GalsaLor.IntelligentRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Names are year_month_day@hour_minute_second with unpadded fields; NEWER sorts first in the
	 * default newest-first list.
	 */
	static final String OLDER = "2026_12_14@23_0_0.wav";
	static final String NEWER = "2026_12_15@22_30_0.wav";
	// The first 47 bytes of each row's text, as sleepGraph.dat holds them
	static final String OLDER_RECORD = "2026/12/14 23:00:00→06:00:00(07:00:00)\n00m01s";
	static final String NEWER_RECORD = "2026/12/15 22:30:00→07:00:00(08:30:00)\n00m02s";

	IRStart start;
	File dir;

	/** Writes a recording as IRRecService does: a .wav of the kept seconds and its .pos. */
	static void record(File dir, String wav, int day, int[] from, int[] to, int seconds, byte... bits) throws IOException {
		// The 18-byte header holds the year as two bytes, then month, day and start hour, minute
		// and second, then the same for the end. The end day is one later when the end hour is
		// below the start hour: 23 to 6 crosses midnight. The last four bytes, 10, 0, 5, 10, are
		// the level in hundreds, a zero byte, and the pre and post frame counts.
		byte[] header = {20, 26, 12, (byte) day, (byte) from[0], (byte) from[1], (byte) from[2],
				20, 26, 12, (byte) (to[0] < from[0] ? day + 1 : day), (byte) to[0], (byte) to[1], (byte) to[2], 10, 0, 5, 10};
		FileOutputStream pos = new FileOutputStream(new File(dir, wav.replace(".wav", ".pos")));
		pos.write(header);
		// The frame bits follow the header, one per frame, lowest bit first; the playback screen
		// counts snore onsets from them.
		pos.write(bits);
		pos.close();
		// A zero header of 44 bytes plus 22050 bytes per second, which is the size of 11025 Hz
		// mono 16-bit audio.
		Files.write(new File(dir, wav).toPath(), new byte[44 + seconds * 22050]);
	}

	void twoRecordings() throws IOException {
		start = Robolectric.setupActivity(IRStart.class);
		dir = new File(IRStart.inFolder, "SnoreRec");
		record(dir, OLDER, 14, new int[] {23, 0, 0}, new int[] {6, 0, 0}, 1, (byte) 0x0f, (byte) 0, (byte) 0xf0);
		record(dir, NEWER, 15, new int[] {22, 30, 0}, new int[] {7, 0, 0}, 2, (byte) 0xff);
	}

	/** Presses a button of the latest dialog; its click reaches the listener through the main looper. */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the playback screen with the start screen's Playback button. */
	public static IRPlay openPlayback(IRStart start) {
		((ViewGroup) start.findViewById(R.id.button_rec).getParent()).getChildAt(3).performClick();
		// The start screen only records the intent; building an IRPlay from it is what runs the
		// playback screen's onCreate.
		return Robolectric.buildActivity(IRPlay.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	/** Runs the play thread's posts on the main looper until done holds, for at most 5 s. */
	static void awaitPlayThread(BooleanSupplier done) throws InterruptedException {
		// Gives up after 50 rounds of 100 ms without failing, so each caller asserts the state
		// itself after the wait.
		for (int wait = 0; wait < 50 && !done.getAsBoolean(); wait++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps a row and picks an item of its menu. */
	static void choose(IRPlay play, int row, int item) {
		ListView list = (ListView) play.findViewById(R.id.ListView11);
		// The tap opens the row's menu dialog, whose item is then clicked; the idle delivers the
		// choice.
		list.performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(IRPlay play, int index) {
		RecordingItem item = (RecordingItem) ((ListView) play.findViewById(R.id.ListView11)).getAdapter().getItem(index);
		return item.nameText;
	}

	String sleepGraphRecords() throws IOException {
		// The playback screen writes sleepGraph.dat when it opens, so reading it right after
		// openPlayback sees the records.
		return new String(Files.readAllBytes(new File(dir, "sleepGraph.dat").toPath()), "UTF-8");
	}

	@Test
	public void listShowsTheNewestFirstAndWritesTheSleepGraphRecords() throws IOException {
		twoRecordings();
		IRPlay play = openPlayback(start);
		assertEquals(NEWER, row(play, 0));
		assertEquals(OLDER, row(play, 1));
		RecordingItem newer = (RecordingItem) ((ListView) play.findViewById(R.id.ListView11)).getAdapter().getItem(0);
		// The time text ends with the length and the .pos settings: 2 seconds, level 10 × 100, and
		// nonzero pre and post counts shown as ON.
		assertTrue(newer.time.endsWith("00m02s　RecLevel:1000　pre:ON post:ON"));
		// Records are written newest first whatever the list order, as the next test checks.
		assertEquals(NEWER_RECORD + OLDER_RECORD, sleepGraphRecords());
	}

	@Test
	public void oldestFirstListStillWritesTheNewestRecordFirst() throws IOException {
		twoRecordings();
		// Setting isDateDesc to false flips only the list order.
		PreferenceManager.getDefaultSharedPreferences(start).edit().putBoolean("isDateDesc", false).commit();
		IRPlay play = openPlayback(start);
		assertEquals(OLDER, row(play, 0));
		assertEquals(NEWER_RECORD + OLDER_RECORD, sleepGraphRecords());
	}

	@Test
	public void aWavWithoutItsPosShowsAToast() throws IOException {
		start = Robolectric.setupActivity(IRStart.class);
		// A .wav holding only its header, with no .pos beside it.
		Files.write(new File(IRStart.inFolder, "SnoreRec/lost.wav").toPath(), new byte[44]);
		openPlayback(start);
		assertEquals("No data file corresponding to WAV:lost.wav", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectThenPlayMovesTheProgressAndASecondPressStops() throws IOException, InterruptedException {
		twoRecordings();
		IRPlay play = openPlayback(start);
		Button playButton = (Button) play.findViewById(R.id.btn_playback);
		// Play stays disabled until a row is chosen with Select.
		assertFalse(playButton.isEnabled());
		choose(play, 1, 1);
		assertTrue(playButton.isEnabled());
		RecordingItem selected = (RecordingItem) ((ListView) play.findViewById(R.id.ListView11)).getAdapter().getItem(1);
		assertNotNull(selected.image);

		// the device's decoder: the file plays for 1 s
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, OLDER).getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		playButton.performClick();
		ProgressBar progress = (ProgressBar) play.findViewById(R.id.progressbar);
		assertEquals(1000, progress.getMax());
		assertEquals(play.getString(R.string.play_button2), playButton.getText().toString());
		// two snore onsets in the .pos bits: 0x0f, 0x00, 0xf0
		assertEquals(2, play.numberOfSnoreTransitions);
		// Advancing main-looper time by 400 ms moves the shadow player's position with it, and the
		// play thread then posts that position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// the play thread posts the progress every 200 ms
		awaitPlayThread(() -> progress.getProgress() == 400);
		assertEquals(400, progress.getProgress());
		// the free build shows the blinking Pro-only text instead of the time
		TimerView timer = (TimerView) play.findViewById(R.id.timer_view);
		assertTrue(timer.recording);

		playButton.performClick();
		// The second press stops playback and clears started, and the label returns to Play.
		assertFalse(play.started);
		assertEquals(play.getString(R.string.play_button), playButton.getText().toString());

		// played again, it starts from the beginning and keeps playing
		playButton.performClick();
		// Playback restarts at zero, so 200 ms more gives a progress of 200, not 600.
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		// The wait also ends if playback has stopped; the next assertion then fails at once.
		awaitPlayThread(() -> !play.started || progress.getProgress() == 200);
		assertTrue(play.started);
		assertEquals(200, progress.getProgress());
	}

	@Test
	public void anUnreadableRecordingIsNotPlayed() throws IOException {
		twoRecordings();
		IRPlay play = openPlayback(start);
		choose(play, 0, 1);
		// Setting this file as the data source throws, which the screen turns into a toast and no
		// playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(dir, NEWER).getPath()), new IOException("unreadable"));
		Button playButton = (Button) play.findViewById(R.id.btn_playback);
		playButton.performClick();
		assertFalse(play.started);
		assertEquals(play.getString(R.string.play_button), playButton.getText().toString());
		assertEquals(play.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameMovesTheWavAndPosAndReopensTheList() throws IOException {
		twoRecordings();
		IRPlay play = openPlayback(start);
		// another recording's name is refused, and both recordings stay whole
		choose(play, 0, 2);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("2026_12_14@23_0_0");
		press(AlertDialog.BUTTON_POSITIVE);
		// The sizes are the 44-byte header plus 2 and 1 seconds of 22050 bytes, so neither file
		// was overwritten.
		assertEquals(44 + 2 * 22050, new File(dir, NEWER).length());
		assertEquals(44 + 22050, new File(dir, OLDER).length());
		assertTrue(new File(dir, NEWER.replace(".wav", ".pos")).exists());
		assertEquals(play.getString(R.string.play_rename_error), ShadowToast.getTextOfLatestToast());
		assertFalse(play.isFinishing());

		choose(play, 0, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		// The rename box starts with the base name, without .wav.
		assertEquals("2026_12_15@22_30_0", name.getText().toString());
		name.setText("night");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(dir, "night.wav").exists());
		assertTrue(new File(dir, "night.pos").exists());
		assertFalse(new File(dir, NEWER).exists());
		// A successful rename closes the screen and opens a new playback screen that rereads the
		// folder.
		assertTrue(play.isFinishing());
		assertEquals(IRPlay.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteRemovesTheWavAndPos() throws IOException {
		twoRecordings();
		IRPlay play = openPlayback(start);
		// Row 1 is the older recording in the default newest-first order.
		choose(play, 1, 3);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(dir, OLDER).exists());
		assertFalse(new File(dir, OLDER.replace(".wav", ".pos")).exists());
		assertTrue(new File(dir, NEWER).exists());
		assertTrue(play.isFinishing());
	}

	@Test
	public void shareSendsTheWav() throws IOException {
		twoRecordings();
		IRPlay play = openPlayback(start);
		choose(play, 0, 4);
		Intent chooser = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream is a file: URI of the .wav itself.
		assertEquals(Uri.parse("file://" + new File(dir, NEWER).getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void visualPlayIsProOnlyInTheFreeBuild() throws IOException {
		twoRecordings();
		IRPlay play = openPlayback(start);
		choose(play, 0, 0);
		assertEquals(play.getString(R.string.play_toast1), ShadowToast.getTextOfLatestToast());
		// In the free build, visual play gives a toast and starts no screen.
		assertEquals(null, shadowOf(play).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = ShadowDisplaySurfaceView.class)
	public void sleepGraphDrawsABarForEachNightAndScrolls() throws Exception {
		twoRecordings();
		IRPlay play = openPlayback(start);
		((ViewGroup) play.findViewById(R.id.btn_playback).getParent()).getChildAt(3).performClick();
		// Child 3 of the play button's row opens the sleep graph screen.
		SleepGraph graph = Robolectric.buildActivity(SleepGraph.class, shadowOf(play).getNextStartedActivity()).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
		SleepGraph.GraphSurface surface = (SleepGraph.GraphSurface) layout.getChildAt(0);
		View overlay = layout.getChildAt(1);
		// The drawing target for the overlay, the same size as the surface.
		Canvas window = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		surface.surfaceChanged(surface.getHolder(), 0, 480, 800);
		overlay.draw(window);
		// back on the screen: a new surface, then the window's next frame
		surface.surfaceChanged(surface.getHolder(), 0, 480, 800);
		overlay.draw(window);
		// backBitmap is private, so reflection reads the graph as drawn.
		Field field = SleepGraph.class.getDeclaredField("backBitmap");
		field.setAccessible(true);
		Bitmap back = (Bitmap) field.get(graph);
		// nights ending on the 15th and the 16th: sleep-time bars at x 978 and 988
		assertEquals(Color.BLUE, back.getPixel(978, 200));
		assertEquals(Color.BLUE, back.getPixel(988, 200));
		// Days are 10 px apart, and x 983, between the two bars, stays white.
		assertEquals(Color.WHITE, back.getPixel(983, 200));
		// the older night starts at 23:00, y 102; the newer at 22:30, y 90
		assertEquals(Color.BLUE, back.getPixel(978, 103));
		assertEquals(Color.WHITE, back.getPixel(978, 100));
		// 23:00 and 22:30 are 30 minutes and 12 px apart, so the scale is 24 px per hour.
		assertEquals(Color.BLUE, back.getPixel(988, 92));

		// dragging right shows older days; the strip stays within the graph
		Field width = SleepGraph.class.getDeclaredField("graphWidth");
		width.setAccessible(true);
		// Dragging 200 px right brings graphWidth to 800. Dragging 400 px left from there would
		// reach 1200, but the value stops at 1000.
		drag(surface, 100, 300);
		assertEquals(800, width.get(graph));
		drag(surface, 400, 0);
		assertEquals(1000, width.get(graph));
	}

	static void drag(SleepGraph.GraphSurface surface, float fromX, float toX) {
		// Down, move and up share one y, so the drag is a single horizontal move of the full
		// distance.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 300, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 300, 0));
	}
}
