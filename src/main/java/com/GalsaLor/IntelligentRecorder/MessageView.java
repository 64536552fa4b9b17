/*
 * Scrolls IRStart.message from right to left as blue text. Each redraw call moves it 7 pixels
 * further, and it wraps back to x = 400 once it has passed far enough.
 */
package com.GalsaLor.IntelligentRecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MessageView extends LinearLayout{
	int scrollX = 400;
	int scale;
	MarqueeView marqueeView;
	class MarqueeView extends View {
		Paint paint = new Paint();
		public MarqueeView(Context context) {
			super(context);
		}
		public void redraw() {
			invalidate();
		}
		@Override
		protected void onDraw(Canvas canvas) {
			paint.setAntiAlias(true);
			paint.setTextSize(35);
			scale=2;
			if(IRStart.isJapanese){scale=1;}
			paint.setColor(Color.BLUE);
			canvas.drawText(" "+IRStart.message,scrollX,38,paint);
			scrollX-=7;
			// The wrap point grows with message length; with scale 2 and 40 characters it is
			// -(35*40/2-600) = -100.
			if(scrollX < -(35*IRStart.message.length()/scale-600)) {
				scrollX = 400;
			}
		}
	}
	public MessageView(Context context, AttributeSet attrs) {
		super(context,attrs);	
		setOrientation(HORIZONTAL);
		marqueeView = new MarqueeView(context);
		addView(marqueeView);

	}
	public void redraw() {
		marqueeView.redraw();
	}
}
