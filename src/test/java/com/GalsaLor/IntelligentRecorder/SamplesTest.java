/*
 * Checks the sample screen that IRStart opens. It starts IRStart, clicks its fifth button, and
 * builds Samples from the intent that click started. It then checks that one sample button toggles
 * a looping sound and locks the other buttons while the sound plays. It also checks that a picture
 * button opens SamplesPic showing the matching drawable.
 */
package com.GalsaLor.IntelligentRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.GalsaLor.IntelligentRecorderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SamplesTest {

	@Test
	public void aSamplePlaysAndStopsAndAPictureButtonOpensItsPicture() {
		// the device's decoder for the two raw sounds
		for (int sound : new int[] {R.raw.snore, R.raw.sas}) {
			// Each raw sound's resource URI gets a 1000 ms duration and no preparation delay, so
			// the shadow player can prepare it when Samples plays it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.GalsaLor.IntelligentRecorderFree/" + sound),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		IRStart start = Robolectric.setupActivity(IRStart.class);
		((ViewGroup) start.findViewById(R.id.button_rec).getParent()).getChildAt(4).performClick();
		// getNextStartedActivity hands back the intent that the click above started, so Samples is
		// built just as IRStart launched it.
		Samples samples = Robolectric.buildActivity(Samples.class, shadowOf(start).getNextStartedActivity()).setup().get();

		// The first click starts the snore sample looping. The button's label switches to the
		// play_button2 text, and the other buttons are disabled while it plays.
		samples.findViewById(R.id.button31).performClick();
		assertTrue(samples.snorePlayer.isPlaying());
		assertTrue(samples.snorePlayer.isLooping());
		assertEquals(samples.getString(R.string.play_button2), samples.playButton1.getText().toString());
		assertFalse(samples.playButton2.isEnabled());
		assertFalse(samples.sampleButton3.isEnabled());
		// A second click on the same button stops the sound and enables the other buttons again.
		samples.findViewById(R.id.button31).performClick();
		assertFalse(samples.snorePlayer.isPlaying());
		assertTrue(samples.playButton2.isEnabled());
		assertTrue(samples.sampleButton6.isEnabled());

		Button picture = (Button) samples.findViewById(R.id.button35);
		picture.performClick();
		Intent intent = shadowOf(samples).getNextStartedActivity();
		// button35 sends picture number 3 under "PicNo". The default of 0 makes a missing extra
		// fail this check.
		assertEquals(3, intent.getIntExtra("PicNo", 0));
		SamplesPic pic = Robolectric.buildActivity(SamplesPic.class, intent).setup().get();
		// The picture is the first child of the content view, and its drawable must have been
		// created from sample3.
		ImageView image = (ImageView) ((ViewGroup) pic.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.sample3, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
