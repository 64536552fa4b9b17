/*
 * Shows an about screen as a non-cancelable alert dialog whose text is chosen from static IRStart
 * flags: Japanese Pro, Japanese free, or English. When the IRStart license flag is set, both
 * onCreate and onResume go through runLicenseCheck. That method validates the activity with
 * LicenseValidator on the UI thread and, if validation fails, passes the error code and any store
 * intent to showErrorDialog. The OK button on every dialog here ends with finish(), so dismissing
 * either the about text or a license error closes this activity.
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

/**
 * Keeps no state of its own except the view field; everything it shows depends on static IRStart
 * flags read in onCreate.
 */
public class About extends Activity {

	TextView messageView;


	/**
	 * Enables LicenseValidator and validates the given activity, turning each of the two exception
	 * types into an error dialog. It returns nothing; failure is reported only through the dialog
	 * and the stack trace.
	 */
	private void runLicenseCheck(Activity activity){
		// The anonymous Runnable below can only capture a final local, and the parameter is not
		// final, so it is copied here.
		final Activity act = activity;

		// runOnUiThread runs the action at once when the caller is already on the UI thread. Both
		// callers are lifecycle methods on that thread, so validation finishes before onCreate
		// goes on to build the about dialog.
		act.runOnUiThread(new Runnable(){

			public void run() {
				// Validation is switched on before every check, so a check always runs with the
				// validator enabled.
				LicenseValidator.setEnabled(true);

				try{
					LicenseValidator.validateActivity(act);
				}
				catch(LicenseValidator.StoreRedirectException e){
					messageView.setText("MobirooException: " + e);
					// A store redirect carries its own intent, so its dialog's OK button can open
					// the store before closing this activity.
					showErrorDialog(e.getCode(), e.getStoreIntent());
					// Prints the trace of the exception wrapped by the redirect rather than the
					// redirect itself.
					e.getOriginal().printStackTrace();
				}
				catch(LicenseValidator.LicenseException e){
					messageView.setText("MobirooException: " + e);
					// A plain license failure has no follow-up intent, so its dialog only closes
					// the activity.
					showErrorMessage(e.getCode());
					e.printStackTrace();
				}

			}});
	}

	/**
	 * Shorthand for an error dialog with no follow-up intent; for example, code "X" shows
	 * "MobirooException: X", and OK simply calls finish().
	 */
	private void showErrorMessage(String code){
		showErrorDialog(code, null);
	}

	/**
	 * Builds and shows an error alert at once. nextIntent is declared final so the click listener
	 * can capture it.
	 */
	private void showErrorDialog(String code, final Intent nextIntent){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("MobirooException: " + code);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface d, int i){
				// A null intent skips the launch, so the same dialog serves both error paths.
				if(nextIntent != null){
					startActivity(nextIntent);
				}
				// Runs whether or not an intent was started, so this activity never stays open
				// after an error has been acknowledged.
				finish();
			}
		});
		builder.show();
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Locale.getDefault();
		// Runs before any about dialog is built; because the check runs synchronously here, an
		// error dialog can be shown before the about dialog.
		if(IRStart.isMobiroo) {
			runLicenseCheck(this);
		}

		AlertDialog.Builder ad;



		// Language choice comes from a static IRStart flag, not from the Locale call above, whose
		// result is not used.
		if(IRStart.isJapanese){
			if (IRStart.isPro ) {
				// Pro text in Japanese. setCancelable(false) stops the back key from dismissing
				// it, so OK, which finishes the activity, is the only way to close it.
				ad = new AlertDialog.Builder(this)
						.setTitle("いびきレコーダProについて")
						.setMessage("　いびきレコーダProは、お客様が任意に設定した録音レベル以上の音のみを選択的に録音及び可視化するインテリジェントなレコーダです。\n　アプリの名称を「いびきレコーダ」としましたが、寝言録音や音声メモ等、様々な用途が考えられるPCMレコーダです。\n\n== 本アプリの特徴 ==\n１．設定録音レベル以上の音のみを録音\n　無音部分をカットし、有音部のみを選択的に録音しますので、極めて効率の良い録音が可能となります。例えば録音開始後、『あ〜』、10秒無音、『い〜〜』、３秒無音、『う』、２時間無音、『え〜』、45分無音、『お〜〜〜』、１時間後STOPボタンを押した場合、録音データは、『あ〜い〜〜うえ〜お〜〜〜』と有音部分が繋がります。\n従って、ファイルサイズを非常に小さく出来るとともに、再生時の確認作業も短時間で済みます。\n\n２．先行録音、後方録音\n　例えば、『さ、し、す、せ、そ』や『は、ひ、ふ、へ、ほ』と発音した場合、それぞれの子音部分『s』や『h』の音は通常レベルに達しないような小さな音ですのでカットされてしまい、『あ、い、う、え、お』と録音されてしまいます。これを回避するために、録音レベル検知の少し手前から録音を行う『先行録音機能』を加えました。\n　また、『さっぱり』とか『しっかり』といった場合の『っ』は、無音となりますので、『さぱり』や『しかり』と録音されてしまいます。これを防ぐために、有音部分の終了から少し後の部分まで録音を行う『後方録音機能』も付け加えました。\nそれぞれの機能はスイッチにより選択可能であり、単にいびきを録音するような場合は、スイッチをオフにすることにより、ファイル容量を少し減らすことができます。\n\n３．バックグラウンドでの録音\n　録音ボタンを押すと、バックグラウンドでの録音が開始します。\nまた、スリープ状態でも録音は続きますので、バッテリー消費が少なく、100％に充電しておけば電源コード無しで10時間程度の録音が十分可能となります。\n\n４．ファイル数は１つ\n　録音開始から停止までの一連の録音におけるいびきや寝言の回数にかかわらず、WAVファイルの数は１つであり、管理が非常に楽です。\n\n５．録音データはWAVファイル\n　録音された音声は通常のWAV形式としてSDカードに保存され、メールに添付して取り出すこともできます。勿論直接お客様がSDカードから取り出すことも出来ます。\n　録音データは、SDカードの'SnoreRec'フォルダに保存されます。\n\n６．睡眠グラフ\n これは、睡眠開始時刻、終了時刻、睡眠時間、正味録音時間の４つの項目に関して、日々どのように変化しているかをひと目でわかるようにグラフ表示したものです。\n夜の8時から、翌10時までの対応となっています。横方向のスクロールにより、最新データから過去３ヶ月分表示できます。\n\n７．時刻表示\n　WAVファイル再生時、録音された音声の録音時刻をリアルタイムに秒単位で表示します。つまり何時何分何秒にどのようないびきや寝言を発したかがわかります。\n\n８．音の時刻の可視化\n　ビジュアル再生機能により、いびき等の音が出ている時刻が一目で分かるようにしました。具体的には、「音＆画像サンプル」の最下部の画像ボタンをタップして下さい。\n<画像１>\n20時から翌3時までの睡眠の様子が捉えられています。21時台に見られる白いつぶつぶは、単純いびきです。また、２時から３時台に見える黄色い部分は、自動的に検出された無呼吸状態が発生していると思われる箇所です。\n<画像２>\n21時台の白いつぶつぶを拡大しました。一つの粒が1回のいびきに対応しています。\n<画像３>\n2時台の黄色い部分を拡大しました。数字は無呼吸と思われる秒数を表しています。\n\n９．ビジュアル再生画面の共有化\nビジュアル再生画面を丸ごとメール添付にてPC等に送ることが出来ますので、医療機関との情報の共有化が可能となります。\n\n※適切な録音レベルを設定することにより、７時間程度のいびき録音時間で、正味の録音は数分となります。\n※録音の最長時間は14時間です。また、正味の録音の最長時間は１時間です。\n※録音レベルを０にすると、すべて録音します。つまり通常のPCM録音と同じとなります。\n※いびき録音の場合、端末は頭部の横ではなく上部に置いたほうが左右均等に録音できます。マイク付きイヤホンを額や顎に貼る等すれば、更に精度が向上します。\n\n※尚、当アプリはすべての端末での動作を保証するものではありません。\n\nCopyright (c) 2012-2019 Example Audio Works All rights reverved\n")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setCancelable(false);
						ad.create().show();
			} else {
				// Free-version Japanese text, which also lists what the Pro version adds. It uses
				// the same non-cancelable OK-then-finish pattern.
				ad = new AlertDialog.Builder(this)
						.setTitle("いびきレコーダについて ")
						.setMessage("　いびきレコーダは、お客様が任意に設定した録音レベル以上の音のみを選択的に録音するインテリジェントなレコーダです。\n　アプリの名称を「いびきレコーダ」としましたが、寝言録音や音声メモ等、様々な用途が考えられるPCMレコーダです。\n\n　当アプリには無料版(Free)と有料版(Pro)がありますが、有料版では、以下の点を機能強化しています。\n１)録音データ再生時に、録音時刻といびき回数を表示します。つまり何時何分何秒にどのようないびきや寝言等を発したかがわかります。\n\n２)ビジュアル再生機能により、いびきをかいている時間帯を視覚的に捉えることができるとともに、規則的な連続する無音部分を自動的に認識し表示します。また、任意の時刻からの再生が可能です。スクリーンショットや有料版のyoutube動画をご覧ください。\n\n３)ビジュアル再生画面を丸ごとメール添付にてPC等に送ることができますので、医療機関との情報の共有化が可能となります。\n\n４)正味の録音時間は、無料版では10分ですが、有料版では１時間です。\n\n※無料版で取得したデータはそのまま有料版で使用することが出来ます。\n\n== いびきレコーダの特徴 ==\n１．設定録音レベル以上の音のみを録音します。\n　無音部分をカットし、有音部のみを選択的に録音しますので、極めて効率の良い録音が可能となります。例えば録音開始後、『あ〜』、10秒無音、『い〜〜』、３秒無音、『う』、２時間無音、『え〜』、45分無音、『お〜〜〜』、１時間後STOPボタンを押した場合、録音データは、『あ〜い〜〜うえ〜お〜〜〜』となります。\n従って、ファイルサイズを非常に小さく出来るとともに、確認作業も短時間で済みます。\n\n２．先行録音、後方録音\n　例えば、『さ、し、す、せ、そ』や『は、ひ、ふ、へ、ほ』と発音した場合、それぞれの子音部分『s』や『h』の音は通常レベルに達しないような小さな音ですのでカットされてしまい、『あ、い、う、え、お』と録音されてしまいます。これを回避するために、録音レベル検知の少し手前から録音を行う『先行録音機能』を加えました。\n　また、『さっぱり』とか『しっかり』といった場合の『っ』は、無音となりますので、『さぱり』や『しかり』と録音されてしまいます。これを防ぐために、有音部分の終了から少し後の部分まで録音を行う『後方録音機能』も付け加えました。\nそれぞれの機能はスイッチにより選択可能であり、単にいびきを録音するような場合は、スイッチをオフにすることにより、ファイル容量を少し減らすことができます。\n\n３．バックグラウンドでの録音\n　録音ボタンを押すと、バックグラウンドでの録音が開始します。\nまた、スリープ状態でも録音は続きますので、バッテリー消費が少なく、100％に充電しておけば電源コード無しで10時間程度の録音が十分可能となります。\n\n４．ファイル数は１つ\n　録音開始から停止までの一連の録音におけるいびきや寝言の回数にかかわらず、WAVファイルの数は１つであり、管理が非常に楽です。\n\n５．録音データはWAVファイル\n　録音された音声は通常のWAV形式としてSDカードに保存され、メールに添付して取り出すこともできます。勿論直接お客様がSDカードから取り出すことも出来ます。\n　録音データは、SDカードの'SnoreRec'フォルダに保存されます。\n\n６．睡眠グラフ\n これは、睡眠開始時刻、終了時刻、睡眠時間、正味録音時間の４つの項目に関して、日々どのように変化しているかをひと目でわかるようにグラフ表示したものです。\n夜の8時から、翌10時までの対応となっています。横方向のスクロールにより、最新データから過去３ヶ月分表示できます。\n\n７．時刻表示(有料版のみ)\n　WAVファイル再生時、録音された音声の録音時刻をリアルタイムに秒単位で表示します。つまり何時何分何秒にどのようないびきや寝言を発したかがわかります。\n\n８．音の時刻の可視化(有料版のみ、Ver1.6.0以降)\n　ビジュアル再生機能により、いびき等の音が出ている時刻が一目で分かるようにしました。具体的には、「音＆画像サンプル」の最下部の画像ボタンをタップして下さい。\n<画像１>\n20時から翌3時までの睡眠の様子が捉えられています。21時台に見られる白いつぶつぶは、単純いびきです。また、２時から３時台に見える黄色い部分は、自動的に検出された無呼吸状態が発生していると思われる箇所です。\n<画像２>\n21時台の白いつぶつぶを拡大しました。一つの粒が1回のいびきに対応しています。\n<画像３>\n2時台の黄色い部分を拡大しました。数字は無呼吸と思われる秒数を表しています。\n\n※適切な録音レベルを設定することにより、７時間程度のいびき録音時間で、正味の録音は数分となります。\n※録音レベルを０にすると、すべて録音します。つまり通常のPCM録音と同じとなります。\n※いびき録音の場合、端末は頭部の横ではなく上部に置いたほうが左右均等に録音できます。マイク付きイヤホンを額や顎に貼る等すれば、更に精度が向上します。\n\n※有料版をご購入の場合は、無料版で動作確認を行なった後にお願いします。\n\nCopyright (c) 2012-2019 Example Audio Works All rights reverved\n")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setCancelable(false);
						ad.create().show();
			}
		}else{
			// English text, used for both Pro and free when the Japanese flag is off. Like the
			// other two, it is non-cancelable and OK closes the activity.
			ad = new AlertDialog.Builder(this)
					.setTitle("SnoreRecorder   Ver3.0.0")
					.setMessage(" SnoreRecorder is an intelligent program to record sounds that exceed a loudness level set by the user.\n This application is a PCM (WAV) format sound recorder intended to capture sounds (snoring, talking) while sleeping, but it can also be used for other purposes such as recording a voice memo.  You may find other uses too.\n\n<Features>\n\n 1. The app records only sounds with loudness above the pre-set level.  The recording is very efficient because silent portions are cut and only the audible portions are saved. For example, after the recording is started, the sounds may be 'Zzz', 10 seconds of silence, 'Zz', 3 minutes of silence, 'Zzzzz', 2 hours of silence, and so on.  After recording is stopped, this would be saved as 'ZzzZzZzzzz'.  As a result, the size of the recording can be small.\n\n2. Pre-recording and post-recording are also possible.  For example, since 's' and 'h' are soft sounds, they may not trigger recording.  So 'stop' becomes 'top' and 'hurry up' becomes 'urry up.' To avoid this trouble, the pre-recording function captures sound just before the point where sound is detected.  And because of deletion of silence, 'I can't go there' becomes 'I cago there'.  To prevent this, the post-recording function continues recording for a short time after the sound goes below the set level.\n\n3. Recording is performed in the background, even with the screen off, which minimizes battery drain.\n\n4. Only one WAV file is recorded in a given session from start to stop, regardless of the number of times a sound is recorded. This simplifies file management.\n\n5. The recording is stored on the device's SD card as a WAV file, and can be attached to an email or copied from the SD card directly. The recordings are stored in the 'SnoreRec' folder.\n\n6. Sleep graph is now available.See the screen shot No.4.\n\n7. Recording time is displayed (Pro version only). The time when a sound was recorded is displayed during playback so you can see when and what kind of sound is emitted.\n\n* Before purchasing the Pro version, test the operation using the free version.\n* The data recorded with the free version can be used with the Pro version. A time display is also possible.\n* For a suitable sound recording trigger level, the total recording time will be several minutes for a start-to-stop time of 7 hours.\n* Everything is recorded if the sound level is set to 0.  In that case, the app acts like a normal PCM sound recorder.\n\nCopyright (c) 2012-2019 Example Audio Works All rights reverved\n")
					.setPositiveButton( "OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false);
			ad.create().show();
		}
}


	//activityの復帰時に呼ばれる
	@Override
	public void onResume() {
		// Android always calls onResume right after onCreate, so on first launch with the flag set
		// the license check runs twice. It also runs again each time the activity comes back to
		// the foreground.
		if(IRStart.isMobiroo) {
			runLicenseCheck(this);
		}
		super.onResume();
	}
}
