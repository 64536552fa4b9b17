/*
 * Sends a request to the store service as an implicit broadcast whose "Request" extra holds the
 * request's JSON text, then logs that text.
 */
package app.license.check;

import android.content.Context;
import android.content.Intent;

class DrmBroadcaster {
  public static final String TAG = "d";

  public static void send(Context context, DrmRequest request) {
    Intent intent = new Intent();
    intent.putExtra("Request", request.toString());
    intent.setAction("com.mobiroo.xgen.drm.TRIGGER_REQUEST");
    context.sendBroadcast(intent);
    Logger.debug(TAG + ": sendDrmBroadcast: " + request.toString());
  }
}
