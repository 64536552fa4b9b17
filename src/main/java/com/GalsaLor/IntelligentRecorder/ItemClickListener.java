/*
 * Opens the action menu for a recording when a row of the list is tapped. It passes the row index
 * to an ItemActionListener, which works through this listener's activity, names, rows, icon and
 * list view.
 */
package com.GalsaLor.IntelligentRecorder;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.util.List;

class ItemClickListener implements AdapterView.OnItemClickListener {
  final IRPlay irPlay;
  /**
   * Holds the WAV names in the same order as the list rows, since the activity reorders them after
   * sorting.
   */
  final String[] names;
  final List recordings;
  final Bitmap bitmap;
  final ListView listView;
  
  ItemClickListener(IRPlay irPlay, String[] names, List recordings, Bitmap bitmap, ListView listView) {  
    this.irPlay = irPlay;
    this.names = names;
    this.recordings = recordings;
    this.bitmap = bitmap;
    this.listView = listView;
  }
  
  public void onItemClick(AdapterView<?> items, View v, int position,
      long id) {
    String title = null;
    if (IRStart.isPro)
      title = irPlay.getString(R.string.play_alert_vis_play_KDDI);
    else
      title = irPlay.getString(R.string.play_alert_vis_play);

    // This order fixes the which index ItemActionListener checks: 0 visual play, 1 select, 2
    // rename, 3 delete, 4 send.
    String[] alertMenuItems = {
        title,
        irPlay.getString(R.string.play_alert_play),
        irPlay.getString(R.string.play_alert_rename), 
        irPlay.getString(R.string.play_alert_delete),
        irPlay.getString(R.string.play_alert_email)
    };

    // No menu appears while playback runs, so rows cannot be changed during play.
    if (!irPlay.started) {
      new AlertDialog.Builder(irPlay)
          .setTitle(irPlay.getString(R.string.play_alert_title))
          .setItems(alertMenuItems, new ItemActionListener(this, position)).create()
          .show();
    }
  }
}
