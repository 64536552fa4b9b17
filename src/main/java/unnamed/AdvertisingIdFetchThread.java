/*
 * Runs the advertising-id fetch off the main thread, then reports the cached result to the
 * manager's callback from this background thread.
 */
package unnamed;

import android.util.Log;

final class AdvertisingIdFetchThread extends Thread {
   private AdvertisingIdManager manager;

   AdvertisingIdFetchThread(AdvertisingIdManager manager) {
      this.manager = manager;
   }

   public final void run() {
      this.manager.fetchAdvertisingIdInfo();
      this.manager.notifyListener();
      Log.w("AdvertisingIdManager", this.manager.getClass().getSimpleName() + " avoid using this class on main thread.");
   }
}
