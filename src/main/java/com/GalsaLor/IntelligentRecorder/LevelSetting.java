/*
 * Lets the user pick the sound level threshold stored under "recLevel" in the "LevelSetting"
 * preferences while the live microphone level is shown. Between onResume and onPause a
 * LevelRecorder runs on its own thread. It reads PCM blocks, stores each block's peak in
 * currentLevel and posts updateLevelRunnable to the UI handler, which draws that peak against
 * savedLevel on the level bar. The seek bar sets savedLevel, and the save button writes it, stops
 * the recorder and closes the screen.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaLor.IntelligentRecorderFree.R;

import app.license.check.LicenseValidator;

public class LevelSetting extends Activity {
	/**
	 * Peak sample of the latest block, written by the recorder thread and read on the UI thread by
	 * updateLevelRunnable.
	 */
	int currentLevel = 0;
	DigitalLevelBarView levelBar;
	TextView valueText;
	int recordLevel;
	Button saveButton;
	/**
	 * Threshold drawn on the bar and written on save; it starts as the stored value and then
	 * follows the seek bar.
	 */
	int savedLevel;
	private Handler handler;

	private LevelRecorder recorder;
	/**
	 * Reads the microphone until stop is called; onResume makes a new instance each time, so a
	 * stopped one is never restarted.
	 */
	public class LevelRecorder implements Runnable {
		private boolean running = true;
		public void stop() {
			// The loop checks this flag only between reads, so recording ends after the block in
			// progress returns.
			running = false;
		}
		public void run() {
			// 11025 Hz, mono, 16-bit PCM from the microphone
			int bufSize = AudioRecord.getMinBufferSize (11025,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord audioRecord = new AudioRecord ( MediaRecorder.AudioSource.MIC,
							11025,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							bufSize * 2);
			short[] audioData = new short[bufSize];
			audioRecord.startRecording ();
			while (running) {
				audioRecord.read (audioData, 0, bufSize);
				// Only positive samples raise the peak: a silent block, or one with only negative
				// values, gives 0, and the largest possible peak is 32767.
				short maxLevel = 0;
				for(int i=0;i<bufSize;i++) {
					if(maxLevel<audioData[i]) {
						maxLevel=audioData[i];
					}
				}
				setCurrentLevel(maxLevel);
				// The bar may be touched only on the UI thread, so drawing is posted to the
				// handler made in onCreate, which runs before onResume starts this thread.
				handler.post (updateLevelRunnable);
			}
			// Releasing the recorder frees the microphone once the loop ends.
			audioRecord.stop ();
			audioRecord.release ();
		}
	};

	int displayWidth;
	TextView errorText;
	/**
	 * Runs the license check on the UI thread; on failure a dialog appears whose OK button closes
	 * this screen, first opening the store intent when the exception carries one.
	 */
	private void verifyOnUiThread(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				LicenseValidator.setEnabled(true);
				try {
					LicenseValidator.validateActivity(activity);
				} catch (LicenseValidator.StoreRedirectException e) {
					errorText.setText("MobirooException: " + e);
					showErrorDialog(e.getCode(), e.getStoreIntent());
					e.getOriginal().printStackTrace();
				} catch (LicenseValidator.LicenseException e) {
					errorText.setText("MobirooException: " + e);
					showError(e.getCode());
					e.printStackTrace();
				}
			}
		});
	}

	private void showError(String message) {
		showErrorDialog(message, null);
	}

	private void showErrorDialog(String message, final Intent target) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Error");
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage("MobirooException: " + message);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (target != null) startActivity(target);

				finish();
			}
		});
		dialog.show();
	}

	public void setCurrentLevel(int level){
		currentLevel = level;
	}

	private Runnable updateLevelRunnable = new Runnable(){
		public void run() {
			// Redraws with the latest peak, the chosen threshold and the screen width read in
			// onCreate.
			levelBar.setLevels(currentLevel,savedLevel,displayWidth);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_setting);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(IRStart.appTitle);

		if (IRStart.isMobiroo) {
			verifyOnUiThread(this);
		}

		valueText = (TextView)findViewById(R.id.text23);
		saveButton = (Button)findViewById(R.id.Button21);
		saveButton.setEnabled(false);

		handler = new Handler();
		levelBar = (DigitalLevelBarView)findViewById(R.id.digital_level_bar_view);
		Display d = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics dm= new DisplayMetrics();
		d.getMetrics(dm);
		
		displayWidth = d.getWidth();
		SharedPreferences prefs = getSharedPreferences("LevelSetting", 0);
		// 1000 is used until a level has been saved once.
		recordLevel = prefs.getInt("recLevel", 1000);
		valueText.setText("Current Value:"+recordLevel);
		savedLevel = recordLevel;

				
		SeekBar seekBar = (SeekBar)findViewById(R.id.seekbar);
		// Progress runs from 0 to 2000, so the saved threshold is at most 2000.
		seekBar.setMax(2000);
		seekBar.setProgress(recordLevel);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar , int progress, boolean fromUser){
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only releasing the thumb changes the value. It is rounded down to a multiple of
				// 100, e.g. progress 1279 gives 1200.
				savedLevel=(seekBar.getProgress()/100)*100;
				valueText.setText("Current Value:"+savedLevel);
				// Save stays disabled until the thumb has been released at least once.
				saveButton.setEnabled(true);
			}
		});
		 
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences("LevelSetting", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("recLevel", savedLevel);
				// commit writes synchronously, so the value is stored before finish runs.
				editor.commit();
				Toast.makeText(LevelSetting.this, getString(R.string.set_toast1)+savedLevel+getString(R.string.set_toast2), Toast.LENGTH_LONG).show();	
				// Ends the recorder thread before the screen closes; onPause then calls stop on
				// the same instance again, which only sets the flag once more.
				recorder.stop();
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result = super.onCreateOptionsMenu(menu);
	    addMenuItems(this, menu);
	    return result;
	}
	// About, Usage and Settings: the menu of this screen and of the start screen
	static void addMenuItems(Activity activity, Menu menu) {
            //(int groupId, int itemId, int order, CharSequence title)
	    menu.add(Menu.NONE, 0, Menu.NONE, activity.getString(R.string.menu_about)).setIcon(android.R.drawable.ic_menu_info_details);
	    menu.add(Menu.NONE, 1, Menu.NONE, activity.getString(R.string.menu_usage)).setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 2, Menu.NONE, activity.getString(R.string.menu_settings)).setIcon(android.R.drawable.ic_menu_preferences);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return openMenuItem(this, item);
	}
	/**
	 * Shared with the screens that call addMenuItems; ids 0, 1 and 2 match the items added there,
	 * and every id, known or not, reports the selection as handled.
	 */
	static boolean openMenuItem(Activity activity, MenuItem item) {
		Intent i;
	    switch (item.getItemId()) {
        	case 0:
				i = new Intent(activity.getApplicationContext(), About.class);
				activity.startActivity(i);
				break;
	    	case 1:
				i = new Intent(activity.getApplicationContext(), Usage.class);
				activity.startActivity(i);
				break;
	        case 2:
				i = new Intent(activity.getApplicationContext(), SettingsTop.class);
				// Unlike About and Usage, Settings is started for a result, with request code 0.
				activity.startActivityForResult(i,0);
	            return true;
	    }
	    return true;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops the recorder, and so frees the microphone, whenever the screen leaves the
		// foreground.
		recorder.stop();
	}
	@Override
	public void onResume(){
		if(IRStart.isMobiroo){
			verifyOnUiThread(this);
		}
		super.onResume();

		// A fresh recorder is needed on each resume because a stopped one keeps its flag false.
		recorder = new LevelRecorder();
		new Thread(recorder).start();
	}
}
