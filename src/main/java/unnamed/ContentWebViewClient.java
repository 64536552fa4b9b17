/*
 * Web view client for the reward overlay: on a close request from the page it notifies the
 * listener, finishes the hosting activity and stops the web view loading.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

final class ContentWebViewClient extends BaseWebViewClient {
   private RewardOverlayView owner;

   ContentWebViewClient(RewardOverlayView owner, Context context) {
      super(context);
      this.owner = owner;
   }

   @Override
   public final void onCloseRequested() {
      // The base handling runs first, before the listener hears about the close.
      super.onCloseRequested();
      this.owner.listener.onClose();
      ((Activity)this.owner.context).finish();
      this.owner.webView.stopLoading();
   }
}
