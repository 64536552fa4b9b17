/*
 * On create, fills static fields from resources, the locale and storage paths, makes both SnoreRec
 * folders and the notification channel, then routes the buttons. Start asks for confirmation
 * before launching IRRecService, and the same button stops the service once the static isRecording
 * flag is set. Because that flag is static, it outlives the activity, so a start screen opened
 * during a recording shows Stop. A Runnable reposts itself on the main Handler to redraw the
 * message view from onResume until onPause. LevelSetting's static helpers build and answer the
 * options menu.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.io.File;
import java.util.Locale;

/**
 * Start screen. It sets the values the other screens read, and starts and stops the recording
 * service.
 */
public class IRStart extends Activity {
	// This build is the free one of the store-licensed edition: every screen and the service check.
	public static boolean isMobiroo = true;
	/**
	 * Sent to IRRecService as the isPro extra when recording starts.
	 */
	public static boolean isPro = false;
	/**
	 * True only when the default locale equals Locale.JAPAN exactly, so Japanese with any other
	 * country stays false.
	 */
	public static boolean isJapanese;
	public static String appTitle;
	/**
	 * Internal files path, one of the two roots a recording folder can be chosen from; outSdFolder
	 * is the other.
	 */
	public static String inFolder;
	public static String outSdFolder;
	public static String message;
	// Set when Start launches the service, cleared by Stop
	static boolean isRecording = false;

	MessageView messageView;
	private Handler handler = new Handler();
	/**
	 * Reposts itself with a 50 ms delay, so the message view redraws about 20 times a second until
	 * onPause removes it.
	 */
	private Runnable redrawRunnable = new Runnable() {
		public void run() {
			messageView.redraw();
			handler.postDelayed(this, 50);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		isJapanese = Locale.getDefault().equals(Locale.JAPAN);
		appTitle = getString(R.string.app_name);
		inFolder = getFilesDir().getPath();
		outSdFolder = Environment.getExternalStorageDirectory().getPath();
		message = getString(R.string.start_message);
		setTitle(appTitle);
		// IRRecService writes its files into SnoreRec of the chosen folder
		new File(inFolder, "SnoreRec").mkdirs();
		new File(outSdFolder, "SnoreRec").mkdirs();
		// Notification channels exist only from API 26; calling this on each onCreate is allowed,
		// because the platform then only updates the existing channel.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id),
					appTitle, NotificationManager.IMPORTANCE_LOW));
		}

		messageView = (MessageView) findViewById(R.id.message_view);
		// A recording still running from an earlier start screen turns this button into Stop;
		// onClickRecord reads the same flag.
		if (isRecording) ((Button) findViewById(R.id.button_rec)).setText(getString(R.string.start_stop));
	}

	public void onClickRecord(View view) {
		// Stopping needs no confirmation. It goes straight to the playback screen and closes this
		// one.
		if (isRecording) {
			stopService(new Intent(this, IRRecService.class));
			isRecording = false;
			startActivity(new Intent(this, IRPlay.class));
			finish();
			return;
		}
		// Only the positive button starts recording; Cancel closes just the dialog and leaves
		// isRecording false.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.start_rec_title))
				.setMessage(getString(R.string.start_rec_text))
				.setPositiveButton(getString(R.string.start_rec_start), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(IRStart.this, IRRecService.class);
						// The two carrier extras are always false here; only isPro comes from a
						// field.
						intent.putExtra("isPro", isPro);
						intent.putExtra("isKDDI", false);
						intent.putExtra("isSBM", false);
						startService(intent);
						// Set before finish, so a start screen opened again shows Stop.
						isRecording = true;
						finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void onClickLevel(View view) {
		startActivity(new Intent(this, LevelSetting.class));
	}

	public void onClickPlay(View view) {
		startActivity(new Intent(this, IRPlay.class));
	}

	public void onClickSamples(View view) {
		startActivity(new Intent(this, Samples.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		LevelSetting.addMenuItems(this, menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection is handed to LevelSetting, whose result decides whether the item counts
		// as handled.
		return LevelSetting.openMenuItem(this, item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Started on resume and removed on pause, so no redraw runs while the screen is hidden.
		handler.post(redrawRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(redrawRunnable);
	}
}
