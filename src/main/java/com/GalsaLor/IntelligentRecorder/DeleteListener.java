/*
 * Deletes the chosen recording's WAV file and its matching position file. It then starts a fresh
 * playback activity and finishes the current one, so the list is rebuilt from the folder.
 */
package com.GalsaLor.IntelligentRecorder;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class DeleteListener implements DialogInterface.OnClickListener {
  final ItemActionListener itemActionListener;
  
  DeleteListener(ItemActionListener itemActionListener) {
    this.itemActionListener = itemActionListener;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    File file1 = new File(itemActionListener.itemClickListener.irPlay.recordDir + "/" + itemActionListener.itemClickListener.names[itemActionListener.position]);
    file1.delete();
    // The position file shares the WAV's stem: the last three characters are swapped for "pos", so
    // "night.wav" becomes "night.pos". The result of each delete is ignored.
    file1 = new File(itemActionListener.itemClickListener.irPlay.recordDir + "/" + itemActionListener.itemClickListener.names[itemActionListener.position].substring(0,itemActionListener.itemClickListener.names[itemActionListener.position].length()-3) + "pos");
    file1.delete();
    Intent intent = new Intent(itemActionListener.itemClickListener.irPlay.getApplicationContext(),IRPlay.class);
    itemActionListener.itemClickListener.irPlay.startActivity(intent);
    itemActionListener.itemClickListener.irPlay.finish();
  }
}
