/*
 * Builds the settings screen in code: two recording switches, a date order switch and a choice of
 * output folder. The preference framework saves each under its key in the default shared
 * preferences. The folder choice is disabled when IRStart's inner and SD folders are the same
 * path.
 */
package com.GalsaLor.IntelligentRecorder;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.util.ArrayList;

public class SettingsTop extends PreferenceActivity {
	private PreferenceScreen buildPreferenceScreen() {

	PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(this);
	// "Intelligent function"
	PreferenceCategory categorySound = new PreferenceCategory(this);
	categorySound.setTitle("Intelligent function");
	rootScreen.addPreference(categorySound);

	CheckBoxPreference checkMic = new CheckBoxPreference(this);
	checkMic.setChecked(true);
	// Saved values are found by key, so renaming a key leaves the value saved earlier unused.
	checkMic.setKey("isPreRec");
	checkMic.setTitle(getString(R.string.set_pre_title));
	checkMic.setSummary(getString(R.string.set_pre_text));
	categorySound.addPreference(checkMic);

	CheckBoxPreference checkSpeaker = new CheckBoxPreference(this);
	checkSpeaker.setChecked(true);
	checkSpeaker.setKey("isPostRec");
	checkSpeaker.setTitle(getString(R.string.set_post_title));
	checkSpeaker.setSummary(getString(R.string.set_post_text));
	categorySound.addPreference(checkSpeaker);

	// "Display"
	PreferenceCategory categoryDisplay = new PreferenceCategory(this);
	categoryDisplay.setTitle("Display");
	rootScreen.addPreference(categoryDisplay);

	CheckBoxPreference checkOrder = new CheckBoxPreference(this);
	checkOrder.setChecked(true);
	checkOrder.setKey("isDateDesc");
	checkOrder.setTitle(getString(R.string.set_order_title));
	checkOrder.setSummary(getString(R.string.set_order_text));
	checkOrder.setEnabled(true);
	categoryDisplay.addPreference(checkOrder);
	
	// "Misc"
	PreferenceCategory categoryMisc = new PreferenceCategory(this);
	categoryMisc.setTitle("Misc");
	rootScreen.addPreference(categoryMisc);

	ListPreference listFolder = new ListPreference(this);
	// When both folders are the same path there is nothing to choose, so the list is disabled.
	if(IRStart.inFolder.equals(IRStart.outSdFolder)){
		listFolder.setEnabled(false);
	}else{
		listFolder.setEnabled(true);
	}
	ArrayList<String> arrayEntry = new ArrayList<String>();
	arrayEntry.add(IRStart.inFolder);
	arrayEntry.add(IRStart.outSdFolder);
	// csArrayIds holds the folder paths the user sees, and csArrayEntries holds the codes saved.
	// Position pairs them: inFolder saves "IN" and outSdFolder saves "OUT", so both lists must
	// keep the same order.
	final CharSequence[] csArrayIds = arrayEntry.toArray(new CharSequence[]{});

	ArrayList<String> arrayValue = new ArrayList<String>();
	arrayValue.add("IN");
	arrayValue.add("OUT");
	final CharSequence[] csArrayEntries = arrayValue.toArray(new CharSequence[]{});

	listFolder.setEntries(csArrayIds);
	listFolder.setEntryValues(csArrayEntries);

	listFolder.setDialogTitle(getString(R.string.set_outputfolder_title2));

	listFolder.setKey("selectOutputFolder");
	listFolder.setTitle(getString(R.string.set_outputfolder_title));
	listFolder.setSummary(getString(R.string.set_outputfolder_text));
	categoryMisc.addPreference(listFolder);

	return rootScreen;
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is rebuilt in each onCreate, so the folder paths from IRStart are read again
		// each time it opens.
		PreferenceScreen root = buildPreferenceScreen();
		setPreferenceScreen(root);
		setTitle(IRStart.appTitle);

	}
}
