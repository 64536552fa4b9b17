/*
 * Plain holder for one list row's label, time text and thumbnail.
 */
package com.GalsaLor.IntelligentRecorder;

import android.graphics.Bitmap;

public class RecordingItem {
	public String nameText;
	public String time;
	public Bitmap image;
}
