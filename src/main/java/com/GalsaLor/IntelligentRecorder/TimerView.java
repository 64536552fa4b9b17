/*
 * Shows a one-line status strip with an underline. It holds either a red blinking status string or
 * the white elapsed time with a current/total counter. update stores the values in the outer
 * fields and invalidates the inner TimerDisplay. That view's onDraw reads those fields on the next
 * draw pass, so update must run before a new value can appear.
 */
package com.GalsaLor.IntelligentRecorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.GalsaLor.IntelligentRecorderFree.R;

public class TimerView extends LinearLayout {
    int hours;
    int minutes;
    int seconds;
    int current;
    int total;
    boolean recording = true;
    TimerDisplay display ;
    /**
     * Static, so the blink phase is shared by all TimerView instances and advances once per draw
     * pass, not once per fixed time interval.
     */
    static int blinkTick = 0;
    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        display = new TimerDisplay(context);
        addView(display);
    }
    // a duration of -1 switches the view to the blinking status text
    public void update(int duration, int current, int total) {
      recording = (duration == -1);
      // Wraps to one day and then splits it; for example 90061 becomes 3661, giving hours 1,
      // minutes 1 and seconds 1.
      duration = duration % 86400;
      hours = duration/3600;
      minutes = duration%3600/60;
      seconds = duration % 60;
      this.current = current;
      this.total = total;
      display.refresh();
    }
   
    class TimerDisplay extends View {

        public TimerDisplay(Context context) {
            super(context);
        }
        public void refresh() {
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Resources r = getResources();
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStrokeWidth(3);
            if (recording) {
                p.setColor(Color.RED);
                blinkTick++;
                String text = "";
                p.setTextSize(22);
                // The status string shows while blinkTick mod 5 is 0 to 3 and a single space shows
                // at 4, so after ticks 1, 2 and 3 tick 4 is blank, then the cycle repeats.
                if (blinkTick % 5 < 4 ) text = text + r.getString(R.string.tview_text);
                else text = " ";
                canvas.drawText(text, 0, 30, p);
            }
            else {
                p.setColor(Color.WHITE);
                p.setTextSize(45);
                // For example 1 h 1 min 1 s with current 7 and total 120 draws "01:01:01
                // 007/120".
                String s = String.format("%02d", hours) 
                + ":" + String.format("%02d", minutes)
                + ":" + String.format("%02d", seconds) + "   "
                + String.format("%03d", current) + "/" + String.format("%03d", total);
                canvas.drawText(s, 50, 37, p);
            }
            canvas.drawLine(0, 39, 500, 39, p);
        }

    

    }
}
