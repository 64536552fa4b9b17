/*
 * Runs a foreground service that records microphone audio at 11025 Hz in 441-sample frames, 25 per
 * second, on its own thread. Only frames with a sample above recLevel go to a raw PCM file,
 * together with pre- and post-roll frames around them. onStartCommand shows the notification,
 * registers a battery receiver and starts run(), whose loop ends when recording turns false
 * through onDestroy, low battery or the frame limit. onDestroy joins that thread, wraps the PCM
 * data in a WAV header, deletes the PCM file and writes a .pos file of times, settings and a
 * per-frame saved bitmap. Usage statistics and error reports are posted over HTTP.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.GalsaLor.IntelligentRecorderFree.R;

import app.license.check.LicenseValidator;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class IRRecService extends Service implements Runnable {

    int batteryScale; // 電池状態：スケール
    int batteryLevel; // 電池状態：レベル

    SharedPreferences preferences;

    //フレーム数カウント用の変数など
	int frameCount = 0;		// 取得したフレーム数をカウントする変数
    /**
     * Reset in onCreate to 5 or 0 from the isPreRec preference; the initial 5 also sizes
     * frameBuffer.
     */
    int preFrames = 5;		// プレフレームの数
    /**
     * Reset in onCreate to 10 or 0; after a loud frame, up to postFrames - 1 following quiet
     * frames are still saved (9 for 10, none for 0).
     */
    int postFrames = 10;	// ポストフレームの数
	/**
	 * run() sets 1 or 2 when recording cannot start, and any nonzero value makes onDestroy skip
	 * all file output.
	 */
	int errorCode = 0;		// エラーコード

    /**
     * volatile because onDestroy and the battery receiver clear it on a different thread from the
     * loop in run() that reads it.
     */
    volatile boolean recording=true;	// 録音中か？
    Thread recThread;	// the recording loop in run(); onDestroy waits for it to end
	
	/**
	 * Caps savedFrames: 180000 frames is 7200 seconds of audio at 25 frames per second. Past it
	 * the loop keeps running but writes nothing.
	 */
	int maxFrames=180000;		// 最大録音可能フレーム数
	int recLevel=1000;			// 録音開始判断レベル
	/**
	 * Drives the WAV size fields and the netS statistic, and includes pre-roll frames.
	 */
	int savedFrames=0;			// 録音したフレーム数をカウントする
	boolean isPro;
	boolean isKddi,isSbm;
	String fileBaseName;
	Calendar startTime, endTime;	// 開始時と終了時の時刻
	int bufferSize=0;
	// フレームごとの保存済みフラグ(1フレーム1ビット)
	byte[] savedFlags = new byte[157501];
	/**
	 * Read, incremented and stored in onStartCommand, then reported as cnt in both HTTP messages.
	 */
	int launchCount;

	/**
	 * Sized for the largest single write, one frame plus 5 pre-roll frames of 16-bit samples: 6 *
	 * 441 * 2 = 5292 bytes.
	 */
	byte[] frameBuffer = new byte[(preFrames+1)*441*2];	// フレームを一時的に保持するバッファ
	String pcmPath=null,wavPath=null,posPath=null;
	boolean isJapanLocale;
	
	/**
	 * Any nonzero value also makes run() call stopSelf itself once the loop ends.
	 */
	int stopReason=0;	// 停止理由(0:ユーザー停止,1:バッテリー残量低下,2:最大フレーム数到達で停止)

    // 時刻の記録用変数
    static int startYear,startMonth,startDay,startHour,startMinute,startSecond;
    /**
     * Static and filled by markTime; the start values build the file name and both sets go into
     * the .pos file.
     */
    static int endYear,endMonth,endDay,endHour,endMinute,endSecond;

    // バッテリー状態を読み込むためのレシーバー
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
        public void onReceive( Context context, Intent intent ){
            // ACTION_BATTERY_CHANGEDが来なければ無視
            if( ! intent.getAction().equals( Intent.ACTION_BATTERY_CHANGED ) ) return;

            batteryScale = intent.getIntExtra( BatteryManager.EXTRA_SCALE, 0 );
            batteryLevel = intent.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );
            // Compares the raw EXTRA_LEVEL, not a share of batteryScale, with 10; going below it
            // ends the recording loop with reason 1.
            if( batteryLevel < 10 ){
                stopReason = 1;
                recording = false;
            }
        }
    };

    /**
     * Posts one comma-separated usage line off the main thread. The endpoint is chosen by isPro,
     * then isKddi, then isSbm. The response body is read and thrown away, and IO failures are
     * ignored.
     */
    private class UploadStatsTask extends AsyncTask< Void, Void, String >
    {
        @Override
        protected String doInBackground( Void... params )
        {
            // Wall time from startTime, set in onStartCommand, to endTime, set in onDestroy just
            // before this task starts.
            long totalTimeSec = ( endTime.getTimeInMillis() - startTime.getTimeInMillis() ) / 1000;
            URL url = null;
            try{
                if( isPro ){
                    if( isKddi ){
                        url = new URL( "https://stats-server.example/cgi-bin/snoreRecKDDI.cgi" );
                    }
                    else if( isSbm ){
                        url = new URL( "https://stats-server.example/cgi-bin/snoreRecSBM.cgi" );
                    }
                    else{
                        url = new URL( "https://stats-server.example/cgi-bin/snoreRecPro.cgi" );
                    }
                }
                else{
                    url = new URL( "https://stats-server.example/cgi-bin/snoreRecFree.cgi" );
                }
            } catch( MalformedURLException e ){}
            if( url != null ){
                try{
                    SharedPreferences preferences;
                    preferences = getSharedPreferences("IRPlay", Context.MODE_PRIVATE);
                    int wavFileCnt = preferences.getInt("wavFileCnt",0);
                    preferences = getSharedPreferences("SleepGraph", Context.MODE_PRIVATE);
                    int SleepGraphCnt = preferences.getInt("SleepGraphCnt",0);
                    preferences = getSharedPreferences("VisualPlay", Context.MODE_PRIVATE);
                    int VisualPlayCnt = preferences.getInt("VisualPlayCnt",0);

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(2000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    // netS turns saved frames into whole seconds, e.g. 1000 frames give 40 Sec.
                    String messageStr = android.os.Build.MANUFACTURER +
                            "," + android.os.Build.MODEL +
                            "," + android.os.Build.VERSION.RELEASE +
                            ",allS:" + totalTimeSec +
                            "Sec,netS:" + savedFrames/25 + "Sec" +
                            ",RecL:" + recLevel +
                            ",Pre:" + preFrames +
                            ",Post:" + postFrames +
                            ",JP:" + isJapanLocale +
                            ",bsize:" + bufferSize +
                            ",Ver3.0.0,cnt:" + launchCount +
                            ",WFCnt:" + wavFileCnt +
                            ",SPCnt:" + SleepGraphCnt +
                            ",VPCnt:" + VisualPlayCnt +
                            ",Battery:" + batteryLevel +
                            "/" + batteryScale;

                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                    dos.writeBytes(messageStr);
                    dos.flush();
                    dos.close();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while( reader.readLine() != null );
                    reader.close();
                    con.disconnect();
                } catch( IllegalAccessError | IOException e){}
            }
            return null;
        }
    }

    //****************************
    // Toastを提示するstaticメソッド
    //****************************
	private static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
    //****************************
    // intをリトルエンディアンのbyte配列に変換するstaticメソッド
    //****************************
	public static byte[] toLittleEndianBytes(int data, int dataByteNum){
	    // Emits the lowest byte first: 22050 with 4 bytes gives 34, 86, 0, 0. Because the shift is
	    // signed, the extra bytes of a negative value come out as 0xFF.
	    byte[] bytes = new byte[dataByteNum];
	    int i = 0;
	    while(i < dataByteNum){
	        bytes[i] = (byte)(data & 0xff);
	        data = data >> 8;
	        i++;
	    }
	    return bytes;
	}

    //****************************
    // 時刻記録メソッド
    //****************************
    public void markTime(String mode){
		// Any mode other than "start" fills the end fields. MONTH stays 0-based here, and later
		// users add 1.
		Calendar cal = Calendar.getInstance();
		if( mode.equals("start") )
		{
			startYear   = cal.get( Calendar.YEAR );
			startMonth  = cal.get( Calendar.MONTH );
			startDay    = cal.get( Calendar.DATE );
			startHour   = cal.get( Calendar.HOUR_OF_DAY );
			startMinute = cal.get( Calendar.MINUTE );
			startSecond = cal.get( Calendar.SECOND );
		}
		else
		{
			endYear   = cal.get( Calendar.YEAR );
			endMonth  = cal.get( Calendar.MONTH );
			endDay    = cal.get( Calendar.DATE );
			endHour   = cal.get( Calendar.HOUR_OF_DAY );
			endMinute = cal.get( Calendar.MINUTE );
			endSecond = cal.get( Calendar.SECOND );
		}
    }
    
    public IRRecService(){}
	
    @Override
    public IBinder onBind( Intent intent ){
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        SharedPreferences settings = getSharedPreferences( "LevelSetting", 0 );
        // Compared against raw signed 16-bit sample values in run(), so the useful range is 0 to
        // 32767.
        recLevel = settings.getInt( "recLevel", 1000 );
        preferences = PreferenceManager.getDefaultSharedPreferences( this );
        if( preferences.getBoolean( "isPreRec", true) ) preFrames = 5;
        else preFrames = 0;
        if( preferences.getBoolean( "isPostRec", true ) ) postFrames = 10;
        else postFrames = 0;
        isJapanLocale = Locale.getDefault().equals( Locale.JAPAN );
    }

    @Override
    public void onDestroy(){
    	// A nonzero errorCode means run() failed before any PCM file was opened and already called
    	// stopSelf, so there is nothing to convert.
    	if( errorCode != 0 ) return;
    	
    	Resources res = this.getResources();
        // Clearing the flag ends the loop, and join waits until run() has closed pcmStream, so
        // savedFrames and frameCount are final before the header uses them.
        recording = false;
        
        try{
			recThread.join();
		}
	    catch( Exception e ){
			Log.d( "test1", "タイマーにてエラー発生！" );
		}

        markTime("end");
		// Must be set before the upload task runs, because that task subtracts startTime from it.
		endTime = Calendar.getInstance();
    	new UploadStatsTask().execute();
        // Wavファイルの書き出し
        try( FileInputStream fi = new FileInputStream( pcmPath );
            FileOutputStream fo = new FileOutputStream( wavPath ) ){
			fo.write( "RIFF".getBytes() );
			// The RIFF size counts the 36 header bytes after this field plus the data; 25 saved
			// frames give 22050 data bytes and 22086 here.
			fo.write( toLittleEndianBytes( 16 + 20 + savedFrames * 441 * 2, 4 ) );
			fo.write( "WAVE".getBytes() );
			fo.write( "fmt ".getBytes() );
			fo.write( toLittleEndianBytes( 16, 4 ) );
			// PCM format 1, mono, 11025 Hz, byte rate 22050 (11025 * 2), block align 2 and 16 bits
			// per sample, matching the AudioRecord setup in run().
			fo.write( toLittleEndianBytes( 1, 2 ) );
			fo.write( toLittleEndianBytes( 1, 2 ) );
			fo.write( toLittleEndianBytes( 11025, 4 ) );
			fo.write( toLittleEndianBytes( 22050, 4 ) );
			fo.write( toLittleEndianBytes( 2, 2 ) );
			fo.write( toLittleEndianBytes( 16, 2 ) );
			fo.write( "data".getBytes() );
			fo.write( toLittleEndianBytes( savedFrames * 441 * 2, 4 ) );
			
			byte buffer[] = new byte[10000];
			int resize = -1;
			// Appends the raw PCM bytes after the 44-byte header in 10000-byte chunks.
			while( ( resize = fi.read( buffer, 0, buffer.length ) ) > 0 ){
				fo.write( buffer, 0, resize );
				if( resize < buffer.length ) break;
			}  
			fo.flush();
        }
		catch( IOException io ){
            Toast.makeText( this, getString( R.string.rec_error02 ), Toast.LENGTH_LONG).show();
		}
        // pcmファイルの削除
        (new File( pcmPath )).delete();
        
        try{
        	// posファイルを書き出しに行く
			posPath = fileBaseName + ".pos";
        	FileOutputStream posStream = new FileOutputStream( posPath );
        	posStream.write( startYear / 100 ); //年の千の位と百の位
        	posStream.write( startYear % 100 ); //年の十の位と一の位
            // Calendar months are 0-based, so 1 is added to store 1 to 12.
            posStream.write( startMonth + 1 );
            posStream.write( startDay );
            posStream.write( startHour );
            posStream.write( startMinute );
            posStream.write( startSecond );
        	posStream.write( endYear / 100 ); //年の千の位と百の位
        	posStream.write( endYear % 100 ); //年の十の位と一の位
            posStream.write( endMonth + 1 );
            posStream.write( endDay );
            posStream.write( endHour );
            posStream.write( endMinute );
            posStream.write( endSecond );
            posStream.write( recLevel / 100 );
            posStream.write( recLevel % 100 );
            posStream.write( preFrames );
            posStream.write( postFrames );

            // Rounds the frame count up to whole bytes, e.g. 10 frames need 2 bytes of flags.
            posStream.write( savedFlags, 0, ( frameCount + 7 ) / 8 );
        	posStream.flush();
        	posStream.close();
        }
		catch( IOException io ){
            Toast.makeText( this, getString( R.string.rec_error02 ), Toast.LENGTH_LONG).show();
		}

		// Removes the notification before a toast reports why recording stopped.
		stopForeground( true );
		if(stopReason == 0) showToast( this, res.getString( R.string.notif_toast0 ) );
		if(stopReason == 1) showToast( this, res.getString( R.string.notif_toast1 ) );
		if(stopReason == 2) showToast( this, res.getString( R.string.notif_toast2 ) );
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ){
		// The isPro, isKDDI and isSBM extras only choose the statistics endpoint and appear in
		// error reports.
		isPro  = intent.getExtras().getBoolean( "isPro" );
		isKddi = intent.getExtras().getBoolean( "isKDDI" );
	    isSbm  = intent.getExtras().getBoolean( "isSBM" );
		if( isPro == true ) maxFrames=180000; //Pro版の場合

        //ライセンスチェックルーチンを呼び出し
        try{
            // A failed check is only printed, and the service goes on recording.
            LicenseValidator.validateService( this );
        }
        catch( LicenseValidator.LicenseException e ){
            e.printStackTrace();
        }

        // Tapping the notification opens IRStart.
        PendingIntent activity = PendingIntent.getActivity( this, 0, new Intent( this, IRStart.class ), 0 );
        // From API 26 a notification needs a channel id, so the builder that takes one is used.
        if( Build.VERSION.SDK_INT >= 26 ){
            // Notification を作成
            Notification notif = new Notification.Builder( this, getString( R.string.default_notification_channel_id ) )
                .setContentTitle( getString( R.string.notif_title ) )
                .setContentText( getString( R.string.notif_text ) )
                .setSmallIcon( R.mipmap.ic_launcher )
                .setContentIntent( activity )
                .build();
            // The same id 1 is used for startForeground and for notify, so both refer to one
            // notification.
            startForeground( 1, notif );
            // Notification manager オブジェクトを取得
            NotificationManager mNotificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
            mNotificationManager.notify( 1, notif );
        } else {
            // Notification を作成
            startForeground(
                1,
                new Notification.Builder( this )
                    .setContentTitle( getString( R.string.notif_title ) )
                    .setContentText( getString( R.string.notif_text ) )
                    .setSmallIcon( R.mipmap.ic_launcher )
                    .setContentIntent( activity )
                    .build() );
        }
		// The start point for the allS figure sent by UploadStatsTask.
		startTime = Calendar.getInstance();
        
    	//-----------------------
    	//サービスが起動された回数をカウントする
    	SharedPreferences Counter = getSharedPreferences( "Service", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = Counter.edit();
	    launchCount = Counter.getInt( "counter", 0 );
	    launchCount += 1;
	    editor.putInt( "counter", launchCount );
	    editor.commit(); //ここまでのパラメータを保存
    	//-----------------------

    	IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction( Intent.ACTION_BATTERY_CHANGED );
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state reaches the receiver
        // right after registration.
        registerReceiver( batteryReceiver, batteryFilter );

		// The loop runs on its own thread because run() blocks on AudioRecord.read until recording
		// turns false.
		recThread = new Thread( this );
		recThread.start();

        // After the process is killed the system will not restart this service.
        return START_NOT_STICKY;
    }
	
    @Override
    public void run(){
		//録音に使う変数を準備
		AudioRecord audio;
		int frequency = 11025;
	 	int channel = AudioFormat.CHANNEL_IN_MONO;
	 	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	 	// A negative result means the device rejects 11025 Hz mono 16-bit input.
	 	bufferSize = AudioRecord.getMinBufferSize( frequency, channel, audioEncoding );
        if( bufferSize <= 0 ){
			// This code runs on recThread, so the toast is posted through handler to the thread
			// that built the service.
			handler.post( new Runnable(){
				public void run(){
					Toast.makeText( IRRecService.this, "この端末は未対応です！", Toast.LENGTH_LONG ).show();
				}
			});
            // errorCode is set before stopSelf so that onDestroy returns early; the receiver is
            // unregistered here because the normal end of run() is not reached.
            errorCode = 1;
            sendErrorReport();
            stopSelf();
            unregisterReceiver( batteryReceiver );
			return;
		}

	 	// The internal record buffer is twice the minimum, while each read asks for bufferSize
	 	// samples.
	 	audio = new AudioRecord( MediaRecorder.AudioSource.MIC, frequency, channel, audioEncoding, bufferSize * 2 );
	 	
	 	short[] bufferShort = new short[bufferSize];
		try{
			// 録音を開始する
			audio.startRecording();
		}
	 	catch( IllegalStateException ise ) {
			Log.d( "test1","IllegalStateException" );
			handler.post( new Runnable(){
				public void run(){
					Toast.makeText( IRRecService.this, "エラーが発生しました！", Toast.LENGTH_LONG ).show();
				}
			});
            errorCode = 2;
            sendErrorReport();
            stopSelf();
            audio.release();
            unregisterReceiver( batteryReceiver );
			return;
	 	}

	 	//録音データは内部フォルダまたは外部フォルダ(SDカード)に保存される
        String outputFolder = preferences.getString("selectOutputFolder", "IN");
        String outputFolderPath;
        if( outputFolder.equals("IN") ) outputFolderPath = IRStart.inFolder;
        else                            outputFolderPath = IRStart.outSdFolder;
	    
	    // Recorded before the name is built, so the file name carries the start time as
	    // year_month_day@hour_minute_second with no zero padding.
	    markTime("start"); //開始時刻を記録する
	    //現在の起動時刻を用いてファイル名を決定する
		fileBaseName = outputFolderPath + File.separator + "SnoreRec" + File.separator
		                + Integer.toString(startYear) + "_" + Integer.toString(startMonth + 1) + "_" + Integer.toString(startDay) + "@"
		                + Integer.toString(startHour) + "_" + Integer.toString(startMinute) + "_" + Integer.toString(startSecond);
		pcmPath = fileBaseName + ".pcm"; //フォルダ付のpcmファイルパス生成 
		wavPath = fileBaseName + ".wav"; //フォルダ付のwavファイルパス生成 
	    
	    //仮置きバッファ(20000サンプル分確保しておく)
	    short[] tmpBuffer = new short[20000];
	    // ih is where the next read lands in the 20000-sample ring, readFrom is the first
	    // unprocessed sample, and silentFrames counts consecutive quiet frames for pre-roll.
	    int ih=0, silentFrames=0, readFrom=0;
	    // deactive counts down the post-roll, and -1 means no post-roll is active.
	    int b, frames, setVolume, preRoll, lastFrame, deactive=-1;

		try( FileOutputStream pcmStream = new FileOutputStream( pcmPath ) ){
        		
           	//録音中である限り、ループする
	 		while( recording == true ){
	 			// Each read is copied into the ring at ih with wraparound, so earlier samples are
	 			// still there for pre-roll.
	 			audio.read( bufferShort, 0, bufferSize );
	 			//テンポラリバッファに一旦読み取る
	 			for( b = 0; b < bufferSize; b++ ) tmpBuffer[ ( b + ih ) % 20000 ] = bufferShort[b];
	 			// The number of frames = leftover unprocessed samples (ih - readFrom, wrapped)
	 			// plus this read, divided by 441. Starting with bufferSize 1024 gives 2 frames and
	 			// leaves 142 samples, and the next read yields (142 + 1024) / 441 = 2.
	 			lastFrame = 0;
	 			//テンポラリバッファから1フレーム分(441サンプル)のデータを読み取る
	 			for( frames = 0; frames < ( ( ih - readFrom + 20000 ) % 20000 + bufferSize ) / 441; frames++ ){
	 				setVolume = 0;
	 				for( b = 0; b < 441; b++ ){
						// One sample above recLevel marks the whole frame loud and reloads the
						// post-roll countdown.
						if( tmpBuffer[ ( frames * 441 + readFrom + b ) % 20000 ] > recLevel ){
	 						setVolume = 1;
	 						deactive = postFrames;
		 				}
	 				}
	    			// 有音フレームでは、直前の無音フレーム数(最大preFrames)をプリロールとして付け加える
		 			if( setVolume == 1 ){
		 				// Pre-roll is the smaller of silentFrames and preFrames, so it only
		 				// reaches back over quiet frames that were not saved.
		 				preRoll = silentFrames >= preFrames ? preFrames : silentFrames;
					}
		 			else preRoll = 0;

		 			// Quiet frames count as silent only once the post-roll has run out, so frames
		 			// already written as post-roll never come back as pre-roll.
		 			if( setVolume == 0 && deactive <= 0 ) silentFrames++;
		 			else silentFrames = 0;

					// With postFrames 10, a loud frame leaves deactive at 9; the next nine quiet
					// frames are saved while it drops to 0, and the tenth takes it to -1 and is
					// skipped.
					if( deactive >= 0 ) deactive--;
	 				if( savedFrames < maxFrames && ( setVolume == 1 || deactive >= 0 ) ){
						//フレームバッファは一括処理のため、フラッシュはプリロールサイズ分をプラスする
						for( b = 0; b < 441 * ( preRoll + 1 ); b++ ){
							// Wavで使用する量子化ビット数が16Bitの場合は、このようにshortの２倍のbyte配列用意してbit操作
							frameBuffer[b * 2] = (byte)tmpBuffer[ ( ( frames - preRoll ) * 441 + readFrom + b + 20000 ) % 20000 ];
							// Each sample is stored low byte first as 16-bit little-endian. Adding
							// 20000 keeps the index non-negative when frames - preRoll is
							// negative, reaching at most 5 * 441 = 2205 samples back before
							// readFrom.
							frameBuffer[b * 2 + 1] = (byte)( tmpBuffer[ ( ( frames - preRoll ) * 441 + readFrom + b + 20000 ) % 20000 ] >> 8 );
						}
						pcmStream.write( frameBuffer, 0, 441 * ( preRoll + 1) * 2 );
						// Pre-roll frames count as saved as well, so the WAV size matches the
						// bytes written.
						savedFrames += preRoll + 1;
						
						// 全体でのフレーム位置とプリロールフレームの数から、
						// このフレームが既に前回のフレーム区間で保存されているかどうかを判定する
						int firstIndex = frameCount - preRoll;
						// Sets the bits for frame indices frameCount - preRoll through frameCount;
						// with frameCount 10 and preRoll 2 these are bits 0, 1 and 2 of
						// savedFlags[1].
						for( b = 0; b < preRoll + 1; b++ ){
							// 基準位置 = 全体でのフレーム位置 - プリロールフレーム数 + b
							int index = firstIndex + b;
							// 8ビットを基準に、商をインデックス、余りをビット位置とする
							byte bit = (byte)( 1 << ( index % 8 ) );
							// savedFlags holds 157501 bytes = 1260008 bits, enough for the 1260000
							// frame indices allowed by the limit below.
							boolean existing = ( ( savedFlags[index / 8] & bit ) != 0 );
							// 未保存ならセット
							if( !existing ) savedFlags[index / 8] |= bit;
						}
					}
					// 7200 * 25 * 7 = 1260000 frames, or 50400 seconds (14 hours). Unsaved frames
					// count toward it too.
					if( ++frameCount >= 7200 * 25 * 7 ){
						stopReason = 2;
						recording = false;
					}
					lastFrame = frames;
				}
	 			// ih moves past the samples just read; readFrom then moves past the lastFrame + 1
	 			// frames handled, and the remainder waits for the next read.
	 			ih = ( ih + bufferSize ) % 20000;
                //テンポラリバッファの読み取り開始位置をずらす
                readFrom = ( readFrom + ( lastFrame + 1 ) * 441 ) % 20000;
            }
			pcmStream.flush();
		}
	 	catch( IOException e ){ Log.d( "test1", "録音時、エラー発生！" );}
	 	audio.stop();
	 	audio.release();
        unregisterReceiver( batteryReceiver );
        // Reason 0 means onDestroy cleared the flag and is already running, so only the battery
        // and frame-limit stops have to end the service here.
        if( stopReason != 0 ) stopSelf();
    }

    //****************************
    // エラーリポートを送信する
    //****************************
    private void sendErrorReport(){
    	//*********************
    	// サーバーへの通信準備
    	//*********************
    	URL url = null;
		// Called on the recording thread. It posts device details, settings and errorCode to the
		// error endpoint, reads and discards the reply, and ignores IO failures.
		try{
			url = new URL( "https://stats-server.example/cgi-bin/error1.cgi" );
		} catch( MalformedURLException e ) {};
        if( url != null ){
	        try{
	    		//---------------------
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setConnectTimeout(2000);
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);

				String messageStr = 
					android.os.Build.MANUFACTURER + ","
					+ android.os.Build.MODEL + ","
					+ android.os.Build.VERSION.RELEASE + ","
					+ "RecL:" + recLevel + ","
					+ "JP:" + isJapanLocale + ","
					+ "bsize:" + bufferSize + ","
					+ "Ver3.0.0,"
					+ "cnt:" + launchCount + " "
					+ "errNo:" + errorCode
					+ " Pro?:" + isPro;
					//出力ストリームを取り出す
					DataOutputStream dos = new DataOutputStream( con.getOutputStream() );
					//出力を開始
					dos.writeBytes(messageStr);
					dos.flush();
					//出力ストリームを閉じる
					dos.close();
					//入力ストリームを取り出す
					BufferedReader reader
						= new BufferedReader( new InputStreamReader( con.getInputStream() ) );
					//入力を開始
					while( reader.readLine() != null );
					//入力ストリームを閉じる
					reader.close();
					con.disconnect();
					//---------------------
				}
	    		catch( IllegalAccessError | IOException e ){}
	    }
	}

	/**
	 * Created along with the service object, so it posts to that thread's looper; run() uses it to
	 * show toasts from the recording thread.
	 */
	final Handler handler = new Handler();
	
}
