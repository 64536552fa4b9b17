/*
 * Ignores a press of the delete dialog's negative button, so the dialog just closes and both files
 * stay.
 */
package com.GalsaLor.IntelligentRecorder;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
  DeleteCancelListener(ItemActionListener itemActionListener) {
  }
  
  public void onClick(DialogInterface dialog, int which) {
  }
}
