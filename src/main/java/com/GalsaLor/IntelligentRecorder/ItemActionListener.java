/*
 * Carries out the action picked from a recording's menu, using which as the menu index and
 * position as the tapped row. Entry 0 opens visual playback in the pro build, and entry 1 marks
 * the row for the play button. Entries 2 and 3 open rename and delete confirmations that hand off
 * to RenameListener and DeleteListener, and entry 4 shares the WAV through the system chooser.
 * Every branch reaches the activity, names and rows through the ItemClickListener it was built
 * with.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.io.File;

class ItemActionListener implements DialogInterface.OnClickListener {
  final ItemClickListener itemClickListener;
  final int position;
  
  ItemActionListener(ItemClickListener itemClickListener, int position) {
    
    this.itemClickListener = itemClickListener;
    this.position = position;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    if (which == 0) {
      if (IRStart.isPro) { 
        // Sets the shared file name, then passes both the full path and the bare name to the
        // visual player.
        IRPlay.setFileName(itemClickListener.names[position]);
        Intent intent = new Intent(itemClickListener.irPlay.getApplicationContext(),
            VisualPlay.class);
        intent.putExtra("fname", itemClickListener.irPlay.recordDir + "/" + itemClickListener.names[position]);
        intent.putExtra("fname2", itemClickListener.names[position]);
        itemClickListener.irPlay.startActivity(intent);
        // The play button stays disabled and grey after visual playback; only entry 1 enables it
        // again.
        itemClickListener.irPlay.playButton.setEnabled(false); 
        itemClickListener.irPlay.playButton.setTextColor(Color.GRAY);
      } else {
        Toast toast = Toast.makeText(itemClickListener.irPlay,
            itemClickListener.irPlay.getString(R.string.play_toast1), Toast.LENGTH_LONG);
        toast.show();
      }
    }
    if (which == 1) {
      IRPlay.setFileName(itemClickListener.names[position]);
      // Rows are swapped for fresh items rather than edited in place: the previous row gets an
      // item with no icon and the new row one with the play icon.
      RecordingItem previousItem = new RecordingItem();
      int selectPosition = itemClickListener.irPlay.selected;
      // selected is -1 until a row has been chosen, so the first selection has no icon to clear.
      if (selectPosition != -1) {
        previousItem.image = null;
        previousItem.nameText = ((RecordingItem)itemClickListener.recordings.get(selectPosition)).nameText;
        previousItem.time = ((RecordingItem)itemClickListener.recordings.get(selectPosition)).time;
        itemClickListener.recordings.set(selectPosition, previousItem);
      }
      RecordingItem item = new RecordingItem();
      item.image = itemClickListener.bitmap;
      item.nameText = ((RecordingItem)itemClickListener.recordings.get(position)).nameText;
      item.time = ((RecordingItem)itemClickListener.recordings.get(position)).time;
      
      itemClickListener.recordings.set(position, item);
      // invalidateViews redraws the visible rows so the icon move shows at once.
      itemClickListener.listView.invalidateViews();
      // The play button reads FileName, set above, so it now plays this row.
      itemClickListener.irPlay.selected = position;
      itemClickListener.irPlay.playButton.setEnabled(true);
      itemClickListener.irPlay.playButton.setText(itemClickListener.irPlay.getString(R.string.play_button));
      itemClickListener.irPlay.playButton.setTextColor(Color.WHITE);
    }
    if (which == 2) {
      final EditText et = new EditText(itemClickListener.irPlay);
      // Drops the last four characters, the ".wav" extension, so the field shows just the stem;
      // RenameListener adds the extension back.
      et.setText(itemClickListener.names[position].substring(0, itemClickListener.names[position].length()-4));
      new AlertDialog.Builder(itemClickListener.irPlay)
      .setTitle(itemClickListener.irPlay.getString(R.string.play_alert_rename_title))
      .setMessage(itemClickListener.irPlay.getString(R.string.play_alert_rename_text))
      .setPositiveButton("OK", new RenameListener(this, et))
      .setNegativeButton("Cancel", new CancelListener(this))
      .setView(et)
      .create()
      .show();                      
    }
    if (which == 3) {
      new AlertDialog.Builder(itemClickListener.irPlay)
      .setTitle(itemClickListener.irPlay.getString(R.string.play_alert_delete_title))
      .setMessage(itemClickListener.names[position] + "\n" + itemClickListener.irPlay.getString(R.string.play_alert_delete_text))
      .setPositiveButton(itemClickListener.irPlay.getString(R.string.play_alert_delete_okbutton), new DeleteListener(this))
      .setNegativeButton(itemClickListener.irPlay.getString(R.string.play_alert_delete_nobutton), new DeleteCancelListener(this))
      .create()
      .show();                      
    }
    if (which == 4) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      // A single empty recipient leaves the address for the user to fill in.
      String[] mailTo = {""};
      intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
      intent.putExtra(Intent.EXTRA_SUBJECT, itemClickListener.irPlay.getString(R.string.play_alert_email_title));
      intent.putExtra(Intent.EXTRA_TEXT, itemClickListener.irPlay.getString(R.string.play_alert_email_body));
      Uri uri = Uri.parse("file://" + new File(itemClickListener.irPlay.recordDir + "/" + itemClickListener.names[position]).getAbsolutePath());
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      intent.setType("audio/*");
      itemClickListener.irPlay.startActivity(Intent.createChooser(intent, itemClickListener.irPlay.getString(R.string.play_alert_email_select)));
    }
  }
}
