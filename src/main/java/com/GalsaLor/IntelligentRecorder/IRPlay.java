/*
 * Lists the recordings in a SnoreRec folder, plays the one the user selects, and during playback
 * steps through a bit stream from its position file to show a clock time and a count of 0-to-1 bit
 * transitions. onCreate reads each WAV's size and its position file's 18-byte header, sorts the
 * rows by start time, writes their labels to sleepGraph.dat and attaches ItemClickListener to the
 * list. Choosing a row stores its name in the static FileName. onClickPlayback then loads that
 * position file into the static dataBuffer and starts a MediaPlayer plus a thread that posts
 * progressUpdater every 200 ms.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaLor.IntelligentRecorderFree.R;

import app.license.check.LicenseValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IRPlay extends Activity implements MediaPlayer.OnCompletionListener {
  Button playButton;
  TextView messageText;
  TextView statusText;
  private MediaPlayer mediaPlayer;
  ProgressBar progressBar;
  private Handler handler;
  private Thread playThread;
  /**
   * Keeps the progress thread looping; stopPlayback and onPause clear it, which ends the thread
   * after its current 200 ms sleep.
   */
  private boolean playing;
  int position;
  int duration;
  /**
   * True from a successful player start until stopPlayback or onPause. onClickPlayback toggles on
   * it, and ItemClickListener shows no menu while it is set.
   */
  boolean started = false;
  /**
   * Running total of set bits consumed from the data; multiplied by 40, it is compared with the
   * playback position in ms. stopPlayback resets it.
   */
  int snoreCount = 0;
  /**
   * Index, counted from the end of the header, of the next data byte progressUpdater will consume;
   * reset when playback starts.
   */
  int byteIndex = 0;
  
  File recordDir;
  private TimerView timerView;
  /**
   * Byte count of the loaded position file, header included.
   */
  int dataLength;
  /**
   * Recording start as milliseconds since midnight, taken from header bytes 4 to 6.
   */
  int startMillis;
  static int headerSize = 18;
  /**
   * Static buffer holding the selected position file: the header first, then the data bytes that
   * progressUpdater and countTransitions read from headerSize on.
   */
  public static byte[] dataBuffer = new byte[headerSize + 157501];
  /**
   * Name of the WAV chosen from the menu; onClickPlayback builds both the WAV path and the
   * position path from it.
   */
  public static String FileName;
  SharedPreferences prefs;
  String posFilePath;
  /**
   * When the list is built, only the row whose index equals this value gets the play icon.
   */
  static int imageIdx = 999;
  /**
   * A value of 1 sorts newest first and -1 sorts oldest first; the isDateDesc preference sets it
   * and SleepTimeComparator reads it.
   */
  int sortDesc = 1;
  /**
   * List row that currently shows the play icon, or -1 before any row has been chosen.
   */
  int selected = -1;
  /**
   * Bit 7 of the previous byte, so a 0-to-1 change across a byte boundary is also counted.
   */
  boolean prevDataBit = false;
  int snoreTransitionCount = 0;
  /**
   * Transition total for the whole data, counted before playback so the display can show progress
   * against it.
   */
  int numberOfSnoreTransitions = 0;
  
  /**
   * Runs the license check on the UI thread. Either failure writes the exception to the message
   * text and shows the error dialog, which adds the store intent only for a redirect.
   */
  private void checkLicense(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        LicenseValidator.setEnabled(true);
        try {
          LicenseValidator.validateActivity(activity);
        } catch (LicenseValidator.StoreRedirectException e) {
          IRPlay.this.messageText.setText("MobirooException: " + e);
          showErrorDialog(e.getCode(), e.getStoreIntent());
          e.getOriginal().printStackTrace();
        } catch (LicenseValidator.LicenseException e) {
          IRPlay.this.messageText.setText("MobirooException: " + e);
          showErrorMessage(e.getCode());
          e.printStackTrace();
        }
      }
    });
  }
  
  /*
   * Show application error dialog.
   */
  private void showErrorMessage(String msg) {
    showErrorDialog(msg, null);
  }

  /*
   * Show application error dialog.
   */
  private void showErrorDialog(String msg, final Intent storeRedirectIntent) {
    // OK starts the redirect intent only when one is given, and finishes the activity in both
    // cases.
    final AlertDialog.Builder dlg = new AlertDialog.Builder(this);

    dlg.setTitle("Error");
    dlg.setIcon(android.R.drawable.ic_dialog_alert);
    dlg.setMessage("MobirooException: " + msg);
    dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (storeRedirectIntent != null)
          startActivity(storeRedirectIntent);
        finish();
      }
    });
    dlg.show();
  }

  /**
   * On Create Called in order to start up the activity and to setup the main
   * screen.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.play);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (IRStart.isMobiroo) {
      checkLicense(this);
    }
    setTitle(IRStart.appTitle);
    
    timerView = (TimerView) findViewById(R.id.timer_view);
    timerView.update(0, 0, 0);

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String path = "";
    // The value "IN" picks the internal folder and any other value picks the SD folder; recordings
    // live in its SnoreRec subfolder.
    String outputFolder = prefs.getString("selectOutputFolder", "IN");
    if (outputFolder.equals("IN"))
      path = IRStart.inFolder;
    else
      path = IRStart.outSdFolder;
    
    recordDir = new File(new File(path), "SnoreRec");
    Log.d("test1", "******* sdDir:" + recordDir);

    File[] filelist = recordDir.listFiles();
    String[] wavNames = recordDir.list(extensionFilter(".wav"));
    int numberFound = 0;
    // listFiles returns null when the folder is missing or unreadable; that case and an empty
    // folder both leave zero recordings.
    if (filelist == null) {
      Log.d("test1", "filelist is empty!");
    } else {
      if (filelist.length == 0) {
      } else {
        numberFound = wavNames.length;
      }
    }
    
    SharedPreferences.Editor editor = getSharedPreferences("IRPlay", MODE_PRIVATE).edit();
    editor.putInt("wavFileCnt", numberFound);
    editor.commit();
    
    statusText = (TextView) findViewById( R.id.text11 );
    statusText.setText(numberFound==0? "No Data!" : getString(R.string.play_text));
    playButton = (Button)findViewById(R.id.btn_playback);
    playButton.setEnabled(false);
    this.progressBar = (ProgressBar)findViewById(R.id.progressbar);

    handler = new Handler();
    Bitmap playIcon = BitmapFactory.decodeResource(getResources(), R.drawable.play_icon);
    
    List<RecordingItem> recordingList = new ArrayList<RecordingItem>();
    byte[] headerBuffer = new byte[headerSize];
    // Builds one row per WAV, in the order list() returned them; sorting happens later.
    for (int index = 0; index < numberFound; index++) {
      RecordingItem item = new RecordingItem();
      if (index==IRPlay.imageIdx)
        item.image = playIcon;
      item.nameText = wavNames[index];
      File wavFile = new File(recordDir + "/" + wavNames[index]);
      long wavSize;
      int lengthOfFile = 0;
      try {
        FileInputStream wavStream = new FileInputStream(wavFile);
        // available() stands in for the file size. Seconds are (size − 44) / 11025 / 2 with
        // integer division, so 44 + 441000 bytes gives 40 and then 20 s. If the file cannot be
        // opened, the length stays 0.
        wavSize = wavStream.available();
        wavStream.close();
        lengthOfFile = (int)(((wavSize-44) / 11025) / 2);
      } catch (FileNotFoundException e) {
        Log.d("test", "FileNotFoundException");
      } catch (IOException e) {
        Log.d("test", "IOException");
      }
      
      File posFile = new File(recordDir + "/" + wavNames[index].substring(0,wavNames[index].length()-3) + "pos");
      try {
        FileInputStream posStream = new FileInputStream(posFile);
        // Only the header is read here. If the position file is missing, a toast names the WAV and
        // headerBuffer keeps the previous row's bytes, or zeros for the first row.
        posStream.read(headerBuffer, 0, headerSize);
        startMillis = ((dataBuffer[4] * 3600) + (dataBuffer[5] * 60) + dataBuffer[6]) * 1000;

        posStream.close();
      } catch (FileNotFoundException e) {
        String msg = IRStart.isJapanese ? (wavNames[index]+"に対応するPOSファイルがありません") : "No data file corresponding to WAV:" + wavNames[index];
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
      } catch (IOException e) {
        Toast toast = Toast.makeText(this, "対応するPOSファイルがありません２", Toast.LENGTH_LONG);
        toast.show();
      }
      
      String pre = "OFF";
      String post = "OFF";
      // Header bytes 16 and 17 are flags shown as pre and post; any non-zero value shows ON.
      if (headerBuffer[16] != 0)
        pre = "ON";
      if (headerBuffer[17] != 0)
        post = "ON";

      // Start time comes from bytes 4–6 and end time from bytes 11–13, both in seconds of the day.
      // A negative difference means the recording crossed midnight: start 23:30:00 and end
      // 01:15:00 give 4500 − 84600 + 86400 = 6300 s, shown as 01:45:00.
      int timeTot = (headerBuffer[4] * 3600) + (headerBuffer[5] * 60) + headerBuffer[6];
      int timeWav;
      int endHour = headerBuffer[11];
      int endMinute = headerBuffer[12];
      int endSecond = headerBuffer[13];
      timeWav = (endHour * 3600) + (endMinute * 60) + endSecond;
      timeTot = timeWav - timeTot;
      if (timeTot < 0)
        timeTot += 86400;

      // Label layout is year, "/", month and day from bytes 2 and 3, start time, "→", end time and
      // elapsed time, then WAV length, level and flags. SleepTimeComparator reads fixed offsets of
      // this text.
      String timeText = String.format("%02d/%02d %02d:%02d:%02d→",
          headerBuffer[2], headerBuffer[3],
          headerBuffer[4], headerBuffer[5], headerBuffer[6]);
      timeText = timeText + String.format("%02d:%02d:%02d(%02d:%02d:%02d)\n",
          headerBuffer[11], headerBuffer[12], headerBuffer[13],
          timeTot/3600, (timeTot%3600)/60, timeTot%60);
      timeText = timeText + String.format("%02dm%02ds　RecLevel:", lengthOfFile/60, lengthOfFile%60);
      // Level is byte 14 times 100 plus byte 15, so 1 and 5 give 105.
      timeText = timeText + ((headerBuffer[14] * 100) + headerBuffer[15]);
      timeText = timeText + "　pre:" + pre + " post:" + post;
      // Year is byte 0 times 100 plus byte 1. A four-digit result puts the month at offset 5, as
      // the comparator expects.
      String yearText = String.valueOf(headerBuffer[0] * 100 + headerBuffer[1]);
      item.time = yearText + "/"  + timeText;
      recordingList.add(item);
    }
    
    if (prefs.getBoolean("isDateDesc", true)) {
      sortDesc = 1;
    } else {
      sortDesc = -1;
    }
    
    // After sorting, the loop below rewrites wavNames in row order, so names[position] in the
    // click listeners matches the tapped row.
    Collections.sort(recordingList, new SleepTimeComparator());
    
    File sleepGraphFile = new File(recordDir + "/sleepGraph.dat");
    try {
      FileOutputStream fOut = new FileOutputStream(sleepGraphFile);

      for (int index = 0; index < numberFound; index++) {
        wavNames[index] = recordingList.get(index).nameText;
        byte[] buf = recordingList.get(index).time.getBytes();
        // Each row contributes exactly the first 47 bytes of its label's default-charset encoding,
        // giving fixed-size records.
        fOut.write(buf, 0, 47);
      }
      fOut.close();
    } catch (IOException e) {
      Log.d("test", "IOException");
    }

    Log.d("test1", "sortDesc:" + sortDesc);
    // Rows sorted oldest first were written oldest first, so reversing them leaves sleepGraph.dat
    // newest first under both settings.
    if (sortDesc==-1) {
      // Rewrite the 47-byte records in reverse order
      File inputFile = new File( recordDir + "/sleepGraph.dat");
      File outputFile = new File( recordDir + "/sleepGraphDum.dat");
      try {
        RandomAccessFile in = new RandomAccessFile( inputFile, "r" );
        FileOutputStream out = new FileOutputStream( outputFile );
        long N = in.length();
        int recordUnit = 47;
        N = N/recordUnit;
        // Output record i is input record N−1−i, so with 3 records the reads start at 94, 47 and
        // 0. Bytes after the last whole record are dropped.
        for ( long i = 0; i < N; i++ ) {
          in.seek( (N - i - 1) * recordUnit );
          for ( int j = 0; j < recordUnit; j++ )
            out.write( in.read() );
        }
        in.close();
        out.close();
      } catch ( IOException e ) {
        Log.d("test", "IOException");
      }
      // The reversed copy replaces the original by a delete and then a rename.
      inputFile.delete();
      File file2 = new File( recordDir + "/sleepGraphDum.dat");
      file2.renameTo( new File( recordDir + "/sleepGraph.dat"));
    }
    
        
    RecordingListAdapter adapter = new RecordingListAdapter(this, 0, recordingList);
    ListView lv = (ListView) findViewById(R.id.ListView11);
    lv.setAdapter(adapter);

    // The listener gets the same wavNames array and recordingList, and edits rows through that
    // list.
    lv.setOnItemClickListener(new ItemClickListener(this, wavNames, recordingList, playIcon, lv));
   
  }

  public class SleepTimeComparator implements Comparator<Object> {
    SleepTimeComparator() {
    }

    /**
     * Turns each label's start date and time into one number, using mixed radix 12 months, 31
     * days, 24 h, 60 min and 60 s; a larger number means later. Only the year's last two digits
     * (offsets 2–3) take part.
     */
    public int compare(Object item1, Object item2) {
      String sleepTime;
      String sleepTime2;

      int year1;
      int month1;
      int day1;
      int hour1;
      int minute1;
      int second1;

      int year2;
      int month2;
      int day2;
      int hour2;
      int minute2;
      int second2;

      sleepTime = ((RecordingItem) item1).time;
      year1   = Integer.parseInt(sleepTime.substring( 2, 4));
      month1  = Integer.parseInt(sleepTime.substring( 5, 7));
      day1    = Integer.parseInt(sleepTime.substring( 8,10));
      hour1   = Integer.parseInt(sleepTime.substring(11,13));
      minute1 = Integer.parseInt(sleepTime.substring(14,16));
      second1 = Integer.parseInt(sleepTime.substring(17,19));

      sleepTime2 = ((RecordingItem) item2).time;
      year2   = Integer.parseInt(sleepTime2.substring( 2, 4));
      month2  = Integer.parseInt(sleepTime2.substring( 5, 7));
      day2    = Integer.parseInt(sleepTime2.substring( 8,10));
      hour2   = Integer.parseInt(sleepTime2.substring(11,13));
      minute2 = Integer.parseInt(sleepTime2.substring(14,16));
      second2 = Integer.parseInt(sleepTime2.substring(17,19));

      year1 = ((((((year1*12 + month1)*31 + day1)*24 + hour1)*60 + minute1)*60) + second1);
      year2 = ((((((year2*12 + month2)*31 + day2)*24 + hour2)*60 + minute2)*60) + second2);

      // With sortDesc 1, an earlier item1 returns a positive value, which places later recordings
      // first; -1 reverses this.
      int result;
      if (year1 < year2)
        result = (sortDesc * 1);
      else if (year1 == year2)
        result = 0;
      else if (year1 > year2)
        result = (sortDesc * -1);
      else
        result = 1;

      return result;
    }
  }

  public void onClickPlayback(View v){
    try {

      // Reads the whole position file, header and data, into dataBuffer. startMillis is the start
      // in ms since midnight, so 23:10:00 gives 83,400,000.
      posFilePath = recordDir + "/" + FileName.substring(0,FileName.length()-3) + "pos";
      File posFile = new File(posFilePath);
      FileInputStream posStream = new FileInputStream(posFile);
      dataLength = posStream.available();
      posStream.read(dataBuffer, 0, dataLength);
      startMillis = ((dataBuffer[4] * 3600) + (dataBuffer[5] * 60) + dataBuffer[6]) * 1000;

      posStream.close();
    } catch (FileNotFoundException e) {
      Log.d("test", "FileNotFoundException");
    } catch (IOException e) {
      Log.d("test", "IOException");
    }

    // The button toggles: the first press starts playback and a press while started stops it.
    if(!started){

      snoreTransitionCount = 0;
      byteIndex = 0;
      position = 0;
      // One pass over all data bytes gives the total shown as the target. The running count is
      // then zeroed so progressUpdater can count again.
      for (int i=0; i < dataLength - headerSize; i++) {
        countTransitions(dataBuffer[i + headerSize]);
      }
      numberOfSnoreTransitions = snoreTransitionCount;
      snoreTransitionCount = 0;
      timerView.update(0, 0, numberOfSnoreTransitions);

      // Create a new MediaPlayer to play this sound
      mediaPlayer = new MediaPlayer();

      try {
        mediaPlayer.setDataSource(recordDir + "/" + FileName);
        mediaPlayer.prepare();
        mediaPlayer.start();
      } catch (IOException e) {
        // After a failed prepare the player is released and started stays false, so the next press
        // tries again.
        Log.d("test", "IOException");
        mediaPlayer.release();
        Toast.makeText(this, R.string.play_error, Toast.LENGTH_LONG).show();
        return;
      }

      duration = mediaPlayer.getDuration();
      progressBar.setMax(duration);

      started=true;
     
      playButton.setText(getString(R.string.play_button2));
      statusText.setText("");
      final String msgText = IRStart.isPro ? getString(R.string.play_toast_pro) : getString(R.string.play_toast_free);
      Toast toast = Toast.makeText(IRPlay.this, msgText, Toast.LENGTH_LONG);
      toast.show();
         
      // Keep updating the progress bar until the audio is done playing
      if ( playThread == null ) {
        // The thread only posts progressUpdater to the Handler made on the UI thread, so every
        // view and player call runs there.
        playing = true;
        playThread = new Thread(new Runnable() {

          public void run() {
            while ( playing ) {
              handler.post(progressUpdater);
              try {
                Thread.sleep(200);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        });
        playThread.start();
      }
    } else {
      stopPlayback();
      statusText.setText(getString(R.string.play_text));
    }
  }

  public void onClickSleepGraph(View v) {
    startActivity(new Intent(this, SleepGraph.class));
  }

  /**
   * timeInMillis is divided by 1000 for display. The free version passes -1 instead of a time.
   */
  private Runnable progressUpdater = new Runnable() {
  int timeInMillis;
    public void run() {
      try {
        int posSaved = position;
       // A post still queued after stopPlayback released the player makes getCurrentPosition throw
       // IllegalStateException, which is caught below.
       position = mediaPlayer.getCurrentPosition();
        // A position that moves backwards after a non-zero one counts as the end: the count is set
        // to the total and playback stops.
        if(position != 0 && posSaved > position) {
       position=duration;
       snoreTransitionCount=numberOfSnoreTransitions;
          if (IRStart.isPro) {
           timerView.update(timeInMillis/1000, snoreTransitionCount, numberOfSnoreTransitions);
         } else {
            timerView.update(-1, snoreTransitionCount, numberOfSnoreTransitions);
         }
          progressBar.setProgress(position);
        stopPlayback();
        return;
        }
      } catch (IllegalStateException ex) {
        Log.d("test1", ex.toString(), ex);
      }
      progressBar.setProgress(position);
    // Playback also ends within 20 ms of the duration, again with the count forced to the total.
    if(position + 20 >= duration){
       position=duration;
       snoreTransitionCount=numberOfSnoreTransitions;
        if (IRStart.isPro) {
       timerView.update(timeInMillis/1000, snoreTransitionCount, numberOfSnoreTransitions);
     } else {
        timerView.update(-1, snoreTransitionCount, numberOfSnoreTransitions);
     }
        stopPlayback();
        return;
    }
    // Consumes data bytes until the set bits seen so far, at 40 ms each, reach the playback
    // position, or until the data runs out. At 1000 ms it stops once snoreCount reaches 25.
    while((snoreCount * 40) < position && byteIndex<dataLength - headerSize) {
      snoreCount += IRPlay.countBits(dataBuffer[byteIndex + headerSize]);
      countTransitions(dataBuffer[byteIndex + headerSize]);
      byteIndex++;
    }
    // Each consumed byte moves the shown clock 8 × 40 = 320 ms past the start time, so 10 bytes
    // add 3200 ms.
    timeInMillis=startMillis + byteIndex * 40 * 8;
      if (IRStart.isPro) {
        timerView.update(timeInMillis/1000, snoreTransitionCount, numberOfSnoreTransitions);
      } else {
        timerView.update(-1, snoreTransitionCount, numberOfSnoreTransitions);
     }
    }
  };

  /**
   * Clearing playing and playThread lets the next start create a new thread. The player is stopped
   * and released, so onClickPlayback makes a new one each time; mediaPlayer must still be live
   * when this runs.
   */
  private void stopPlayback() {
    playing = false;
    started=false;
    playButton.setText(getString(R.string.play_button));
    playThread = null;
    snoreCount = 0;
    mediaPlayer.stop();
    mediaPlayer.release();
  }

  /**
   * This method is called by the sound player when it is done playing a file.
   */
  public void onCompletion(MediaPlayer mp) {
    stopPlayback();
  }

  /**
   * Stops the playback when the activity is paused.
   */
  @Override
  public void onPause() {
    super.onPause();
    playing = false;
    playThread = null;
    // The player is released only while started, because stopPlayback may already have released
    // it.
    if(started){
      mediaPlayer.stop();
      mediaPlayer.release();
    }
      started=false;
  }

  public void onResume() {
    if (IRStart.isMobiroo) {
      checkLicense(this);
    }
    super.onResume();
  }

  /**
   * Counts set bits by testing bit 7 and shifting left eight times, so 0xA5 gives 4.
   */
  public static int countBits(byte val) {
    int count = 0;
    for (int i = 0; i < 8; i++) {
      if ((val & 0x80) != 0) {
        count++;
      }
      val = (byte) (val << 1);
    }
    return count;
  }

  /**
   * Counts 0-to-1 changes from bit 0 up to bit 7 into snoreTransitionCount, comparing bit 0 with
   * prevDataBit from the previous byte. With prevDataBit false, 0x05 adds 2: one at bit 0 and one
   * at bit 2 after bit 1.
   */
  private void countTransitions(byte val) {
    
    int originalValue = val;
    for (int i = 0; i < 8; i++) {
      if (i == 0) {
        // First bit
        if (prevDataBit == false && (val & (byte)0x01) != 0) {
          snoreTransitionCount++;
        }
      } else {
        // The low pair equals binary 10 when the current bit is 1 and the bit before it is 0.
        // After i−1 shifts, the tested pair is original bits i−1 and i, so sign extension never
        // reaches it.
        byte workValue = (byte) ( val & (byte)0x03 );
        if ((workValue) == (byte)0x02) {
          snoreTransitionCount++;
        }
        val >>= 1;
      }
      if (i == 7) {
        // Saves bit 7 of the unshifted byte for the next call.
        if ((originalValue & (byte)0x80) == 0) {
          prevDataBit = false;
        } else {
          prevDataBit = true;
        }
      }
    }
  }

  /**
   * Matches the suffix case-sensitively, so names ending ".WAV" are not listed.
   */
  public static FilenameFilter extensionFilter(final String ext)
  {
    return new FilenameFilter()
    {
     public boolean accept(File dir, String name)
     {
       return name.endsWith(ext);
     }
    };
  }
  
  /**
   * Being static, the value outlives a relaunched activity; menu entries 0 and 1 set it.
   */
  public static void setFileName(String fileNameValue) {
    
    FileName = fileNameValue;
  }
  
}
