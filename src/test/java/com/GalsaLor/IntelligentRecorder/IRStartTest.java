/*
 * Checks three things about the start screen. Set-up fills the shared title and folder fields. The
 * buttons at positions 2, 3 and 4 of the record button's layout open the level, playback and
 * sample screens. The record button shows the start-recording dialog.
 */
package com.GalsaLor.IntelligentRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IRStartTest {

	@Test
	public void startScreenOpensEachScreenAndTheRecordingDialog() {
		IRStart start = Robolectric.setupActivity(IRStart.class);
		assertEquals("SnoreRecorder", IRStart.appTitle);
		assertTrue(new File(IRStart.inFolder, "SnoreRec").isDirectory());

		LinearLayout buttons = (LinearLayout) start.findViewById(R.id.button_rec).getParent();
		Class<?>[] opened = {LevelSetting.class, IRPlay.class, Samples.class};
		for (int i = 0; i < opened.length; i++) {
			// The indexes follow the layout's button order, so reordering the buttons makes i + 2
			// open another screen.
			buttons.getChildAt(i + 2).performClick();
			Intent next = shadowOf(start).getNextStartedActivity();
			assertEquals(opened[i].getName(), next.getComponent().getClassName());
		}

		((Button) start.findViewById(R.id.button_rec)).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(start.getString(R.string.start_rec_start), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
