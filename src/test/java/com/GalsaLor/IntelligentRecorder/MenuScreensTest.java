/*
 * Opens the About and Usage screens through the start screen's options menu. It checks that each
 * screen shows its dialog and that the dialog's OK finishes the screen. The licence refusal is
 * shown on these screens as well, so dialogs are looked up by title and not taken as the latest
 * one.
 */
package com.GalsaLor.IntelligentRecorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/** Opens the screen behind an item of the start screen's options menu. */
	static Activity openFromMenu(int item, Class<? extends Activity> screen) {
		IRStart start = Robolectric.setupActivity(IRStart.class);
		// The number is used as the item id; the tests expect 0 to open About and 1 to open Usage.
		shadowOf(start).clickMenuItem(item);
		return Robolectric.buildActivity(screen, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	/** The shown dialog with this title; the licence refusal is shown beside it. */
	static AlertDialog dialogTitled(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) return (AlertDialog) dialog;
		}
		// A missing title fails here, at the lookup, and not later with a null dialog.
		throw new AssertionError("no dialog " + title);
	}

	static void okCloses(Activity screen, AlertDialog dialog) {
		assertTrue(dialog.isShowing());
		PlaybackTest.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutShowsItsDialogAndOkCloses() {
		Activity about = openFromMenu(0, About.class);
		AlertDialog dialog = dialogTitled("SnoreRecorder   Ver3.0.0");
		assertTrue(shadowOf(dialog).getMessage().toString().contains("loudness level set by the user"));
		okCloses(about, dialog);
	}

	@Test
	public void usageShowsItsDialogAndOkCloses() {
		Activity usage = openFromMenu(1, Usage.class);
		okCloses(usage, dialogTitled("Usage of SnoreRecorder"));
	}
}
