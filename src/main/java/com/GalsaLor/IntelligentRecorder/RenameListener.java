/*
 * Renames a recording to the name typed in the rename dialog, first its WAV file and then the
 * position file with the same stem. It then starts a fresh playback activity so the list is
 * rebuilt from the folder. If the WAV rename fails, the position file is not touched.
 */
package com.GalsaLor.IntelligentRecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.io.File;

class RenameListener implements DialogInterface.OnClickListener {

  final ItemActionListener itemActionListener;
  final EditText editText;
  
  RenameListener(ItemActionListener itemActionListener, EditText editText) {
    
    this.itemActionListener = itemActionListener;
    this.editText = editText;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    File file1 = new File(itemActionListener.itemClickListener.irPlay.recordDir + "/" + itemActionListener.itemClickListener.names[itemActionListener.position]);
    // The typed text gets ".wav" appended, so typing "rest" targets "rest.wav" in the same folder.
    File file2 = new File(itemActionListener.itemClickListener.irPlay.recordDir + "/" + editText.getText() + ".wav");
    // A name that another recording has, or that the folder refuses, leaves both files as they are.
    if ((file2.exists() && !file2.equals(file1)) || !file1.renameTo(file2)) {
      Toast.makeText(itemActionListener.itemClickListener.irPlay, R.string.play_rename_error, Toast.LENGTH_LONG).show();
      return;
    }
    file1 = new File(itemActionListener.itemClickListener.irPlay.recordDir + "/" + itemActionListener.itemClickListener.names[itemActionListener.position].substring(0,itemActionListener.itemClickListener.names[itemActionListener.position].length()-3) + "pos");
    file2 = new File(itemActionListener.itemClickListener.irPlay.recordDir + "/" + editText.getText() + ".pos");
    // The result of this rename is not checked, so a missing position file leaves only the WAV
    // renamed.
    file1.renameTo(file2);
    // A fresh activity rereads the folder, since the names array and rows still hold the old name.
    Intent intent = new Intent(itemActionListener.itemClickListener.irPlay.getApplicationContext(),
        IRPlay.class);
      itemActionListener.itemClickListener.irPlay.startActivity(intent);
      itemActionListener.itemClickListener.irPlay.finish();
  }
}
