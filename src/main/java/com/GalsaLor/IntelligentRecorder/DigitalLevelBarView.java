/*
 * Draws a 20-segment horizontal level meter from a level and a peak pushed in through setLevels.
 * The outer layout holds the values and one inner BarView child. setLevels stores the values and
 * invalidates that child, whose onDraw then repaints from the outer fields.
 */
package com.GalsaLor.IntelligentRecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DigitalLevelBarView extends LinearLayout {
    int level;
    int peak;
    int totalWidth=800;
    BarView barView;

    //******************
    // コンストラクタ
    //******************
    public DigitalLevelBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);

        barView = new BarView(context);
        this.addView(barView);
    }

    //***********************
    // 各レベルを設定するメソッド
    //***********************
    public void setLevels(int tmpLevel, int tmpPeak, int tmpWidth) {
        level = tmpLevel;
        peak = tmpPeak;
        totalWidth = tmpWidth;

        // Only requests a redraw; onDraw runs later and reads level, peak and totalWidth straight
        // from this outer object.
        barView.refresh();
    }

    //**************
    // 描画エリア内部クラス
    //**************
    class BarView extends View {
        Paint paint = new Paint();

        public BarView(Context context) {
            super(context);
        }

        public void refresh() {
            this.invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // アンチエイリアスをON
            paint.setAntiAlias(true);

            // 白を設定
            paint.setColor(Color.WHITE);

            // Segment i stands for level i*100, so the meter spans 0 to 2000; with level 1250 and
            // peak 1000, segments 10 to 12 are red, 0 to 9 green and the rest gray.
            for (int i = 0; i < 20; i++) {
                // 色を換える
                if (level >= i * 100 && i * 100 >= peak) paint.setColor(Color.RED);
                else if (level > i * 100)               paint.setColor(Color.GREEN);
                else                                    paint.setColor(Color.GRAY);

                // barを描く
                canvas.drawRect(totalWidth * i / 20, 0, totalWidth * (i + 1) / 20 - 5, 20, paint);
            }
        }
    }
}
