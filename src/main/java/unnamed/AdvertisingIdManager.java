/*
 * Looks up the device's advertising id through Google Play services and reports it to a Callback.
 * The result is kept in a static volatile cache shared by all instances, so once any fetch
 * succeeds, loadAdvertisingId answers at once. A failed fetch stores null, which makes
 * notifyListener call onUnavailable and lets the next load try again.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdManager {
   private Callback callback;
   /**
    * Written by fetchAdvertisingIdInfo and read by every instance; volatile so a value set on the
    * fetch thread is visible to other threads.
    */
   private static volatile Info cachedInfo;
   private Context context;

   public interface Callback {
      void onAvailable(Info info);

      void onUnavailable();
   }

   public AdvertisingIdManager(Context context, Callback callback) {
      this.callback = callback;
      this.context = context;
   }

   public static String getCachedAdvertisingId() {
      // Copies the volatile field to a local so the null check and getId() use the same object.
      Info info = cachedInfo;
      return info != null?info.getId():null;
   }

   protected final Info fetchAdvertisingIdInfo() {
      Info info;
      try {
         info = AdvertisingIdClient.getAdvertisingIdInfo(context);
      } catch (GooglePlayServicesNotAvailableException e) {
         Log.e("AdvertisingIdManager", "GooglePlayServicesNotAvailableException" + e);
         info = null;
      } catch (IOException e) {
         Log.e("AdvertisingIdManager", "IOException" + e);
         info = null;
      } catch (IllegalStateException e) {
         Log.e("AdvertisingIdManager", "IllegalStateException" + e);
         info = null;
      } catch (GooglePlayServicesRepairableException e) {
         Log.e("AdvertisingIdManager", "GooglePlayServicesRepairableException" + e);
         info = null;
      }

      // Also set to null on failure, so a failure after an earlier success replaces the cached id.
      cachedInfo = info;
      return info;
   }

   /**
    * The callback runs on the caller's thread on a cache hit or when called off the main thread;
    * otherwise it runs on the background fetch thread.
    */
   public final void loadAdvertisingId() {
      if (cachedInfo != null) {
         this.notifyListener();
      } else if (Looper.myLooper() == Looper.getMainLooper()) {
         // the advertising id must not be fetched on the main thread
         new AdvertisingIdFetchThread(this).start();
      } else {
         this.fetchAdvertisingIdInfo();
         this.notifyListener();
      }
   }

   /**
    * Reads the cache again instead of taking a fetch result, so it reports whatever the static
    * field holds at this moment.
    */
   void notifyListener() {
      Info info = cachedInfo;
      if (info != null) {
         callback.onAvailable(info);
      } else {
         callback.onUnavailable();
      }
   }
}
