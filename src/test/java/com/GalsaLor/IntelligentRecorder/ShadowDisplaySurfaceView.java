package com.GalsaLor.IntelligentRecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's display behind a SurfaceView: lockCanvas draws into a bitmap, where Robolectric's
 * own holder gives no canvas.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
	final Bitmap screen = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
	final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
