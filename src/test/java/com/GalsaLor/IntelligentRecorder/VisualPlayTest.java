package com.GalsaLor.IntelligentRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class VisualPlayTest {
	static final String NAME = "2026_12_15@23_0_0.wav";

	File dir;
	VisualPlay visual;
	VisualPlay.TimelineSurface timeline;

	@After
	public void freeBuild() {
		IRStart.isPro = false;
	}

	/** Bytes of .pos bit data: runs of silent (0) and noisy (0xff) bytes of the given lengths. */
	static byte[] runs(int... lengths) {
		ByteArrayOutputStream bits = new ByteArrayOutputStream();
		for (int i = 0; i < lengths.length; i++) {
			byte[] run = new byte[lengths[i]];
			Arrays.fill(run, i % 2 == 0 ? (byte) 0xff : 0);
			bits.write(run, 0, run.length);
		}
		return bits.toByteArray();
	}

	/** Opens visual play of one recording as the Pro build does: the Playback screen's item menu. */
	void open(byte[] bits) throws Exception {
		IRStart.isPro = true;
		IRStart start = Robolectric.setupActivity(IRStart.class);
		dir = new File(IRStart.inFolder, "SnoreRec");
		PlaybackTest.record(dir, NAME, 15, new int[] {23, 0, 0}, new int[] {23, 2, 40}, 32, bits);
		IRPlay play = PlaybackTest.openPlayback(start);
		PlaybackTest.choose(play, 0, 0);
		Intent intent = shadowOf(play).getNextStartedActivity();
		assertEquals(new File(dir, NAME).getPath(), intent.getStringExtra("fname"));
		visual = Robolectric.buildActivity(VisualPlay.class, intent).setup().get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) visual.findViewById(android.R.id.content)).getChildAt(0);
		timeline = (VisualPlay.TimelineSurface) frame.getChildAt(0);
		((ShadowDisplaySurfaceView) Shadow.extract(timeline)).holder.emitSurfaceChanged(0, 800, 480);
	}

	/** A silent run every 120 bytes, 100 bytes long: 32 s of silence, then 6 s of sound. */
	static byte[] regular() {
		return runs(20, 100, 20, 100, 20, 100, 20, 100, 20);
	}

	void touch(int action, float x, float y) {
		timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void swipe(float fromX, float toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, 200);
		touch(MotionEvent.ACTION_UP, toX, 200);
	}

	/** Two fingers on a vertical line, from one spread to another. */
	void pinch(float from, float to) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].y = 100;
		touch(MotionEvent.ACTION_DOWN, 0, 100);
		coords[1].y = 100 + from;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | second, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		coords[1].y = 100 + to;
		timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | second, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		touch(MotionEvent.ACTION_UP, 0, 100);
	}

	@Test
	public void exportsTheRepeatingSilencesAsCsv() throws Exception {
		open(regular());
		String csv = new String(Files.readAllBytes(new File(dir, "2026_12_15@23_0_0.csv").toPath()), "UTF-8");
		assertEquals("File_name:2026_12_15@23_0_0.csv  silent_time:20〜80  noisy_time:3〜30\r\n"
				+ "No.,start_time,silent_time,noisy_time\r\n"
				+ "1,23:0:6,31,6\r\n2,23:0:44,31,6\r\n3,23:1:23,31,6\r\n", csv);
		assertEquals(3, visual.eventCount);
		// one snore onset at the start of each of the 5 noisy runs
		assertEquals(5, visual.totalSnores);
	}

	@Test
	public void tapPlaysFromTheTappedRowAndASecondTapStops() throws Exception {
		open(regular());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, NAME).getPath()), new ShadowMediaPlayer.MediaInfo(32000, 0));
		// half way down the second row of 750 bytes (3 px each): byte 375, after 75 noisy bytes
		tap(400, (float) (72.5 * visual.scaleY));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visual.playing);
		assertEquals(375, visual.dataIndex);
		Field player = VisualPlay.class.getDeclaredField("player");
		player.setAccessible(true);
		assertEquals(75 * 8 * 40, ((MediaPlayer) player.get(visual)).getCurrentPosition());

		tap(400, (float) (72.5 * visual.scaleY));
		assertFalse(visual.playing);
	}

	@Test
	public void playbackCountsTheOnsetInTheTappedByte() throws Exception {
		// one noisy byte at the start of the second row
		open(runs(0, 250, 1, 749));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, NAME).getPath()), new ShadowMediaPlayer.MediaInfo(32000, 0));
		tap(400, (float) (72 * visual.scaleY));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(250, visual.dataIndex);
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		// the play thread posts the position every 100 ms
		PlaybackTest.awaitPlayThread(() -> visual.dataIndex != 250);
		assertEquals(251, visual.dataIndex);
		assertEquals(1, visual.currentSnores);
	}

	@Test
	public void anUnreadableRecordingIsNotPlayed() throws Exception {
		open(regular());
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(dir, NAME).getPath()), new IOException("unreadable"));
		tap(400, (float) (72.5 * visual.scaleY));
		assertFalse(visual.playing);
		assertEquals(visual.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRecreatedSurfaceGetsTheGraphAgain() throws Exception {
		open(regular());
		View playbackView = ((ViewGroup) timeline.getParent()).getChildAt(1);
		Canvas window = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		playbackView.draw(window);
		// back from the share chooser: a new surface, then the window's next frame
		((ShadowDisplaySurfaceView) Shadow.extract(timeline)).holder.emitSurfaceChanged(0, 800, 480);
		playbackView.draw(window);
		Field graph = VisualPlay.class.getDeclaredField("graphBitmap");
		graph.setAccessible(true);
		// the graph's dark blue, to the bits that RGB_565 keeps, where a blank bitmap is black
		assertEquals(Color.rgb(0, 0, 128), ((Bitmap) graph.get(visual)).getPixel(400, 500) & 0xfff8fcf8);
	}

	@Test
	public void swipeRightSharesTheCsvOrTheScreenImage() throws Exception {
		open(regular());
		swipe(100, 300);
		PlaybackTest.press(AlertDialog.BUTTON_POSITIVE);
		Intent csv = shadowOf(visual).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", csv.getType());
		assertTrue(new File(((Uri) csv.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

		swipe(100, 300);
		PlaybackTest.press(AlertDialog.BUTTON_NEUTRAL);
		Intent image = shadowOf(visual).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri jpg = image.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(dir, "2026_12_15@23_0_0.jpg").getPath(), jpg.getPath());
		assertTrue(new File(jpg.getPath()).length() > 0);
	}

	@Test
	public void silentRunsCountOnlyStrictlyWithinTheLimits() throws Exception {
		// silent runs of 63, 64, 250 and 251 bytes: 62 and 250 bytes after the first are out
		open(runs(20, 63, 20, 64, 10, 250, 20, 251, 20));
		assertEquals(2, visual.segmentCount);
		assertEquals(63, visual.segments[0][1]);
		assertEquals(249, visual.segments[1][1]);
		// the gap between them is in the noisy limits, but a pair alone is not a repeat
		assertEquals(0, visual.segments[0][2]);
		assertEquals(0, visual.eventCount);
	}

	@Test
	public void pinchZoomStaysBetweenOneAndFour() throws Exception {
		open(regular());
		pinch(100, 200);
		assertEquals(2, visual.zoomLevel);
		pinch(100, 200);
		pinch(100, 200);
		assertEquals(4, visual.zoomLevel);
		pinch(200, 100);
		assertEquals(2, visual.zoomLevel);
		pinch(200, 100);
		pinch(200, 100);
		assertEquals(1, visual.zoomLevel);
		// the release that ends a pinch is not a tap, and the next release may be one again
		assertFalse(visual.zooming);
	}

	@Test
	public void swipeLeftTogglesTheSilentTimes() throws Exception {
		open(regular());
		swipe(300, 100);
		assertTrue(visual.showSegments);
		swipe(300, 100);
		assertFalse(visual.showSegments);
	}
}
