/*
 * Reads fixed-width sleep records from sleepGraph.dat in the chosen record folder and draws them
 * as a graph the user drags sideways. drawStatic paints axes and titles into a 480x800 front
 * bitmap, and each drawn record's bars, the averages and a month grid into a 1000x750 back bitmap.
 * drawFrame copies a 380-pixel strip of the back bitmap into the front bitmap's graph area, then
 * scales the front bitmap onto the SurfaceView. The overlay view starts the first full draw after
 * each surfaceChanged. Touch drags move the strip through the shared graphWidth and scrollOffset
 * fields. When IRStart.isMobiroo is set, a license check runs on create and on resume.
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
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.GalsaLor.IntelligentRecorderFree.R;

import app.license.check.LicenseValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SleepGraph extends Activity
{
    private GraphSurface graphSurface;
    private OverlayView overlayView;
    private FrameLayout layout;
    /**
     * Composed screen image in the fixed 480x800 layout; frontCanvas draws into it, and drawFrame
     * scales it to the display.
     */
    private Bitmap frontBitmap;
    /**
     * Full graph with one 10-pixel column per day and the newest day at the right; only a strip of
     * it is shown at a time.
     */
    private Bitmap backBitmap;

    /**
     * srcRect covers the whole front bitmap. onCreate replaces dstRect with the real screen size,
     * so the 480x800 layout is stretched to fit the display.
     */
    Rect srcRect  = new Rect(  0,   0, 480, 800);
    Rect dstRect  = new Rect(  0,   0, 480, 800);
    /**
     * Graph area on the front bitmap, 380 by 750, the same size as the strip drawFrame takes. The
     * strip is therefore copied without scaling, and a back-bitmap y plus 40 gives the
     * front-bitmap y.
     */
    Rect viewRect = new Rect( 50,  40, 430, 790);

    boolean firstDraw = true;

    /**
     * Day counts for a non-leap year; the extra February day is added where dayIndex is built.
     */
    private int []monthDays= {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Right edge, in back-bitmap x, of the strip shown while no finger is down; onTouchEvent keeps
     * it in 400..1000. scrollOffset holds the live drag distance on top of it until the finger
     * lifts.
     */
    private int graphWidth = 1000;
    private int scrollOffset = 0;

    /**
     * Upper-axis labels at two-hour steps for hours 20 to 34, where hours past 24 are the next
     * morning. hourLabelsShort labels 0 to 10 hours of sleep, and minuteLabels labels 0 to 40
     * minutes of net recording.
     */
    private String []hourLabels      = {"8", "10", " 0", " 2", " 4", " 6", " 8", "10"};
    private String []hourLabelsShort = {  " 0", " 2", " 4", " 6", " 8", "10"};
    private String [] minuteLabels   = {" 0", "10", "20", "30", "40"};
    int screenWidth;
    int screenHeight;
    File recordFolder;
    SharedPreferences prefs;
    //メッセージ表示用
    TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //ウィンドウタイトルを非表示にする
        if(IRStart.isMobiroo){  //Mobiroo保護の場合
            checkLicense(this);
        }
        // The overlay is added after the surface, so it sits on top, and its onDraw starts the
        // first paint of the graph.
        layout = new FrameLayout(this);
        graphSurface = new GraphSurface(this);
        overlayView = new OverlayView(this);
        layout.addView(graphSurface);
        layout.addView(overlayView);
        setContentView(layout);

        //ディスプレイの画面サイズを取得
        Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);

        screenWidth = disp.getWidth();
        screenHeight = disp.getHeight();
        // Only dstRect follows the display; srcRect and viewRect stay in the fixed 480x800 layout.
        dstRect  = new Rect(  0,   0, screenWidth,  screenHeight);

        SharedPreferences pref = getSharedPreferences("SleepGraph", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Counts how often the graph has been opened, in its own preference file; commit writes
        // the count synchronously.
        int runCount = pref.getInt("SleepGraphCnt", 0);
        runCount += 1;
        editor.putInt("SleepGraphCnt", runCount);
        editor.commit();

        //保存先フォルダ取得のためプリファレンスへアクセス
        prefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        // Shows the information dialog on each create; drawing goes on behind it.
        showAlert();

    }

    @Override
    public void onResume(){
        // Repeats the license check on every resume, not just on the first create.
        if(IRStart.isMobiroo){  //Mobiroo保護の場合
            checkLicense(this);
        }
        super.onResume();
    }

    public class OverlayView extends View {
        public OverlayView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // drawStatic must come before drawFrame, because the frame copies the back bitmap that
            // drawStatic fills. firstDraw makes this happen once for each new surface; later frames
            // come only from touches.
            if (firstDraw) {
                graphSurface.drawStatic();
                graphSurface.drawFrame();
                firstDraw = false;
            }
            Log.d("test1","第二画面終了");
        }
    }
    class GraphSurface extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Both canvases are bound in surfaceChanged, which gives them new bitmaps each time the
         * surface changes.
         */
        private Canvas frontCanvas = new Canvas();
        private Canvas backCanvas = new Canvas();
        /**
         * X of the finger at ACTION_DOWN; drag distances are measured from it.
         */
        private float touchX;

        public GraphSurface(Context context) {
            super(context);
            this.getHolder().addCallback(this);
        }

        /**
         * Rebuilds both bitmaps: the fixed axes and titles on the front one, then the graph on the
         * back one from the record file. On the front bitmap a time of s seconds sits at y = s/150
         * - 410, so hour 20 (72000 s) lands at 70 and hour 34 at 406.
         */
        void drawStatic() {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(30.0f);
            paint.setAntiAlias(true);
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setTextSize(20.0f);
            whitePaint.setAntiAlias(true);
            Paint marginPaint = new Paint();
            marginPaint.setColor(Color.YELLOW);
            Paint marginPaintBlue = new Paint();
            marginPaintBlue.setColor(Color.BLUE);
            marginPaintBlue.setStrokeWidth(6.0f);
            marginPaintBlue.setTextSize(30.0f);
            marginPaintBlue.setAntiAlias(true);
            Paint redPaint = new Paint();
            redPaint.setColor(Color.RED);
            redPaint.setStrokeWidth(2.0f);
            redPaint.setTextSize(20.0f);
            redPaint.setAntiAlias(true);
            Paint greenPaint = new Paint();
            greenPaint.setColor(Color.GREEN);
            greenPaint.setStrokeWidth(2.0f);
            greenPaint.setTextSize(20.0f);
            greenPaint.setAntiAlias(true);
            Paint grayPaint = new Paint();
            grayPaint.setColor(Color.GRAY);
            grayPaint.setStrokeWidth(2.0f);
            Paint grayPaint2 = new Paint();
            grayPaint2.setColor(Color.GRAY);
            grayPaint2.setStrokeWidth(1.0f);
            Paint skybluePaint = new Paint();
            int skyblue = Color.argb(255, 128, 128, 255);
            skybluePaint.setColor(skyblue);




            // Vertical paths for the rotated axis titles; each runs from a larger y to a smaller
            // one, so the text reads upward.
            Path hPath = new Path();
            hPath.moveTo(20, 310);
            hPath.lineTo(20, 100);
            Path hPath2 = new Path();
            hPath2.moveTo(20, 640);
            hPath2.lineTo(20, 100);
            Path hPath3 = new Path();
            hPath3.moveTo(478, 640);
            hPath3.lineTo(478, 100);

            frontCanvas.drawColor(skyblue);
            frontCanvas.drawRect(0, 0, 480, 40, grayPaint);

            if( IRStart.isJapanese ){
                frontCanvas.drawText("睡眠グラフ　Ver3.0.0", 105, 30, paint);
            } else {
                frontCanvas.drawText("Sleep Graph　Ver3.0.0", 90, 30, paint);
            }


            frontCanvas.drawText("[PM]", 5, 58, whitePaint);
            frontCanvas.drawText("[AM]", 5, 154, whitePaint);
            frontCanvas.drawText("[hr]", 15, 438, greenPaint);
            frontCanvas.drawText("[min]", 430, 438, redPaint);

            int hh;
            int mm;
            float cc;
            for (hh = 0; hh < 8; hh++) {
                // Label hh marks hour 20 + 2*hh on the same mapping as the bars, and the +8 moves
                // the text baseline below its tick.
                frontCanvas.drawText(hourLabels[hh], 20, ((hh * 2) + 20) * 3600 / 150 - 410 + 8, whitePaint);
            }
            for (hh = 0; hh < 6; hh++) {
                // Lower axis: hh*2 hours of sleep at 690 - seconds/150, which is 48 pixels per two
                // hours above the zero line at 690.
                frontCanvas.drawText(hourLabelsShort[hh], 20, 690 - hh * 2 * 3600 / 150 + 8, greenPaint);
            }
            for (mm = 0; mm < 5; mm++) {
                // Net recording time at 690 - seconds/10, so each 10-minute label (600 s) is 60
                // pixels above the last.
                frontCanvas.drawText(minuteLabels[mm], 440, 690 - mm * 600 / 10 + 8, redPaint);
            }
            //目盛り線を描く
            for (hh = 0; hh < 8; hh++) {
                cc = ((hh * 2) + 20) * 3600 / 150 - 410;
                frontCanvas.drawLine(40, cc, 50, cc, whitePaint);
            }
            for (hh = 0; hh < 6; hh++) {
                cc = 690 - hh * 2 * 3600 / 150;
                frontCanvas.drawLine(40, cc, 50, cc, greenPaint);
            }
            for (mm = 0; mm < 5; mm++) {
                cc = 690 - mm * 600 / 10;
                frontCanvas.drawLine( 430, cc, 440, cc, redPaint);
            }
            if( IRStart.isJapanese ){
                frontCanvas.drawTextOnPath("[睡眠時刻]", hPath, 0, 0, whitePaint);
                frontCanvas.drawTextOnPath("　[睡眠時間]", hPath2, 0, 0, greenPaint);
                frontCanvas.drawTextOnPath("[正味録音時間]", hPath3, 0, 0, redPaint);
            } else {
                frontCanvas.drawTextOnPath("[Sleep Time]", hPath, 0, 0, whitePaint);
                frontCanvas.drawTextOnPath("[Sleep Time]", hPath2, 0, 0, greenPaint);
                frontCanvas.drawTextOnPath("[Net RecTime]", hPath3, 0, 0, redPaint);
            }

            // Fills the back bitmap white before the bars are drawn over it.
            backCanvas.drawColor(Color.argb(255, 255, 255, 255));

            // One record is 47 bytes. Each field below is two ASCII digits at a fixed offset, and
            // the other bytes are skipped.
            byte[] buf = new byte[47];
            int rec;
            int day0 = 0;
            int sleepBgnTime;
            int sleepEndTime;
            int sleepTimeSum;
            int sleepTimeM;
            int mon0=0;
            int yyyy=0;
            int dayIndex;
            int mon00 = 0;
            int yyyy00 = 0;
            int sleepBgnTimeSum = 0;
            int sleepEndTimeSum = 0;
            int sleepTimeSumSum = 0;
            int sleepTimeMSum = 0;
            int x = 0;
            int dd;
            int i = 0;

            String inOutFolder;

            // "IN", the default, selects IRStart.inFolder; any other value selects
            // IRStart.outSdFolder.
            String selectOutputFolder = prefs.getString("selectOutputFolder", "IN");
            if (selectOutputFolder.equals("IN")) {
                inOutFolder = IRStart.inFolder;
            } else {
                inOutFolder = IRStart.outSdFolder;
            }
            recordFolder = new File(inOutFolder, "SnoreRec");
            // 睡眠記録ファイルを読む
            try {
                String filePath = recordFolder+ "/sleepGraph.dat";
                // A missing file throws an IOException that the empty catch below swallows, so the
                // back bitmap stays plain white with no grid.
                FileInputStream fis = new FileInputStream(filePath);

                // Reading stops at 95 records, at a short read, or at a record more than 92 days
                // older than the first.
                while (true) {
                    // 95件読んだら打ち切り
                    if (i >= 95) {
                        break;
                    }
                    rec = fis.read(buf, 0, 47);
                    // A short read ends the data. If it happens on the very first read, the file
                    // holds no full record: a no-data message is drawn where the first view shows
                    // it (x 620 to 1000), and the grid and averages are skipped.
                    if (rec < 47) {
                        Log.d("test1","i:"+i);
                        if (0 == i) {
                            if( IRStart.isJapanese ){
                                backCanvas.drawText("まだデータがありません！", 640, 300, redPaint);
                            } else {
                                backCanvas.drawText("No data！", 750, 300, redPaint);
                            }
                            fis.close();
                            return;
                        }
                        break;
                    }
                    // Two-digit year field; it is also the suffix printed after "20" in the month
                    // labels.
                    yyyy = (buf[2] - '0') * 10 + (buf[3] - '0');
                    mon0 = (buf[5] - '0') * 10 + (buf[6] - '0');
                    dd = (buf[8] - '0') * 10 + (buf[9] - '0');
                    // Times become seconds from midnight as HH*3600 + MM*60 + SS. sleepTimeM has
                    // only minutes and seconds.
                    sleepBgnTime = ((buf[11] - '0') * 10 + (buf[12] - '0')) * 3600 + ((buf[14] - '0') * 10 + (buf[15] - '0')) * 60 + (buf[17] - '0') * 10 + (buf[18] - '0');
                    sleepEndTime = ((buf[22] - '0') * 10 + (buf[23] - '0')) * 3600 + ((buf[25] - '0') * 10 + (buf[26] - '0')) * 60 + (buf[28] - '0') * 10 + (buf[29] - '0');
                    sleepTimeSum = ((buf[31] - '0') * 10 + (buf[32] - '0')) * 3600 + ((buf[34] - '0') * 10 + (buf[35] - '0')) * 60 + (buf[37] - '0') * 10 + (buf[38] - '0');
                    sleepTimeM = ((buf[41] - '0') * 10 + (buf[42] - '0')) * 60 + (buf[44] - '0') * 10 + (buf[45] - '0');
                    // Day count from a base of year field 13, adding one day per four years and
                    // one more in February when the year field is divisible by four. For year
                    // field 14, month 3, day 12: 365 + 0 + 31 + 28 + 12 = 436.
                    dayIndex = (yyyy - 13) * 365 + ((yyyy - 13) / 4);
                    int m;
                    for (m = 0; m < mon0 - 1; m++) {
                        dayIndex += monthDays[m];
                        if (m == 1) {
                            if ((yyyy) % 4 == 0) {
                                dayIndex++;
                            }
                        }
                    }
                    dayIndex += dd;
                    // Moves a bedtime before 08:00 past midnight, into hours 24..32, so the upper
                    // axis runs unbroken from 20:00 to 10:00. For example, 01:30 (5400 s) becomes
                    // 91800 s and is drawn at y = 91800/150 - 450 = 162.
                    if (sleepBgnTime < 8 * 60 * 60) {
                        sleepBgnTime += 24 * 60 * 60;
                        sleepEndTime += 24 * 60 * 60;
                    }
                    // Bedtime before midnight and wake time after it: the end gets 24 hours added
                    // and the bar moves to the next day's column. For example, 23:00 to 07:00
                    // becomes 82800 to 111600 s.
                    if (sleepEndTime < sleepBgnTime) {
                        sleepEndTime += 24 * 60 * 60;
                        dayIndex++;
                    }
                    // The first record fixes the right edge of the graph. Every later record is
                    // drawn day0 - dayIndex columns further left, so the file is read newest first.
                    if (i == 0){
                        day0 = dayIndex;
                        mon00 = mon0;
                        yyyy00 = yyyy;
                    }

                    // Records more than 92 days before the newest end the read, so at most 93 day
                    // columns are drawn, the oldest at x 988 - 920 = 68.
                    if (day0 - 92 > dayIndex) break;

                    // Running totals over the drawn records only, used for the average lines.
                    sleepBgnTimeSum += sleepBgnTime;
                    sleepEndTimeSum += sleepEndTime;
                    sleepTimeSumSum += sleepTimeSum;
                    sleepTimeMSum += sleepTimeM;
                    greenPaint.setStrokeWidth(4.0f);
                    redPaint.setStrokeWidth(4.0f);
                    // The caps keep bars out of the sky-blue band. An end time of 122400 s (hour
                    // 34) gives y 366, the band's top. The 11-hour and 44-minute caps put the tops
                    // of the lower bars at 650 - 264 = 386, the band's bottom.
                    if (sleepEndTime > 122400) sleepEndTime = 122400;
                    // Column x is 988 minus 10 pixels per day older than the newest. The green and
                    // red bars sit 2 pixels to either side of the blue one.
                    backCanvas.drawLine(988 - (day0 - dayIndex) * 10, sleepBgnTime / 150 - 450, 988 - (day0 - dayIndex) * 10, sleepEndTime / 150 - 450, marginPaintBlue);
                    if (sleepTimeSum > 39600) sleepTimeSum = 39600;
                    backCanvas.drawLine(986 - (day0 - dayIndex) * 10, 650 - sleepTimeSum / 150, 986 - (day0 - dayIndex) * 10, 650, greenPaint);
                    if (sleepTimeM > 2640) sleepTimeM = 2640;
                    backCanvas.drawLine(990 - (day0 - dayIndex) * 10, 650 - sleepTimeM / 10, 990 - (day0 - dayIndex) * 10, 650, redPaint);
                    i++;
                }

                // i is at least 1 here, because a first short read returned earlier, so these are
                // means over the drawn records.
                sleepBgnTimeSum /= i;
                sleepEndTimeSum /= i;
                sleepTimeSumSum /= i;
                sleepTimeMSum /= i;
                // 最新記録の月とその前の3か月の月初位置を求める
                int t = (yyyy00 - 13) * 365 + (yyyy00 - 1 - 12) / 4;
                int t0 = 0;
                int day1 = 0;
                int day2 = 0;
                int day3 = 0;
                int m;
                // Walks month ends until one reaches day0. t0 is then day0's day of the month, and
                // day1..day3 add the lengths of the three previous months (wrapping to December)
                // to get the distance back to each first day. For day0 436 in month 3: t0 = 436 -
                // 424 = 12, day1 = 28 + 12 = 40, day2 = 71, day3 = 102.
                for (m = 0; m < 12; m++) {
                    t += monthDays[m];
                    if (t < day0) continue;
                    t0 = day0 - (t - monthDays[m]);
                    day1 = monthDays[(m - 1) < 0 ? m - 1 + 12 : m - 1] + t0;
                    day2 = monthDays[(m - 2) < 0 ? m - 2 + 12 : m - 2] + day1;
                    day3 = monthDays[(m - 3) < 0 ? m - 3 + 12 : m - 3] + day2;
                    break;
                }

                // Month-start lines sit 5 pixels left of day 1's bar. Day 1 of the newest month is
                // at 988 - (t0 - 1)*10 = 998 - 10*t0, and x0 = 993 - 10*t0, which is 873 for t0
                // 12.
                int x0 = 1000 - t0 * 10 - 7;
                int x1 = 1000 - day1 * 10 - 7;
                int x2 = 1000 - day2 * 10 - 7;
                int x3 = 1000 - day3 * 10 - 7;

                backCanvas.drawLine(x0, 0, x0, 750, grayPaint);
                backCanvas.drawLine(x0 + 100, 0, x0 + 100, 700, grayPaint2);
                backCanvas.drawLine(x0 + 200, 0, x0 + 200, 700, grayPaint2);

                backCanvas.drawLine(x1, 0, x1, 750, grayPaint);
                backCanvas.drawLine(x1 + 100, 0, x1 + 100, 700, grayPaint2);
                backCanvas.drawLine(x1 + 200, 0, x1 + 200, 700, grayPaint2);

                backCanvas.drawLine(x2, 0, x2, 750, grayPaint);
                backCanvas.drawLine(x2 + 100, 0, x2 + 100, 700, grayPaint2);
                backCanvas.drawLine(x2 + 200, 0, x2 + 200, 700, grayPaint2);

                backCanvas.drawLine(x3, 0, x3, 750, grayPaint);
                backCanvas.drawLine(x3 + 100, 0, x3 + 100, 700, grayPaint2);
                backCanvas.drawLine(x3 + 200, 0, x3 + 200, 700, grayPaint2);
                marginPaintBlue.setStrokeWidth(2.0f);
                // The sky-blue band at y 366..386 separates the bedtime plot above from the
                // duration bars below. 650 is the duration baseline, and 700 is the bottom of the
                // day-label row.
                backCanvas.drawRect(0, 366, 1000, 386, skybluePaint);
                backCanvas.drawLine(0, 650, 1000, 650, marginPaintBlue);
                backCanvas.drawLine(0, 700, 1000, 700, marginPaintBlue);
                marginPaintBlue.setStrokeWidth(1.0f);
                greenPaint.setStrokeWidth(1.0f);
                redPaint.setStrokeWidth(1.0f);

                //日記録平均表示
                backCanvas.drawLine(0, sleepBgnTimeSum / 150 - 450, 1000, sleepBgnTimeSum / 150 - 450, marginPaintBlue);
                backCanvas.drawLine(0, sleepEndTimeSum / 150 - 450, 1000, sleepEndTimeSum / 150 - 450, marginPaintBlue);
                backCanvas.drawLine(0, 650 - sleepTimeSumSum / 150, 1000, 650 - sleepTimeSumSum / 150, greenPaint);


                backCanvas.drawLine(0, 650 - sleepTimeMSum / 10, 1000, 650 - sleepTimeMSum / 10, redPaint);
                // Averages are printed beside the front bitmap's right axis as H:MM, with hours
                // past 24 wrapped back to morning. For example, 91800 s is 25 h 30 min, shown as
                // "1:30" at y 612 - 410 + 5 = 207.
                int avgBgnHour = sleepBgnTimeSum / 3600;
                int avgEndHour = sleepEndTimeSum / 3600;
                int avgBgnMinute = (sleepBgnTimeSum / 60) % 60;
                int avgEndMinute = (sleepEndTimeSum / 60) % 60;
                String bgnMinutePad = avgBgnMinute < 10 ? "0" : "";
                String endMinutePad = avgEndMinute < 10 ? "0" : "";
                frontCanvas.drawText((avgBgnHour >= 24 ? avgBgnHour - 24 : avgBgnHour) + ":" + bgnMinutePad + avgBgnMinute, 430, sleepBgnTimeSum / 150 - 410 + 5, whitePaint);
                frontCanvas.drawText((avgEndHour >= 24 ? avgEndHour - 24 : avgEndHour) + ":" + endMinutePad + avgEndMinute, 430, sleepEndTimeSum / 150 - 410 + 5, whitePaint);

                // Labels the four month starts from newest to oldest: ticks and numbers on days 5,
                // 15 and 25 (day 5's bar is at x + 45), then the year and month beneath.
                for (i = 0; i < 4; i++) {
                    if(i == 0) x = x0;
                    if(i == 1) x = x1;
                    if(i == 2) x = x2;
                    if(i == 3) x = x3;
                    marginPaintBlue.setTextSize(30.0f);
                    backCanvas.drawText("5",  x + 37, 687, marginPaintBlue);
                    backCanvas.drawText("15", x + 130, 687, marginPaintBlue);
                    backCanvas.drawText("25", x + 230, 687, marginPaintBlue);

                    backCanvas.drawLine(x + 45, 660, x + 45, 650, marginPaintBlue);
                    backCanvas.drawLine(x + 145, 660, x + 145, 650, marginPaintBlue);
                    backCanvas.drawLine(x + 245, 660, x + 245, 650, marginPaintBlue);
                    marginPaintBlue.setTextSize(35.0f);

                    // yyyy00 holds only the last two digits, so "20" is put before it; months
                    // below 10 get a leading zero.
                    backCanvas.drawText("20" + yyyy00 + "/" + (mon00 < 10 ? "0" : "") + mon00, x + 80, 740, marginPaintBlue);

                    // Steps back one month per label, turning month 1 into month 12 of the year
                    // before.
                    mon00--;
                    if (0 == mon00) {
                        yyyy00--;
                        mon00 = 12;
                    }
                }
            fis.close();
            } catch (IOException e) {}
        }

        /**
         * Composes one frame: copies the back-bitmap strip that ends at graphWidth - scrollOffset
         * into viewRect, then scales the whole front bitmap to the screen. Only viewRect is
         * overwritten, so the labels around it persist from drawStatic.
         */
        void drawFrame() {
            SurfaceHolder sfh = this.getHolder();
            Canvas canvas = sfh.lockCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(18.0f);
            paint.setAntiAlias(true);
            // With graphWidth 1000 and a 150-pixel drag to the right, the strip is x 470..850,
            // showing older days.
            Rect stripRect = new Rect(graphWidth - scrollOffset - 380, 0, graphWidth - scrollOffset, 750);
            frontCanvas.drawBitmap(backBitmap, stripRect, viewRect, null);

            canvas.drawBitmap  ( frontBitmap,  srcRect, dstRect, null );
            sfh.unlockCanvasAndPost(canvas);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getX(0);
                    event.getY(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging right lowers the strip's right edge and shows older days. The
                    // clamps keep that edge in 400..1000, so the strip's left edge never goes
                    // below 20.
                    scrollOffset = (int) (event.getX(0) - touchX);
                    if (graphWidth - scrollOffset > 1000) {
                        scrollOffset = graphWidth - 1000;
                    }
                    if (graphWidth - scrollOffset < 400) {
                        scrollOffset = graphWidth - 400;
                    }
                    drawFrame();
                    break;
                //指を離したとき
                case MotionEvent.ACTION_UP:
                    // Commits the drag into graphWidth within the same 400..1000 range, then
                    // clears scrollOffset so the next drag starts from the new position.
                    float tx = event.getX(0) - touchX;
                    graphWidth = (int) (graphWidth - tx);
                    if (graphWidth > 1000) graphWidth = 1000;
                    if (graphWidth < 400) graphWidth = 400;
                    scrollOffset = 0;
                    drawFrame();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Returning true for every event keeps the move and up events coming after a down.
            return true;
        }

        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Both bitmaps use fixed layout sizes whatever w and h are; drawFrame does the scaling
            // to the display.
            frontBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
            frontCanvas.setBitmap(frontBitmap);
            backBitmap = Bitmap.createBitmap(1000, 750, Bitmap.Config.RGB_565);
            backCanvas.setBitmap(backBitmap);
            // The new bitmaps are blank, so the overlay's next draw fills them again.
            firstDraw = true;
            overlayView.invalidate();
        }

        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    }

    /**
     * Runs the validator on the UI thread. A StoreRedirectException shows a dialog that opens the
     * store intent; any other LicenseException shows the same dialog without one. Pressing OK in
     * either case finishes the activity.
     */
    private void checkLicense(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LicenseValidator.setEnabled(true);
                try {
                    LicenseValidator.validateActivity(activity);
                } catch (LicenseValidator.StoreRedirectException e) {
                    // messageView is written only once it has been set.
                    if (messageView != null) {
                        messageView.setText("MobirooException: " + e);
                    }
                    showErrorDialog(e.getCode(), e.getStoreIntent());
                    e.getOriginal().printStackTrace();
                } catch (LicenseValidator.LicenseException e) {
                    if (messageView != null) {
                        messageView.setText("MobirooException: " + e);
                    }
                    showError(e.getCode());
                    e.printStackTrace();
                }
            }
        });
    }
    private void showError(String errorCode) {
        showErrorDialog(errorCode, null);
    }
    /**
     * Mobiroo例外が起こされた時に、マーケットにリダイレクトさせるダイアログ
     */
    private void showErrorDialog(final String errorCode, final Intent storeIntent) {
        // OK starts the store intent if one was given, then finishes this activity either way.
        final AlertDialog.Builder alert = new AlertDialog.Builder(SleepGraph.this);
        alert.setTitle("Error");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setMessage("MobirooException: " + errorCode);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dlg, int which) {
                if (storeIntent != null) SleepGraph.this.startActivity(storeIntent);
                SleepGraph.this.finish();
            }
        });
        alert.show();
    }
    /**
     * Shows a one-button dialog from string resources; OK only dismisses it.
     */
    void showAlert() {
        new AlertDialog.Builder(SleepGraph.this)
                .setTitle(R.string.sleepgraph_alert_title)
                .setMessage(R.string.sleepgraph_alert_msg1)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK button pressed
                            }
                        })
                .create()
                .show();
    }

}
