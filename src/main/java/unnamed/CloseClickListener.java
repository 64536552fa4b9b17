/*
 * Handles the overlay's close button by telling the owner's listener that the overlay closed, then
 * finishing the hosting activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

final class CloseClickListener extends OverlayView.BaseClickListener {
   private RewardOverlayView owner;

   CloseClickListener(RewardOverlayView owner) {
      // The qualified super call binds the inner BaseClickListener to the owner overlay.
      owner.super();
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // The cast below requires the owner to have been created with an Activity context.
      this.owner.listener.onClose();
      ((Activity)this.owner.context).finish();
   }
}
