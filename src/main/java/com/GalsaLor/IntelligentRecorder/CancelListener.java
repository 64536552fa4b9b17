/*
 * Ignores a press of the rename dialog's Cancel button, so the dialog just closes with nothing
 * renamed.
 */
package com.GalsaLor.IntelligentRecorder;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

  CancelListener(ItemActionListener itemActionListener) {
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}
