/*
 * Shows a help dialog as soon as the activity is created, in Japanese when the default locale
 * equals Locale.JAPAN and in English otherwise. That dialog can only be closed with OK, which
 * finishes the activity. When the static flag in IRStart is set, a license check through
 * LicenseValidator runs in onCreate and again in every onResume. A failed check shows an error
 * dialog whose OK button may first launch the store intent carried by the exception, and then it
 * finishes the activity.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.GalsaLor.IntelligentRecorderFree.R;

import app.license.check.LicenseValidator;

import java.util.Locale;

public class Usage extends Activity {
	TextView		errorText;

	/**
	 * Posts the check to the UI thread; onCreate and onResume already run there, so runOnUiThread
	 * executes it at once instead of queuing it. StoreRedirectException is handled apart from
	 * other LicenseException cases so that its store intent can be passed on to the error dialog.
	 */
	private void verifyLicense(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LicenseValidator.setEnabled(true);
				try {
					LicenseValidator.validateActivity(activity);
				} catch (LicenseValidator.StoreRedirectException e) {
					errorText.setText("MobirooException: " + e);
					showErrorAndOpen(e.getCode(), e.getStoreIntent());
					e.getOriginal().printStackTrace();
				} catch (LicenseValidator.LicenseException e) {
					errorText.setText("MobirooException: " + e);
					showError(e.getCode());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Error dialog with no follow-up activity: OK only finishes this activity.
	 */
	private void showError(final String code) {
		showErrorAndOpen(code, null);
	}
	
	/**
	 * OK launches the intent first when one is given and then finishes this activity, so the user
	 * leaves this screen either way.
	 */
	private void showErrorAndOpen(final String code, final Intent intent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("MobirooException: " + code);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (intent != null) {
					startActivity(intent);
				}
				Usage.this.finish();
			}
		});
		builder.show();
	}
	 @Override 
	 public void onCreate (Bundle savedInstanceState){ 
	  super.onCreate(savedInstanceState);
	  // The check runs before the layout and help dialog are set up, so a failing check shows its
	  // error dialog before the help dialog below is built.
	  if (IRStart.isMobiroo)
		  verifyLicense(this);
	  setContentView(R.layout.main);

		AlertDialog.Builder builder;
		DialogInterface.OnClickListener lis;
		// Locale.equals needs language and country to match: ja_JP selects the Japanese text,
		// while a plain ja locale without a country gets the English text.
		if(Locale.getDefault().equals(Locale.JAPAN)){
			builder = new AlertDialog.Builder(this).setTitle("いびきレコーダの使い方")
					.setMessage(
							"※重要な項目のみ説明します。\n" +
							"\n"+	
							"１．録音の仕方\n"+
							"・インテリジェント録音ボタンを押し、録音開始ボタンをタップします。\n"+
							"　アプリ本体は終了し、バックグラウンドでインテリジェント録音が実行されます。\n"+
							"　スリープ状態でも録音は継続されますので、いびき録音のように長時間起動させる場合、バッテリー消費を減らすために、また室内を暗くするために、電源ボタンを使用し端末をスリープ状態にしましょう。\n" +
							"\n" +
							"２．録音停止\n" +
							"　ステータスバーを下にドラッグして「いびきレコーダ」をクリックするとアプリ本体が再起動され、停止ボタンが表示されますので、クリックしてください。\n" +
							"　インテリジェント録音が終了し、再生画面が表示されます。\n" +
							"\n" +
							"３．録音レベルの設定\n" +
							"・トップ画面にて「録音レベル設定」を選択します。\n" +
							"・音量表示バーで無音レベルを確認します。\n" +
							"・次に擬似的ないびき音を入力し、同じくレベルを確認します。\n" +
							"・シークバーにて、２つのレベルの中間くらいに録音レベルをセットし、設定ボタンを押します。\n" +
							"※このレベルはインテリジェント録音の閾値として使用され、何度でも設定可能です。\n"+
							"注）よくわからないときは、取りあえず適当に設定してください。\n"+
							"　音がうまく拾えないときは値を小さく、拾いすぎるときは値を大きくしましょう。\n" +
							"\n" +
							"４．睡眠グラフ\n" +
							" トップ画面にて「録音データ再生」を選択し、「睡眠グラフ」ボタンをタップすると表示できます。\n" +
							"横方向のスクロールにより、最新データから過去３ヶ月分表示できます。\n" +
							"\n" +
							"<以下、ビジュアル再生画面>\n" +
							"５．WAV再生について\n" +
							"・画面の任意の位置をタップすることにより、その時刻から録音データの再生が開始されます。\n" +
							"・再度タップすると、停止します。録音データ再生中は赤のマーカで再生位置を、また最下行に録音時刻をリアルタイムに表示します。\n" +
							"\n" +
							"６．スクロールについて\n" +
							"・画面を上下にスワイプすると、上下方向のスクロールができます。\n" +
							"\n" +
							"７．拡大縮小\n" +
							"上下にピンチイン/ピンチアウトで、拡大/縮小ができます。拡大率は、標準・２倍・４倍の３段階です。\n" +
							"\n" +
							"８．無音時間の表示、メール添付\n" +
							"画面を左にスワイプすると、黄色線の部分に無音時間の秒数が表示されます。画面を右にスワイプすると、CSVファイルや画像データのメール添付用メニューが表示されます。\n" +
									"");
			// Both branches use the same handler: closing the help dialog ends the activity.
			lis = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Usage.this.finish();
				}
			};
		}else{
			builder = new AlertDialog.Builder(this).setTitle("Usage of SnoreRecorder")
					.setMessage(
						"※Only the most important items are explained.\n" +
							"\n" + 
							"1. Recording\n" +
							"Push the \'Intelligent Recording\' button and tap \'Start\'. " +
							"The main app ends and intelligent recording begins in background." +
							"The recording continues even when the screen is off." +
							"So the screen should be put into sleep mode to save battery power.\n" +
							"\n" +
							"2. Stop Recording\n" +
							"Drag the status bar down and click on the notification for SnoreRecorder." +
							"This operation restarts the main app and displays a stop button. " +
							"Press the stop button to finish recording and display the playback screen.\n" +
							"\n" +
							"3. Set recording level\n" +
							"First, test a silent level using the volume check bar. " +
							"Next, make a false snore sound and observe the level. " +
							"With the slider bar, set a lecording level in the middle between  these two levels. Press the \'set\' button. \n" +
							"This level is the threshold for intelligent recording and can be reset any number of times.\n" +
							"\n" +
							"4. Sleep Graph\n" +
							"Initial Screen --> PlayBack --> SleepGraph \n" +
							"You can view the data up to the past three months from the most recent data by scrolling horizontally.\n" +
							"\n" +
							"5. About VisualPlayback(only charged version)\n" +
							"　Tap any position of the screen, and playback of recording data will begin from the portion." +
							"Tap again, and it will be stopped.\n" + 
							"　If you want to playback from the beginning, please tap of the upside title." +
							"During playback, a playback position is displayed in real time by a red marker.\n" +
							"　By using pinch in/pinch out, expansion/reduction of the up-and-down direction of a picture can be performed.\n" +
							"　Scrolling will be possible if you swipe up and down.\n" +
							"　If you swipe to the right, the menu for mail attachment of a CSV file or image data will be displayed.\n" +
							"\n" +
							"Thank you!"
							);
			
			lis = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Usage.this.finish();
				}
			};
		}
		// Non-cancelable, so back or outside taps cannot dismiss it; OK is the only way out, and
		// it finishes the activity.
		AlertDialog dialog = builder.setPositiveButton("OK", lis)
			.setCancelable(false)
			.create();
		dialog.show();
	 }

	@Override
	public void onResume(){
		// Runs the check before super.onResume; on first launch onResume follows onCreate, so the
		// check runs twice.
		if (IRStart.isMobiroo)
			verifyLicense(this);
		super.onResume();
	}

}
