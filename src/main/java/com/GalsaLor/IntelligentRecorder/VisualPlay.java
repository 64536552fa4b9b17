/*
 * Plays back a recording and shows it as a graph of the whole session, with audio and graph kept
 * in step. onCreate loads a data file into IRPlay.dataBuffer, counts total snores and writes a CSV
 * of silent segments. TimelineSurface draws the graph into an off-screen bitmap and shows a
 * scrolled, zoomed band of it. PlaybackView draws the progress bar, clock, counters and position
 * marker on top. A tap picks a data byte and starts MediaPlayer at the matching audio time. A
 * background thread then posts positionUpdater every 100 ms, which moves dataIndex forward on the
 * UI thread to follow the audio.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.license.check.LicenseValidator;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VisualPlay extends Activity {

	/**
	 * screenBitmap is the 800x480 logical screen that is scaled onto the display, and graphBitmap
	 * is an 800x1000 graph of the whole recording from which the visible band is copied.
	 */
	private Bitmap screenBitmap, graphBitmap, overlayBitmap;
	double scaleX, scaleY;
	Rect destRect;
	private FrameLayout frameLayout;
	private TimelineSurface timeline;
	private PlaybackView playbackView;
	TextView statusText;

	private Thread playThread;
	private Runnable positionUpdater;
	private Handler handler;

	private MediaPlayer player;
	volatile boolean playing;
	/**
	 * duration is the audio length in ms. bitsSet is the running count of set bits consumed, and
	 * each set bit stands for 40 ms of audio, so bitsSet*40 is the audio time that matches
	 * dataIndex.
	 */
	int duration,bitsSet;
	int dataLength;
	/**
	 * dataIndex counts data bytes after the header, and startSeconds is the recording start in
	 * seconds since midnight, read from header bytes 4 to 6.
	 */
	int dataIndex, startSeconds;
	int hours, minutes, seconds;
	String fileName, secondFileName;
	boolean frameReady, lastBit;
	int eventCount, currentSnores, totalSnores, segmentCount, timeOffset;
	int screenWidth, screenHeight;
	Rect sourceRect, viewRect;
	/**
	 * scrollOffset is the first graphBitmap pixel row shown, and zoomLevel is the vertical
	 * magnification, which pinching keeps at 1, 2 or 4.
	 */
	int scrollOffset, zoomLevel;
	boolean needsLayout, zooming, twoFingerActive;

	/**
	 * At most 300 segments are kept, with start and count in data bytes; column 2 becomes 1 when
	 * the gap to the next segment counts as noisy.
	 */
	int[][] segments;
	/**
	 * These limits are in seconds, and exportSegments turns them into byte counts at 320 ms per
	 * byte.
	 */
	int silentMin, silentMax, noisyMin, noisyMax;
	boolean initialized, showSegments;

	public VisualPlay() {
		this.playing = false;
		this.duration = this.bitsSet = this.dataIndex = 0;
		this.fileName = this.secondFileName = "";
		this.lastBit = false;
		this.currentSnores = this.totalSnores = 0;
		this.sourceRect = new Rect(0, 0, 800, 480);
		this.scrollOffset = 0;
		this.zoomLevel = 1;
		this.viewRect = new Rect(0, 70, 800, 440);
		this.needsLayout = true;
		this.zooming = false;
		this.twoFingerActive = false;

		segments = new int[300][3];//0=start,1=count,2=(silent or noisy)
		silentMin=20;silentMax=80;noisyMin=3;noisyMax=30;
		initialized=false;
		showSegments=false;

		// Runs on the UI thread, posted by the playback thread; it reads the player position, ends
		// playback at the end, and catches the data cursor, clock and snore counter up to the
		// audio.
		this.positionUpdater = new Runnable() {

			int totalMillis;
			int timeSeconds;

			@Override
			public void run() {
				if (playThread == null || !playing) {
					return;
				}

				try {

					int prePos = playPosition;
					playPosition = player.getCurrentPosition();
					// If the position drops below the previous reading, the player has wrapped or
					// finished, so this is treated as the end.
					if (playPosition != 0 && prePos > playPosition) {

						Log.d("test", "***prePos:" + prePos + "  mpCurPos:"
								+ playPosition);

						playPosition = duration;
						currentSnores = totalSnores;
						playbackView.invalidate();
						stopPlayback();
						return;
					}

				} catch (IllegalStateException e) {

					Log.d("test1", "******現在位置読み込みエラー:" + e.toString(), e);
				}

				// Within 20 ms of the end counts as finished; the counter is set to the total so
				// the display ends complete.
				if (playPosition + 20 >= duration) {
					playPosition = duration;
					currentSnores = totalSnores;
					playbackView.invalidate();
					stopPlayback();
					return;
				}

				// Audio advances 40 ms per set bit, so bytes are consumed until their set bits
				// cover the position; for example, at 1000 ms the loop stops once bitsSet reaches
				// 25.
				while (bitsSet * 40 < playPosition
						&& dataIndex < (dataLength - IRPlay.headerSize)) {
					bitsSet += countBits(IRPlay.dataBuffer[dataIndex + IRPlay.headerSize]);
					processByte(IRPlay.dataBuffer[dataIndex + IRPlay.headerSize]);
					dataIndex++;
				}

				// Each byte covers 320 ms (8 bits of 40 ms). For example, dataIndex 1125 with a
				// start of 23:59:00 gives 360 s plus 86340 s, which wraps modulo 24 h to 00:05:00.
				totalMillis = dataIndex * 320 + (startSeconds * 1000);
				timeSeconds = (totalMillis / 1000) % (24 * 3600);
				hours = timeSeconds / 3600;
				minutes = (timeSeconds % 3600) / 60;
				seconds = timeSeconds % 60;
				playbackView.invalidate();
			}

		};
	}

	/**
	 * Tests the top bit and shifts left eight times; the byte shift keeps only 8 bits, so negative
	 * bytes count correctly.
	 */
	private int countBits(byte bits){

		int count = 0;
		for (int i = 0; i < 8; ++i, bits <<= 1) {

			if ((bits & 0x80) != 0) {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * Runs the license check on the UI thread. A store-redirect failure shows a dialog whose OK
	 * opens the given intent, and any other license failure shows a plain dialog; both close the
	 * activity on OK.
	 */
	private void verifyLicense(Activity activity) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LicenseValidator.setEnabled(true);

				try {
					LicenseValidator.validateActivity(activity);
				} catch (LicenseValidator.StoreRedirectException e) {

					if (statusText != null) {
						statusText.setText("MobirooException: " + e);
					}
					showErrorThenFinish(e.getCode(), e.getStoreIntent());
					e.getOriginal().printStackTrace();

				} catch (LicenseValidator.LicenseException e) {

					if (statusText != null) {
						statusText.setText("MobirooException: " + e);
					}
					showError(e.getCode());
					e.printStackTrace();
				}

			}
		});
	}

	private void showError(String msg) {
		showErrorThenFinish(msg, null);
	}

	/**
	 * The optional intent is started before finish, so every error dialog ends this activity when
	 * dismissed.
	 */
	private void showErrorThenFinish(String msg, final Intent intent) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Error");
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setMessage("MobirooException: " + msg);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton){
				if (intent != null) {
					startActivity(intent);
				}
				finish();
			}

		});
		alert.show();
	}

	int playPosition;

	/**
	 * Counts rising edges, where a clear bit is followed by a set bit, from bit 0 up to bit 7,
	 * using lastBit as the bit before bit 0. It then stores bit 7 in lastBit, so a run of set bits
	 * that crosses a byte boundary counts once. For example, 0x81 with lastBit false adds two.
	 * Callers restarting from byte 0 must reset lastBit and currentSnores.
	 */
	private void processByte(byte b){

		int bits = b;
		for (int i = 0; i < 8; i++){
			if (i == 0) {
				if (!lastBit && (bits & 1) != 0) {
					currentSnores++;
				}
			} else {

				// A value of 2 in the low pair means the upper bit is set and the lower one clear;
				// the shift then brings the next pair down. Sign extension from the byte never
				// reaches the two bits tested.
				if ((bits & 3) == 2) {
					currentSnores++;
				}
				bits >>= 1;
			}
			if (i == 7) {
				if ((0x80 & b) == 0) {
					lastBit = false;
				} else {
					lastBit = true;
				}
			}
		}
	}

	/**
	 * Clearing playing ends the poster loop and makes positionUpdater return. dataIndex is kept,
	 * so the red marker stays where playback stopped. The player is released, so startPlayback
	 * must build a new one.
	 */
	private void stopPlayback() {

		this.playing = false;
		playThread = null;
		bitsSet = 0;
		player.stop();
		player.release();
	}

	/**
	 * Expects bitsSet to hold the set bits before dataIndex, since audio starts at bitsSet*40 ms;
	 * for example, 500 set bits seek to 20000 ms.
	 */
	private void startPlayback(){

		this.player = new MediaPlayer();

		try {
			player.setDataSource(fileName);
			player.prepare();
			player.seekTo(bitsSet * 40);
			player.start();
		} catch (IllegalStateException e) {
			Log.d("test1", "mp IllegalStateException");
		} catch (IOException e) {
			// An I/O failure releases the player and returns before playing is set, so no poster
			// thread starts.
			Log.d("test1", "mp IOException");
			player.release();
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_LONG).show();
			return;
		}

		this.duration = player.getDuration();

		this.playing = true;
		// The thread only posts positionUpdater to the handler, so all shared state changes on the
		// UI thread; it exits once playing is false.
		this.playThread = new Thread(new Runnable() {

			@Override
			public void run() {

				while (playing) {

					handler.post(positionUpdater);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		});
		playThread.start();
	}

	void showHelpDialog(){

		AlertDialog ad = new AlertDialog.Builder(this)
		.setTitle(R.string.visplay_alert_title)
		.setMessage(R.string.visplay_alert_msg1)
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){

			}
		}).create();

		ad.show();
	}

	/**
	 * Writes a JPEG at quality 100 beside the audio file, replacing the last three characters of
	 * its name; failures are only logged.
	 */
	public void saveBitmap(Bitmap bm){

	    try {
	        FileOutputStream out = new FileOutputStream(new File(fileName.substring(0, fileName.length()-3)+"jpg"));
	        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        out.close();
	    }catch(Exception e){
	        Log.e("Error", "" + e.toString());
	    }
	}


	/**
	 * Finds runs of zero bytes lasting between silentMin and silentMax seconds and flags those
	 * followed by a gap of noisyMin to noisyMax seconds. It then writes the flagged ones as CSV
	 * rows beside the audio file. With the defaults the limits are 62 to 250 bytes silent and 9 to
	 * 93 bytes noisy.
	 */
	void exportSegments(){

		int sMinLmt = silentMin * 1000 / 320;
		int sMaxLmt = silentMax * 1000 / 320;
		int nMinLmt = noisyMin * 1000 / 320;
		int nMaxLmt = noisyMax * 1000 / 320;
		int count = 0;
		boolean silent = false;
		int start=0;
		int len=0;
		segmentCount=0;
		// len starts at 0 on the first zero byte, so a run of n zeros gives len n-1. A run is
		// stored only when a nonzero byte ends it, so silence that reaches the end of the data is
		// never stored.
		for(int i=0;i<dataLength-IRPlay.headerSize;i++){
			if(IRPlay.dataBuffer[i+IRPlay.headerSize]==0){
				if(!silent){
					silent=true;
					start=i;len=0;
				}else{
					len++;
				}
			}else{
				if(silent){
					silent=false;//silentの終了点
					if((len>sMinLmt)&&(len<sMaxLmt)){
						if(segmentCount>=300)break;
						segments[segmentCount][0]=start;
						segments[segmentCount][1]=len;
						segmentCount++;
					}
				}
			}
		}
		// The noisy gap runs from the end of one silence to the start of the next; the last
		// segment has no successor, so it stays unflagged.
		for(int i=0;i<segmentCount-1;i++){
			if(	(segments[i+1][0]-(segments[i][0]+segments[i][1])>nMinLmt)&&
				(segments[i+1][0]-(segments[i][0]+segments[i][1])<nMaxLmt))segments[i][2]=1;
		}
		// Clears the first segment if the second is unflagged, and any middle segment whose
		// neighbours are both unflagged, so a flagged segment survives only next to another
		// flagged one.
		if(segments[1][2]==0) segments[0][2]=0;
		for(int i=1;i<segmentCount-1;i++)
			if((segments[i-1][2]==0)&&(segments[i+1][2]==0))segments[i][2]=0;
		// The CSV is written beside fileName, but the header line names the CSV derived from
		// secondFileName.
		String fn = fileName.substring(0, fileName.length()-3)+"csv";
		String csvName = secondFileName.substring(0, secondFileName.length()-3)+"csv";
		try (FileOutputStream fos = new FileOutputStream(fn)) {
			String str = "File_name:"+csvName+"  silent_time:"+silentMin+"〜"+silentMax+"  noisy_time:"+noisyMin+"〜"+noisyMax+"\r\n";
			fos.write(str.getBytes());
			str = "No.,start_time,silent_time,noisy_time\r\n";
			fos.write(str.getBytes());
			count=1;
			for(int i=0;i<segmentCount-1;i++){
				if(segments[i][2]==1){
					// Multiplying a byte index by 32/100 gives seconds; for example, index 1000 is
					// 320 s after the start. The sum is wrapped once past 24 h.
					int offsetTime=(startSeconds+(segments[i][0]*32/100));
					if(offsetTime>24*60*60)offsetTime-=24*60*60;
					int noisyTime = (segments[i+1][0]-(segments[i][0]+segments[i][1]))*32/100;
					str = count+","+offsetTime/3600+":"+(offsetTime%3600)/60+":"+(offsetTime)%60+","+(segments[i][1]*32/100)+","+noisyTime+"\r\n";
					fos.write(str.getBytes());
					count++;
				}
				// eventCount ends as the number of rows written; with fewer than two segments the
				// loop never runs and it keeps its earlier value.
				eventCount=count-1;
			}
			fos.flush();
		} catch (IOException e) {
		}
	}

	/**
	 * The positive button shares the CSV, the neutral button saves and shares a JPEG of the
	 * current screen, and the negative button does nothing. Both shares send ACTION_SEND with a
	 * file URI.
	 */
	void showShareDialog(){

		AlertDialog ad = new AlertDialog.Builder(this)
		.setTitle(R.string.visplay_alert_title2)
		.setMessage(R.string.visplay_alert_msg2)
		.setPositiveButton(R.string.visplay_alert_pbutton, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String[] mailTo = {""};
				sendIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.visplay_alert_email_title1));
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.visplay_alert_email_body1));
				String fn = fileName.substring(0, fileName.length()-3)+"csv";
				File file = new File(fn);
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+file.getAbsolutePath()));
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.play_alert_email_select)));
			}
		}).setNeutralButton(R.string.visplay_alert_nebutton, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				saveBitmap(screenBitmap);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String[] mailTo = {""};
				sendIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.visplay_alert_email_title2));
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.visplay_alert_email_body2));
				File file = new File(fileName.substring(0, fileName.length()-3)+"jpg");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+file.getAbsolutePath()));
				sendIntent.setType("image/jpeg");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.play_alert_email_select)));
			}
		}).setNegativeButton(R.string.visplay_alert_nbutton, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
			}
		}).create();
		ad.show();
		// Flags a full surface redraw for the next PlaybackView draw.
		needsLayout=true;
	}

	/**
	 * Builds the surface with the overlay view stacked above it, loads the data, works out
	 * scaling, counts total snores and exports segments, all before the first draw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(IRStart.isMobiroo)
		verifyLicense(this);

		frameLayout = new FrameLayout(this);
		timeline = new TimelineSurface(this);
		playbackView = new PlaybackView(this);
		frameLayout.addView(timeline);
		frameLayout.addView(playbackView);
		setContentView(frameLayout);
		setTitle(IRStart.appTitle);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle extras = getIntent().getExtras();
		if (extras != null){
			fileName = extras.getString("fname");
			secondFileName = extras.getString("fname2");

		}

		try {
			// The data file sits beside the audio with its last three characters replaced, and is
			// read in one call using the length from available(). If opening fails, dataLength
			// stays 0 and the loops over the data run zero times.
			String fn = fileName.substring(0, fileName.length()-3)+"pos";
			FileInputStream fis = new FileInputStream(fn);
			dataLength = fis.available();
			fis.read(IRPlay.dataBuffer,0,dataLength);//ファイルからdataBuffer配列にデータロード
			startSeconds=IRPlay.dataBuffer[4]*3600+IRPlay.dataBuffer[5]*60+IRPlay.dataBuffer[6];//計測開始秒数
			// Each graph row holds 750 bytes of 0.32 s, or 240 s. timeOffset is the start's place
			// inside its row, in bytes: seconds into the row times 100/32, so 64 s gives 200
			// bytes.
			timeOffset=(startSeconds%240)*(50*2)/32;
			fis.close();
		} catch (IOException e) {

		}

		handler = new Handler();


		Display disp = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		screenWidth=disp.getWidth();
		screenHeight=disp.getHeight();
		// All drawing uses an 800x480 logical layout, and these factors map it onto the real
		// display.
		scaleX = screenWidth / 800.0;
		scaleY = screenHeight / 480.0;

		int barHeight = 0;
		destRect = new Rect(0, barHeight, screenWidth, screenHeight-barHeight);


		currentSnores = 0;
		// One pass over all bytes gives the total snore count, and currentSnores is then reset for
		// playback.
		for(int i=0;i<dataLength-IRPlay.headerSize;i++)processByte(IRPlay.dataBuffer[i+IRPlay.headerSize]);
		totalSnores = currentSnores;
		currentSnores = 0;
		showHelpDialog();
		if(!initialized){
			exportSegments();
			initialized=true;
		}

    // Counts how many times this screen has been opened, stored in the VisualPlay preferences.
    SharedPreferences settings = getSharedPreferences("VisualPlay", 0);
    SharedPreferences.Editor editor = settings.edit();
    int openCount = settings.getInt("VisualPlayCnt", 0);
    editor.putInt("VisualPlayCnt", openCount+1);
    editor.commit();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, getString(R.string.visplay_menu_title1))
        	.setIcon(android.R.drawable.ic_menu_info_details);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
    	switch(item.getItemId()){
    	// Item id 0 is the only menu entry and shows the same help text as on start.
    	case 0:
			AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle(R.string.visplay_alert_title)
			.setMessage(R.string.visplay_alert_msg1)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){

				}
			}).create();
			ad.show();
            break;
    	}
		return true;
	}

	/**
	 * The player is released here only while playing, since stopPlayback has already released it
	 * otherwise.
	 */
	@Override
	public void onPause() {

		super.onPause();

		playThread = null;
		if (playing) {
			player.stop();
			player.release();
		}
		playing = false;
	}

	@Override
	public void onResume() {
		if(IRStart.isMobiroo)
		verifyLicense(this);
		super.onResume();
	}

	/**
	 * Draws the whole recording once into graphBitmap and the header into screenBitmap. On each
	 * render it copies the visible band into screenBitmap and scales that onto the surface. It
	 * also turns touches into scrolling, zooming, seeking, sharing and label toggling.
	 */
	class TimelineSurface extends SurfaceView implements SurfaceHolder.Callback {

		private Canvas screenCanvas, graphCanvas, overlayCanvas;
		private float touchStartX, touchStartY, secondTouchY;
		float lastDragY;

		public TimelineSurface(Context context) {

			super(context);

			this.screenCanvas = new Canvas();
			this.graphCanvas = new Canvas();
			this.overlayCanvas = new Canvas();
			this.lastDragY = 0;

			getHolder().addCallback(this);
		}

		void drawFrame() {

			Paint timePaint, textPaint, compressPaint, gridPaint, grayPaint, greenPaint,linePaint;
			timePaint = new Paint();
			timePaint.setColor(Color.WHITE);
			timePaint.setTextSize(30);
			timePaint.setAntiAlias(true);

			compressPaint = new Paint();

			compressPaint.setColor(Color.BLACK);

			compressPaint.setStrokeWidth(10);
			compressPaint.setStrokeCap(Paint.Cap.ROUND);

			gridPaint = new Paint();

			gridPaint.setColor(Color.BLUE);

			greenPaint = new Paint();

			greenPaint.setColor(Color.GREEN);

			grayPaint = new Paint();

			grayPaint.setColor(Color.GRAY);

			textPaint = new Paint();
			textPaint.setColor(Color.YELLOW);

			textPaint.setAntiAlias(true);
			textPaint.setTextSize(32);
			textPaint.setTypeface(Typeface.SERIF);
			textPaint.setAntiAlias(true);

			Paint infoPaint = new Paint();
			infoPaint.setColor(Color.WHITE);
			infoPaint.setAntiAlias(true);
			infoPaint.setTextSize(18);
			infoPaint.setTypeface(Typeface.SERIF);

			linePaint = new Paint();
			linePaint.setColor(Color.YELLOW);
			linePaint.setStrokeWidth(1);


			screenCanvas.drawColor(Color.argb(255,128,128,255));
			screenCanvas.drawRect(0,  0, sourceRect.right, 40, grayPaint);

			screenCanvas.drawText("SnoreCapturerPro", 20, 35, textPaint);
			textPaint.setTextSize(24);
			screenCanvas.drawText("Ver3.0.0", 305, 35, textPaint);

			// Header bytes 14 and 15 are combined as hundreds and units.
			int recLevel = IRPlay.dataBuffer[14]*100+IRPlay.dataBuffer[15];
			int totalTimeSec = duration/1000;
			int totalTimeMin = totalTimeSec/60;
			int totalTimeSecRest = totalTimeSec%60;
			String totalTimeString="";
			if(totalTimeSec!=0)totalTimeString=totalTimeMin+"m"+totalTimeSecRest+"s";
			String info = "RL:"+recLevel+" "+silentMin+"-"+
					silentMax+"s,"+noisyMin+"-"+
					noisyMax+"s N:"+eventCount+" SCnt:"+totalSnores+
					" "+totalTimeString;
			screenCanvas.drawText(info, 410, 35, infoPaint);

			screenCanvas.drawLine(35, 53, 785, 53, compressPaint);
//1分単位の線
			for(int i=0; i<5; i++) {

				// Each byte is one pixel across, so a minute is 6000/32, about 187 px, and ten
				// seconds about 31 px.
				screenCanvas.drawLine(35 + i*6000/32, 70, 35 + i*6000/32, 60, timePaint);
			}
//10秒単位の線
			for(int i=0;i<25;i++){

				screenCanvas.drawLine(35+i*1000/32, 70, 35+i*1000/32, 63, timePaint);
			}
//計測開始-終了時刻
			int timePeriod = (IRPlay.dataBuffer[11]*3600+IRPlay.dataBuffer[12]*60+IRPlay.dataBuffer[13])
					-(IRPlay.dataBuffer[4]*3600+IRPlay.dataBuffer[5]*60+IRPlay.dataBuffer[6]);
			// An end time earlier than the start means the recording crossed midnight.
			if(timePeriod<0)timePeriod+=24*3600;

			timePaint.setTextSize(24);
			screenCanvas.drawText(IRPlay.dataBuffer[1]+"/"+String.format("%02d",IRPlay.dataBuffer[2])+"/"+String.format("%02d",IRPlay.dataBuffer[3])+
			" "+String.format("%02d",IRPlay.dataBuffer[4])+":"+
			String.format("%02d",IRPlay.dataBuffer[5])+":"+String.format("%02d",IRPlay.dataBuffer[6])+"→"+
			String.format("%02d",IRPlay.dataBuffer[11])+":"+String.format("%02d",IRPlay.dataBuffer[12])+":"+String.format("%02d",IRPlay.dataBuffer[13])+
			"("+String.format("%02d",timePeriod/3600)+":"+String.format("%02d",(timePeriod%3600)/60)+":"+
			String.format("%02d",timePeriod%60)+")", 25, 470, timePaint);

			graphCanvas.drawColor(Color.argb(255, 128, 128, 255));

			Paint darkbluePaint = new Paint();
			darkbluePaint.setColor(Color.argb(255, 0, 0, 128));
			graphCanvas.drawRect(35, 0, 785, 1000, darkbluePaint);

			int startPoint=((startSeconds%3600)/240)*3;
//20分単位の線
			for(int i=startPoint/15+1;i<(startPoint+1000)/15+1;i++)
				graphCanvas.drawLine(35, i*15-startPoint, 785, i*15-startPoint, grayPaint);
//1時間単位の線
			for(int i=(startPoint)/45+1;i<(startPoint+1000)/45+1;i++)
				graphCanvas.drawLine(35, i*45-startPoint, 785, i*45-startPoint, greenPaint);

			for(int i=0;i<dataLength-IRPlay.headerSize;i++){

				// Byte i is placed after timeOffset, 750 per row and 3 px per row; a nonzero byte
				// draws a 3 px vertical tick.
				int xPos = 35+((i+timeOffset)%750), yPos = 1+3*((i+timeOffset)/750);
				if(IRPlay.dataBuffer[i+IRPlay.headerSize] != 0) {

					graphCanvas.drawLine(xPos, yPos, xPos, yPos + 2, timePaint);
				}
			}

            // Flagged silent segments get a yellow dotted line along the top pixel of their rows.
            for(int i=0;i<segmentCount;i++){

                if(segments[i][2]==1){

                    for(int j=0;j<segments[i][1];j++){

        				int xPos = 35+((segments[i][0]+j+timeOffset)%750), yPos = 1+3*((segments[i][0]+j+timeOffset)/750);

        				graphCanvas.drawPoint(xPos, yPos, linePaint);
                    }
                }
            }

			int startHour=startSeconds/3600;
			for(int i=0;i<(startPoint+1000)/45;i++){
				// The first label sits at y = 32 - startPoint, so it is skipped once startPoint
				// reaches 30 and the label would be at y 2 or above. Single-digit hours are
				// indented.
				if((i>0)||(startPoint<30)){
					if(((startHour+i)%24)>=10)
						graphCanvas.drawText(""+((startHour+i)%24), 3, 32+i*45-startPoint, timePaint);
					else
						graphCanvas.drawText(""+((startHour+i)%24), 18, 32+i*45-startPoint, timePaint);
				}
			}
		}

		/**
		 * Copies graph rows from scrollOffset to scrollOffset + 370/zoomLevel into viewRect (y 70
		 * to 440), optionally labels segments, then scales screenBitmap to the display. For
		 * example, zoom 2 stretches 185 graph rows over 370 px.
		 */
		void renderToSurface() {

			Canvas screenCanvas = getHolder().lockCanvas();

			Paint textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(18);
			textPaint.setAntiAlias(true);

			Rect scrollRect = new Rect(0,scrollOffset,800,scrollOffset+370/zoomLevel);
			this.screenCanvas.drawBitmap(graphBitmap, scrollRect, viewRect, null);
			frameReady=true;

			if(showSegments){

				for(int i=0;i<segmentCount-1;i++){
					// A graph pixel row is 250 bytes (750 per 3 px), so this keeps segments
					// starting in the visible band; the label is the silence length in seconds.
					if( (segments[i][0]>=(scrollOffset*750/3)) &&
						(segments[i][0]<((scrollOffset+(370/zoomLevel))*750/3)) ){
						if(segments[i][2]==1){
							int xPos = 35+((segments[i][0]+timeOffset)%750),
							    yPos = 70+(((segments[i][0]-(scrollOffset/3)*750)+timeOffset)/750*3*zoomLevel);

							yPos+=7;
							if((yPos>88)&&(yPos<440))
							this.screenCanvas.drawText(""+(segments[i][1]*32/100), xPos, yPos, textPaint);
						}
					}
				}
			}

			screenCanvas.drawBitmap(screenBitmap, sourceRect, destRect, null);
			getHolder().unlockCanvasAndPost(screenCanvas);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			// The bitmaps keep fixed logical sizes whatever the surface size, since
			// renderToSurface scales them to destRect.
			screenBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
			screenCanvas.setBitmap(screenBitmap);
			graphBitmap = Bitmap.createBitmap(800, 1000, Bitmap.Config.RGB_565);
			graphCanvas.setBitmap(graphBitmap);
			overlayBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
			overlayCanvas.setBitmap(overlayBitmap);
			// The new bitmaps are blank, so the next frame draws the graph into them again.
			needsLayout = true;
			playbackView.invalidate();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {



		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			// maxOffset is the graph pixel just below the last data row, used to clamp scrolling.
			int maxOffset = (dataLength-1-IRPlay.headerSize+timeOffset)/750*3+2;
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_POINTER_DOWN:
				event.getX(1);
				secondTouchY = event.getY(1);
				twoFingerActive = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Compares the vertical gap between the fingers at release with the gap when the
				// second finger landed. More than 50 px wider doubles the zoom up to 4, and more
				// than 50 px narrower halves it down to 1 and clamps the scroll. zooming blocks
				// the tap test on the next ACTION_UP.
				float distDiff = Math.abs(event.getY(1)-event.getY(0)) - Math.abs(secondTouchY-touchStartY);
				zooming = true;
				if (distDiff > 50) {
					zoomLevel *= 2;
					if(zoomLevel>4)zoomLevel=4;
					renderToSurface();
				}
				if (distDiff < -50) {
					zoomLevel /= 2;
					if (zoomLevel < 1) {
						zoomLevel = 1;
					}
					if (scrollOffset > (maxOffset - (370/zoomLevel))) scrollOffset=(maxOffset - (370/zoomLevel));
					if (scrollOffset < 0) scrollOffset = 0;
					renderToSurface();
				}
				twoFingerActive = false;
				break;
			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getX(0);
				touchStartY = event.getY(0);
				lastDragY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float startDeltaY = event.getY(0) - touchStartY;
				// Drags within 40 px are ignored. Beyond that, only the change since the last move
				// is applied, converted to graph pixels through scaleY and zoomLevel, and dragging
				// down shows earlier rows.
				if (startDeltaY < -40 || startDeltaY > 40) {
					if(!twoFingerActive && zoomLevel < 8) {
						scrollOffset = (int)(scrollOffset - (startDeltaY - lastDragY) / scaleY / zoomLevel);
						if (scrollOffset > (maxOffset - (370/zoomLevel))) scrollOffset=(maxOffset - (370/zoomLevel));
						if (scrollOffset < 0) scrollOffset = 0;
						renderToSurface();
						lastDragY = startDeltaY;
					}
				}
				break;
			case MotionEvent.ACTION_UP:

				float deltaX = event.getX(0) - touchStartX;
				float deltaY = (event.getY(0) - touchStartY);

				if (Math.abs(deltaX) < 50 && Math.abs(deltaY) < 50) {
					if(!zooming){
						if(playing==false){
							// Maps the tap's y back to a byte: logical y minus 70, divided by
							// zoom, minus 1, plus scroll, times 250 bytes per pixel, minus
							// timeOffset. For example, y 170 at zoom 1, scroll 0 and timeOffset 0
							// gives 99 × 250 = 24750. The x position is not used.
							dataIndex = (int) ((((touchStartY / scaleY)-70) / zoomLevel - 1 + scrollOffset) * 750 / 3 - timeOffset);
							if (dataIndex < 0) dataIndex = 0;
							if (dataIndex >= (dataLength -IRPlay.headerSize)) return true;

							bitsSet = 0;
							currentSnores = 0;
							playPosition = 0;
							lastBit = false;

							// Replaying the bytes before dataIndex rebuilds bitsSet for the seek
							// and currentSnores for the counter.
							for(int i=0;i<dataIndex;i++){
								bitsSet+=countBits(IRPlay.dataBuffer[i+IRPlay.headerSize]);
								processByte(IRPlay.dataBuffer[i+IRPlay.headerSize]);
							}
							startPlayback();
						}else{
							stopPlayback();
						}
					}
				}

				zooming = false;

				// Horizontal swipes beyond 150 px open the share dialog when moving right and
				// toggle segment labels when moving left.
				if (deltaX > 150 ) {
					showShareDialog();
				}

				if (deltaX < -150) {
					showSegments = !showSegments;
					renderToSurface();
				}
				break;
			}

			return true;
		}

	}


	/**
	 * A transparent view above the surface that draws the progress bar, clock, snore counter and a
	 * red marker at dataIndex, scaled from 800x480. positionUpdater redraws it by calling
	 * invalidate. It also starts the surface's full redraw whenever needsLayout is set.
	 */
	public class PlaybackView extends View {

		Paint redPaint,timeTextPaint, progressPaint, clearPaint;

		public PlaybackView(Context context) {

			super(context);

			this.redPaint = new Paint();
			this.timeTextPaint = new Paint();
			this.progressPaint = new Paint();
			this.clearPaint = new Paint();
		}

		@Override
		protected void onDraw(Canvas canvas) {

			redPaint.setColor(Color.RED);
			int fontSize = (int)(36 * scaleX);
			redPaint.setTextSize(fontSize);
			redPaint.setStrokeWidth(8);
			redPaint.setAntiAlias(true);

			timeTextPaint.setColor(Color.YELLOW);
			timeTextPaint.setTextSize((int)(36 * scaleX));
			timeTextPaint.setAntiAlias(true);

			progressPaint.setColor(Color.YELLOW);
			progressPaint.setStrokeWidth((int)(10 * scaleY));
			progressPaint.setStrokeCap(Paint.Cap.ROUND);

			clearPaint.setColor(Color.TRANSPARENT);
			clearPaint.setStrokeWidth(30);

			// The surface is redrawn in full only when flagged: on the first draw, after the surface
			// changes and after the share dialog.
			if (needsLayout) {
				timeline.drawFrame();
				timeline.renderToSurface();
				needsLayout = false;
			}
			if(duration!=0){
				// The long literal keeps playPosition × 750 from overflowing an int for audio
				// longer than about 47 minutes.
				canvas.drawLine((int)(35*scaleX), (int)(53*scaleY), (int)((playPosition*750L/duration+35)*scaleX), (int)(53*scaleY), progressPaint);
			}
			String timeText = String.format("%02d", (hours) )+":"+
					String.format("%02d", (minutes) )+":"+
					String.format("%02d", (seconds) )+"  "+
					String.format("%03d", currentSnores )+"/"+
					String.format("%03d", totalSnores );
			canvas.drawText(timeText, (int)(470 * scaleX), (int)(475 * scaleY), timeTextPaint);

			// The marker uses the same 750-per-row, 3 px layout as the graph, shifted by scroll
			// and scaled by zoom.
			int xPos = (int)((35+((dataIndex+timeOffset)%750))*scaleX);
			// row position in unscaled coordinates, used for the visible-range check
			double yLine = (2+3*((dataIndex+timeOffset)/750)-scrollOffset)*zoomLevel+70;
			int yPos = (int)(yLine*scaleY);

			// The marker is drawn only when its row falls inside the visible band between y 70 and
			// 440.
			if (yLine < 440 && yLine > 70) canvas.drawPoint(xPos, yPos, redPaint);
		}
	}
}
