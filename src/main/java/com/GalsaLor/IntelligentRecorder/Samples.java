/*
 * Presents sample sounds and sample pictures with their descriptions. Two looping MediaPlayers,
 * created in onResume and released in onPause, back the two play buttons. Each play button toggles
 * between playing from the start and pausing, changes its label and color, and disables the other
 * buttons while playing. The four picture buttons open SamplesPic with a PicNo extra from 1 to 4
 * that picks the image shown.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.GalsaLor.IntelligentRecorderFree.R;

import app.license.check.LicenseValidator;

public class Samples extends Activity{
	Button playButton1;
	Button playButton2;
	Button sampleButton3;
	Button sampleButton4;
	Button sampleButton5;
	Button sampleButton6;
	TextView sampleText1;
	TextView sampleText2;
	TextView sampleText3;
	TextView sampleText4;
	TextView sampleText5;
	TextView sampleText6;
	MediaPlayer snorePlayer;
	MediaPlayer sasPlayer;
	/**
	 * Created on each onResume and reused by all four picture buttons; each click overwrites the
	 * PicNo extra before starting.
	 */
	Intent picIntent;

	TextView errorText;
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

	// While one sample plays, the other play button and the picture buttons are toggled
	void setButtonsEnabled(boolean enabled,boolean snore){
		if(enabled){
			// Only the other player's button is toggled; the pressed button stays enabled so it
			// can pause again.
			if(snore){playButton2.setEnabled(true);}else{playButton1.setEnabled(true);}
			sampleButton3.setEnabled(true);
			sampleButton4.setEnabled(true);
			sampleButton5.setEnabled(true);
			sampleButton6.setEnabled(true);
		}else{
			if(snore){playButton2.setEnabled(false);}else{playButton1.setEnabled(false);}		
			sampleButton3.setEnabled(false);
			sampleButton4.setEnabled(false);
			sampleButton5.setEnabled(false);
			sampleButton6.setEnabled(false);
		}
	}

	/**
	 * Has a click handler's signature; onPause calls it with null, which works because the view is
	 * never read.
	 */
	public void onClickSample1(View view){
		if(!snorePlayer.isPlaying()){
			// Seeking to 0 means a paused sample always plays again from the start, not from where
			// it stopped.
			snorePlayer.seekTo(0);
			snorePlayer.start();
			playButton1.setText(getString(R.string.play_button2));
			playButton1.setTextColor(Color.RED);
			setButtonsEnabled(false,true);
		}else{
			// Pause rather than stop keeps the player prepared, so the next start needs no new
			// prepare.
			snorePlayer.pause();
			playButton1.setText(getString(R.string.play_button));
			playButton1.setTextColor(Color.WHITE);
			setButtonsEnabled(true,true);
		}		
	}
	public void onClickSample2(View view){
		if(!sasPlayer.isPlaying()){
			sasPlayer.seekTo(0);
			sasPlayer.start();
			playButton2.setText(getString(R.string.play_button2));
			playButton2.setTextColor(Color.RED);
			setButtonsEnabled(false,false);
		}else{
			sasPlayer.pause();
			playButton2.setText(getString(R.string.play_button));
			playButton2.setTextColor(Color.WHITE);
			setButtonsEnabled(true,false);
		}		
	}
	public void onClickSample3(View view){
		// PicNo 1 to 4 selects the picture that SamplesPic shows.
		picIntent.putExtra("PicNo",1);
		startActivity(picIntent);
	}
	public void onClickSample4(View view){
		picIntent.putExtra("PicNo",2);
		startActivity(picIntent);
	}

	public void onClickSample5(View view){

		picIntent.putExtra("PicNo",3);
		startActivity(picIntent);
	}
	public void onClickSample6(View view){
		picIntent.putExtra("PicNo",4);
		startActivity(picIntent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.samples_title));
		setContentView(R.layout.samples);
		if(IRStart.isMobiroo) {
			verifyOnUiThread(this);
		}

		sampleText1 = (TextView)findViewById(R.id.text31);
		sampleText2 = (TextView)findViewById(R.id.text32);
		sampleText3 = (TextView)findViewById(R.id.text33);
		sampleText4 = (TextView)findViewById(R.id.text34);
		sampleText5 = (TextView)findViewById(R.id.text35);
		sampleText6 = (TextView)findViewById(R.id.text36);
		
		sampleText1.setText(getString(R.string.samples_text1));
		sampleText2.setText(getString(R.string.samples_text2));
		sampleText3.setText(getString(R.string.samples_text3));
		sampleText4.setText(getString(R.string.samples_text4));
		// When IRStart.isPro is set, the fifth description comes from a different string.
		if(IRStart.isPro){
			sampleText5.setText(getString(R.string.samples_text5K));
		}else{
			sampleText5.setText(getString(R.string.samples_text5));
		}
		sampleText6.setText(getString(R.string.samples_text6));

		playButton1 = (Button) findViewById(R.id.button31);
		playButton2 = (Button) findViewById(R.id.button32);
		sampleButton3 = (Button) findViewById(R.id.button33);
		sampleButton4 = (Button) findViewById(R.id.button34);
		sampleButton5 = (Button) findViewById(R.id.button35);
		sampleButton6 = (Button) findViewById(R.id.button36);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The players exist only between onResume and onPause. The click handlers depend on that.
		// A sample still playing is stopped through its button first, so the buttons show it.
		if(snorePlayer.isPlaying()) onClickSample1(null);
		if(sasPlayer.isPlaying()) onClickSample2(null);
		snorePlayer.release();
		snorePlayer = null;
		sasPlayer.release();
		sasPlayer = null;
	}
	@Override
	public void onResume(){
		if(IRStart.isMobiroo) {
			verifyOnUiThread(this);
		}
		super.onResume();
		
		snorePlayer=MediaPlayer.create(this, R.raw.snore);
		// Looping keeps a sample playing until its button pauses it or the screen pauses.
		snorePlayer.setLooping(true);
		sasPlayer=MediaPlayer.create(this, R.raw.sas);
		sasPlayer.setLooping(true);
		picIntent = new Intent(getApplicationContext(), SamplesPic.class);	

	}

}
