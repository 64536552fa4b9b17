/*
 * Shows one sample picture full screen with no title bar. The picture is chosen by the PicNo extra
 * sent from Samples and by IRStart.isJapanese, which selects between two image sets. When IRStart
 * enables it, the license check runs in onCreate and again in onResume.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalsaLor.IntelligentRecorderFree.R;

import app.license.check.LicenseValidator;

public class SamplesPic extends Activity{
	TextView errorText;
	/**
	 * Runs the license check on the UI thread; a failure shows a dialog whose OK opens the store
	 * intent if the exception has one, then closes this screen.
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

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// remove title
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(IRStart.isMobiroo) {
			verifyOnUiThread(this);
		}

		// set layout
		Intent i =getIntent();
		// Gives 0 when the extra is missing; 0 or any value outside 1 to 4 leaves the ImageView
		// without an image, so the screen stays empty.
		int picNo = i.getIntExtra("PicNo", 0);
		Log.d("test1", "No:" + picNo);
		ImageView sampleImage = new ImageView(this);
		if(IRStart.isJapanese){
			if(picNo == 1){sampleImage.setImageResource(R.drawable.sample1jp);}
			if(picNo == 2){sampleImage.setImageResource(R.drawable.sample2jp);}
			if(picNo == 3){sampleImage.setImageResource(R.drawable.sample3jp);}
			if(picNo == 4){sampleImage.setImageResource(R.drawable.sample4_jp);}
		}else{
			if(picNo == 1){sampleImage.setImageResource(R.drawable.sample1);}
			if(picNo == 2){sampleImage.setImageResource(R.drawable.sample2);}
			if(picNo == 3){sampleImage.setImageResource(R.drawable.sample3);}
			if(picNo == 4){sampleImage.setImageResource(R.drawable.sample4_en);}
		}
		// The image view alone is the whole content; no layout file is used.
		setContentView(sampleImage);
	}
	@Override
	public void onResume(){
		// Repeated on each resume, so returning to this screen checks the license again.
		if(IRStart.isMobiroo){
			verifyOnUiThread(this);
		}
		super.onResume();
	}
}
